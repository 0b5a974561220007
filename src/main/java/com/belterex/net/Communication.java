/*
 * Does a blocking GET on the calling thread and collects the whole body. Every failure, an HTTP
 * error status included because getInputStream throws for it, is logged and gives the same empty
 * string that an empty body gives.
 */
package com.belterex.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the server over HTTP.
 * */
public class Communication {

	/**
	 * GETs the url and returns the response body as UTF-8 text, or "" when the request fails.
	 * */
	public static String getResponseData(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("Communication", "Request failed - " + url, e);
			return "";
		} finally {
			// Still null when the URL is malformed or opening the connection failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
