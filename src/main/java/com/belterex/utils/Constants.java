package com.belterex.utils;

/**
 * This class handles some constants used in application.
 * 
 */
public class Constants {

	/**
	 * Callers inline these compile-time constants, so recompile them after any change.
	 */
	public final static String CONFESSION = "ispovest";
	public final static String HOSTNAME = "confessions.example";
	public static final String AD_UNIT_1 = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT";

}
