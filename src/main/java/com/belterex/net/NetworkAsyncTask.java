/*
 * Runs one request off the main thread and turns the server's text reply into a NetworkMessage
 * whose tag tells the listener what happened. Only the first message passed to execute is used:
 * its URL is fetched, its tag chooses the branch and, for votes and likes, its first confession or
 * comment and its list position are copied into the result so the caller can update that row. A
 * plain "success" reply maps action tags to acknowledgements; any other reply is parsed as JSON
 * and passed on under the request's tag. The result is delivered to the listener in onPostExecute.
 */
package com.belterex.net;

import android.content.Context;
import android.os.AsyncTask;

import com.belterex.R;
import org.json.JSONObject;

/**
 * Loads data from the server asynchronously.
 * The request runs on a background thread.
 * */
public class NetworkAsyncTask extends AsyncTask<NetworkMessage, Integer, NetworkMessage> {

	/**
	 * Used only to read the common error string when the reply is neither "success" nor JSON.
	 */
	private Context ctx;
	private NetworkAsyncTaskListener listener;

	public NetworkAsyncTask(Context ctx, NetworkAsyncTaskListener listener) {
		this.ctx = ctx;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected NetworkMessage doInBackground(NetworkMessage... params) {
		// Default result, returned unchanged with no JSON and no exception when the reply matches
		// no branch below, for example a "success" reply to a LOAD_CONFESSIONS request.
		NetworkMessage networkMessage = new NetworkMessage(NetworkMessage.RESPONSE);
		JSONObject jsonObject = null;
		
		String resp = Communication.getResponseData(params[0].getUrl());
		// try to parse the response as JSON
		try {	    
	        // A failed parse is swallowed and leaves jsonObject null; a reply that is not exactly
	        // "success" then gets the error exception below.
	        jsonObject = new JSONObject(resp);
	    } catch (Exception e) {}
		
		if(resp.equals("success")) {
			// if user click approve
			if(params[0].getTag().equals(NetworkMessage.APPROVE)) {
				networkMessage = new NetworkMessage(NetworkMessage.APPROVE);
				// fill new networkMessage with data
				networkMessage.addConfession(params[0].getConfessionList().get(0));
				networkMessage.setPositionInListView(params[0].getPositionInListView());
			}
			// if user click disapprove
			else if(params[0].getTag().equals(NetworkMessage.DISAPPROVE)) {
				networkMessage = new NetworkMessage(NetworkMessage.DISAPPROVE);
				// fill new networkMessage with data
				networkMessage.addConfession(params[0].getConfessionList().get(0));
				networkMessage.setPositionInListView(params[0].getPositionInListView());
			}
			// if user click like on comment
			else if(params[0].getTag().equals(NetworkMessage.LIKE_COMMENT)) {
				networkMessage = new NetworkMessage(NetworkMessage.LIKE_COMMENT);
				// fill new networkMessage with data
				networkMessage.addComment(params[0].getCommentList().get(0));
				networkMessage.setPositionInListView(params[0].getPositionInListView());
			}
			// if user click dislike on comment
			else if(params[0].getTag().equals(NetworkMessage.DISLIKE_COMMENT)) {
				networkMessage = new NetworkMessage(NetworkMessage.DISLIKE_COMMENT);
				// fill new networkMessage with data
				networkMessage.addComment(params[0].getCommentList().get(0));
				networkMessage.setPositionInListView(params[0].getPositionInListView());
			}
			else if(params[0].getTag().equals(NetworkMessage.SUBMIT_COMMENT_REPLY)) {
				networkMessage = new NetworkMessage(NetworkMessage.SUBMIT_COMMENT_REPLY);
			}
			else if(params[0].getTag().equals(NetworkMessage.ADD_MOD_YES)) {
				networkMessage = new NetworkMessage(NetworkMessage.ADD_MOD_YES);
			}
			else if(params[0].getTag().equals(NetworkMessage.ADD_MOD_NO)) {
				networkMessage = new NetworkMessage(NetworkMessage.ADD_MOD_NO);
			}

		}
		else {
			// response is not plain "success"; pass on the parsed JSON
			if(jsonObject != null) {
				if(params[0].getTag().equals(NetworkMessage.GET_MOD_CONFESSION)) {
					networkMessage = new NetworkMessage(NetworkMessage.GET_MOD_CONFESSION);
					networkMessage.setJson(jsonObject);
				}
				else if(params[0].getTag().equals(NetworkMessage.LOAD_COMMENTS)) {
					networkMessage = new NetworkMessage(NetworkMessage.LOAD_COMMENTS);
					networkMessage.setJson(jsonObject);
				}
				else if(params[0].getTag().equals(NetworkMessage.LOAD_CONFESSIONS)) {
					networkMessage = new NetworkMessage(NetworkMessage.LOAD_CONFESSIONS);
					networkMessage.setJson(jsonObject);
				}
				else if(params[0].getTag().equals(NetworkMessage.SUBMIT_CONFESSION)) {
					networkMessage = new NetworkMessage(NetworkMessage.SUBMIT_CONFESSION);
					networkMessage.setJson(jsonObject);
				}
				else if(params[0].getTag().equals(NetworkMessage.SUBMIT_COMMENT)) {
					networkMessage = new NetworkMessage(NetworkMessage.SUBMIT_COMMENT);
					networkMessage.setJson(jsonObject);
				}
				else if(params[0].getTag().equals(NetworkMessage.ERROR)) {
					networkMessage = new NetworkMessage(NetworkMessage.ERROR);
					networkMessage.setJson(jsonObject);
					System.out.println("param je error!!!");
				}
				else if(jsonObject.has("error")){
					networkMessage = new NetworkMessage(NetworkMessage.ERROR);
					networkMessage.setJson(jsonObject);
				}				
			}
			else {
				networkMessage.setException(new Exception(ctx.getResources().getString(R.string.common_error)));
			}
		}
		
		return networkMessage;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	/**
	 * AsyncTask runs this on the main thread, so the listener can touch views; it is called for
	 * every outcome, so listeners must check the tag, JSON and exception themselves.
	 */
	@Override
	protected void onPostExecute(NetworkMessage message) {
		listener.onSuccess(message);
	}

}
