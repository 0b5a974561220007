/*
 * Holds one comment on a confession as received from the server, with every count and time kept as
 * text, and may hold its replies as further Comment objects, forming a tree. Only the full
 * constructor sets most fields; the id-only constructor leaves them null.
 */
package com.belterex.model;

import java.util.List;

public class Comment {
	
	private String confessionId;
	private String commentId;
	private String commentText;
	private String commentTime;
	private String commentLikeCount;
	private String commentAutorName;
	private String commentReplyCount;
	private String commentRefId;
	/**
	 * Defaults to false, but the full constructor copies its argument as given, so getIsTop can
	 * return null if null is passed.
	 */
	private Boolean isTop = false;
	
	/**
	 * Stored by reference from the constructor; null when built with the id-only constructor.
	 */
	private List<Comment> commentReplies;
	
	public Comment(String cId) {
		commentId = cId;
	}
	
	public Comment(String confId, String comId, String comText, String comTime, String comLikeCount, String comAutorName, String comReplyCount, String comRefId, List<Comment> comComments, Boolean isTop) {
		commentId = comId;
		confessionId = confId;
		commentText = comText;
		commentTime = comTime;
		commentLikeCount = comLikeCount;
		commentAutorName = comAutorName;
		commentReplyCount = comReplyCount;
		commentRefId = comRefId;
		commentReplies = comComments;
		this.isTop = isTop;
	}
	
	public String getConfessionId() {
		return confessionId;
	}
	
	public String getCommentId() {
		return commentId;
	}
	
	public String getCommentText() {
		return commentText;
	}
	
	public String getCommentTime() {
		return commentTime;
	}
	
	public String getCommentLikeCount() {
		return commentLikeCount;
	}
	
	public String getCommentAutorName() {
		return commentAutorName;
	}
	
	public String getCommentReplyCount() {
		return commentReplyCount;
	}
	
	public String getCommentRefId() {
		return commentRefId;
	}
	
	public Boolean getIsTop() {
		return isTop;
	}
	
	public List<Comment> getCommentReplies() {
		return commentReplies;
	}
}
