/*
 * Holds one confession with its text, times and vote and comment counts, all as strings, and bases
 * identity on the id alone. The one-argument constructor gives an instance with only the id, which
 * still equals a full instance with the same id.
 */
package com.belterex.model;

public class Confession {

	private String confessionId;
	private String confessionText;
	private String confessionTime;
	private String confessionUnixTime;
	private String confessionApproveCount;
	private String confessionDisapproveCount;
	private String confessionCommentsCount;

	public Confession(String confId, String confText, String confTime, String confApproveCount, String confDisapproveCount, String confCommentsCount, String confUnixTime) {
		confessionId = confId;
		confessionText = confText;
		confessionTime = confTime;
		confessionApproveCount = confApproveCount;
		confessionDisapproveCount = confDisapproveCount;
		confessionCommentsCount = confCommentsCount;
		confessionUnixTime = confUnixTime;
	}
	
	public Confession(String cId) {
		confessionId = cId;
	}
	
	public String getId() {
		return confessionId;
	}
	
	public String getText() {
		return confessionText;
	}
	
	public String getTime() {
		return confessionTime;
	}
	
	public String getApproveCount() {
		return confessionApproveCount;
	}
	public String getDisapproveCount() {
		return confessionDisapproveCount;
	}
	
	public String getCommentsCount() {
		return confessionCommentsCount;
	}
	
	public String getUnixTime() {
		return confessionUnixTime;
	}

	/**
	 * Hashes only confessionId, matching equals, so two confessions with the same id but different
	 * counts land in the same bucket and match in collections; a null id hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((confessionId == null) ? 0 : confessionId.hashCode());
		return result;
	}

	/**
	 * Example: new Confession("7") equals a fully built confession with id "7", and two instances
	 * with null ids are also equal, while a subclass instance never equals a Confession because
	 * the classes are compared exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Confession other = (Confession) obj;
		if (confessionId == null) {
			if (other.confessionId != null)
				return false;
		} else if (!confessionId.equals(other.confessionId))
			return false;
		return true;
	} 
		    
}
