/*
 * Carries one request to NetworkAsyncTask and its result back: the tag names the operation, the
 * URL and attached items describe the request, and the JSON or exception hold the outcome. Its
 * lists are created on first add, so their getters return null until something is added.
 */
package com.belterex.net;

import com.belterex.model.Comment;
import com.belterex.model.Confession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetworkMessage {

	// TAG
	public static final String RESPONSE = "response";
	public static final String APPROVE = "approve";
	public static final String LOAD_CONFESSIONS = "loadConfessions";
	public static final String LOAD_COMMENTS = "loadComments";
	public static final String DISAPPROVE = "disapprove";
	public static final String SUBMIT_CONFESSION = "submitConfession";
	public static final String GET_MOD_CONFESSION = "getModConfession";
	public static final String ADD_MOD_YES = "addModYes";
	public static final String ADD_MOD_NO = "addModNo";
	public static final String SUBMIT_COMMENT = "submitComment";
	public static final String LIKE_COMMENT = "likeComment";
	public static final String DISLIKE_COMMENT = "dislikeComment";
	public static final String ERROR = "error";
	public static final String SUBMIT_COMMENT_REPLY = "submitComentReply";
	
	
	private Exception exception;

	private String url;
	private JSONObject json;

	private String tag;
	/**
	 * Row index of the voted item in the caller's list, copied from request to result; 0 when
	 * never set.
	 */
	private int positionInListView;

	private List<Confession> confessionList;
	private List<Comment> commentList;

	/**
	 * The tag is fixed here and has no setter, so a result of a different kind is built as a new
	 * message.
	 */
	public NetworkMessage(String tag) {
		this.tag = tag;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public void addConfession(Confession c) {
		if (confessionList == null) {
			confessionList = new ArrayList<Confession>();
		}
		confessionList.add(c);
	}
	
	public String getUrl() {
		return url;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
	
	public String getTag() {
		return tag;
	}
	
	public List<Confession> getConfessionList() {
		return confessionList;
	}

	public void setPositionInListView(int pos) {
		positionInListView = pos;
	}

	public int getPositionInListView() {
		return positionInListView;
	}

	public void addComment(Comment comment) {
		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		commentList.add(comment);
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

}
