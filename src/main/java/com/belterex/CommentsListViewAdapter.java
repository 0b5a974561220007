/*
 * Supplies an expandable list with one group row per top-level comment and one child row per
 * reply, inflating rows once and reusing them through holder objects stored as view tags. Each row
 * shows the comment text as HTML, its time, its author and a vote count shifted by the user's own
 * vote. That vote is read from two places: the in-memory lists this adapter fills when the user
 * taps, and integers in the CommentsActivity.COMMENTS_RATING shared preferences stored under
 * "comment-" plus the comment id. Like, dislike and reply taps are passed on to CommentsActivity,
 * which carries out the action.
 */
package com.belterex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterex.model.Comment;
import com.belterex.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentsListViewAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private int layoutId;
	private int childLayoutId;
	/**
	 * Group i of the list is commentsList.get(i), and its children are that comment's
	 * getCommentReplies(); the group and child counts read this list directly on every call.
	 */
	private List<Comment> commentsList;
	public CommentsActivity commentsActivity;
	
	
	/**
	 * Uses the fixed layouts R.layout.comment for groups and R.layout.comment_reply for children;
	 * the context is used for inflation, preferences, assets and resources.
	 */
	public CommentsListViewAdapter(Context c, CommentsActivity cA, List<Comment> comments) {
		super();
		this.layoutId = R.layout.comment;
		this.childLayoutId = R.layout.comment_reply;
		this.commentsList = comments;
		this.context = c;
		this.commentsActivity = cA;
	}

	/**
	 * Returns no child object; getChildView reads the reply from commentsList itself.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return 0;
	}
	
    /**
     * Group positions the user has liked in this adapter's lifetime; a listed position is drawn as
     * liked even when the stored rating is 0.
     */
    public ArrayList<Integer> likedIds = new ArrayList<Integer>();
    /**
     * Child entries are keyed as "group-child" strings, so child 0 of group 2 is "2-0".
     */
    public ArrayList<String> childLikedIds = new ArrayList<String>();
    
    public ArrayList<Integer> dislikedIds = new ArrayList<Integer>();
    public ArrayList<String> childDislikedIds = new ArrayList<String>();

	
	/**
	 * Builds one reply row; the reply is found by groupPosition into commentsList, then
	 * childPosition into that comment's replies.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewChildHolder holder = null;
		final int posGroup = groupPosition;
		final int pos = childPosition;
		
		// A recycled row already carries its holder in its tag, so inflation and the font setup
		// run only for new rows.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(this.childLayoutId, parent, false);
			holder = new ViewChildHolder();
            holder.likes = (TextView)convertView.findViewById(R.id.comment_likes_count);
            holder.likeAction = convertView.findViewById(R.id.comment_action_like);
            holder.dislikeAction = convertView.findViewById(R.id.comment_action_dislike);
            convertView.setTag(holder);
            FontUtils.setRobotoFont(this.context, convertView);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		View vLikeCommentAction = convertView.findViewById(R.id.comment_action_like);
		View vDislikeCommentAction = convertView.findViewById(R.id.comment_action_dislike);
		View vReplyToComment = convertView.findViewById(R.id.comment_reply);
		
		final Comment currentComment = commentsList.get(groupPosition);
		Comment currentChildComment = currentComment.getCommentReplies().get(childPosition);
		final String currentCommentChildId = currentChildComment.getCommentId();
		
		// The tap counts only when the stored rating for this reply is 0, the default for an
		// unrated id, so a reply that already has a stored rating is not voted on again.
		OnClickListener likeListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = context.getSharedPreferences(
						CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);
				int lastCommentRating = settings.getInt("comment-"
						+ currentCommentChildId, 0);
				if(lastCommentRating == 0) {
					commentsActivity.addLike(pos, currentCommentChildId, v);
					// Recorded so the next redraw of this row shows the like at once.
					childLikedIds.add(posGroup + "-" + pos);
				}
			}
		};
		
		OnClickListener dislikeListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = context.getSharedPreferences(
						CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);
				int lastCommentRating = settings.getInt("comment-"
						+ currentCommentChildId, 0);
				if(lastCommentRating == 0) {
					commentsActivity.addDislike(pos, currentCommentChildId, v);
					childDislikedIds.add(posGroup + "-" + pos);
				}
			}
		};
		
		// The reply action receives the parent group comment, not the tapped reply.
		OnClickListener replyToCommentListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				commentsActivity.replyToComment(pos, currentComment);
			}
		};
		
		if(commentsList.get(groupPosition).getCommentReplies().size() == 0)
			convertView.setEnabled(false);

        TextView tvText  = (TextView) convertView.findViewById(R.id.comment_text);
        TextView tvTime  = (TextView) convertView.findViewById(R.id.comment_time);
        TextView tvLikes = (TextView) convertView.findViewById(R.id.comment_likes_count);
        TextView tvAutor = (TextView) convertView.findViewById(R.id.comment_autor);
        ImageView ivLike = (ImageView) convertView.findViewById(R.id.comment_like_img);
        ImageView ivDislike = (ImageView) convertView.findViewById(R.id.comment_dislike_img);

        // The typeface is loaded from the roboto.ttf asset on every row bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");              
        
        tvText.setText(Html.fromHtml(currentChildComment.getCommentText()));
        tvTime.setText(currentChildComment.getCommentTime());
        // holder.likes refers to this same view, so this raw count is replaced below by the
        // adjusted count.
        tvLikes.setText(currentChildComment.getCommentLikeCount());

        // An empty author name is shown as "Anonimus".
        String autor;
        if(currentChildComment.getCommentAutorName().equals(""))
            autor = "Anonimus";
        else
            autor = currentChildComment.getCommentAutorName();

        tvAutor.setTypeface(tf, Typeface.ITALIC);
        tvAutor.setText(Html.fromHtml(autor + " "));
        
        SharedPreferences settings = this.context.getSharedPreferences(
				CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);
        
        //--- Like/Dislike for child comments
		boolean liked = false;
		boolean disliked = false;
		
		// A stored rating of 1 means liked; a tap recorded in childLikedIds also counts.
		if (childLikedIds
				.contains(posGroup + "-" + childPosition)
				|| 1 == settings.getInt(
						"comment-" + currentChildComment.getCommentId(), 0))
			liked = true;
		
		// Liked wins: disliked is set only when liked is false, and a stored rating of 2 means
		// disliked.
		if (!liked
				&& (childDislikedIds.contains(posGroup
							+ "-" + childPosition) || 2 == settings
						.getInt("comment-"
								+ currentChildComment
										.getCommentId(), 0)))
			disliked = true;
		
		// The count string must be a decimal integer, or parseInt throws NumberFormatException.
		int origCount = Integer.parseInt(currentChildComment.getCommentLikeCount());
		
		ivLike.setImageResource(liked ? R.drawable.ic_up_selected
				: R.drawable.ic_up);
		ivDislike
				.setImageResource(disliked ? R.drawable.ic_down_selected
						: R.drawable.ic_down);
		
		// Count 12 shows as 13 when liked, 11 when disliked, and 12 otherwise; both flags are
		// never true together.
		holder.likes.setText(String.valueOf(origCount
				+ (liked ? 1 : 0) - (disliked ? 1 : 0)));
		// Rows the user has voted on show the count in white and bold; others in the lighter grey
		// at normal weight.
		holder.likes.setTextColor(this.context.getResources().getColor(
				liked || disliked ? R.color.white
						: R.color.transparent_lighter_grey));
		holder.likes.setTypeface(tf, liked || disliked ? Typeface.BOLD
				: Typeface.NORMAL);

		//--- All listeners
		vLikeCommentAction.setOnClickListener(likeListener);
		vDislikeCommentAction.setOnClickListener(dislikeListener);
		vReplyToComment.setOnClickListener(replyToCommentListener);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if groupPosition is outside commentsList.
		return this.commentsList.get(groupPosition).getCommentReplies().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is its boxed position, which matches the position-based ids below.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return this.commentsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	

	/**
	 * Builds one top-level comment row the same way as a reply row, adding the ribbon and keying
	 * taps by group position alone.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder holder = null;
		final int pos = groupPosition; //useful in onClickListeners
		
		final Comment currentComment = commentsList.get(groupPosition);
		final String currentCommentId = currentComment.getCommentId();
		
		// Only new rows are inflated and set up with the font; reused rows take their holder from
		// the tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(this.layoutId, parent, false);
			holder = new ViewGroupHolder();
            holder.likes = (TextView)convertView.findViewById(R.id.comment_likes_count);
            holder.likeAction = convertView.findViewById(R.id.comment_action_like);
            holder.dislikeAction = convertView.findViewById(R.id.comment_action_dislike);
            convertView.setTag(holder);
            FontUtils.setRobotoFont(this.context, convertView);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}
		
		//--- ribbon
        ImageView iv = (ImageView) convertView.findViewById(R.id.ribbon_icon);        
        
        //top 2 comments with more than 30 likes
        if(Integer.parseInt(currentComment.getCommentLikeCount()) > 30 && (pos == 0 || pos == 1)) {
        	// Shown only when the comment has more than 30 likes and sits at position 0 or 1; for
        	// example 31 likes at position 1 shows it, 30 likes does not.
        	iv.setImageResource(R.drawable.ic_ribbon);
        } else {
        	// A recycled row must have its ribbon cleared, or it keeps the image from its previous
        	// comment.
        	iv.setImageResource(android.R.color.transparent);
        }
        holder.ribbon = iv;       
        
		View vLikeCommentAction = convertView.findViewById(R.id.comment_action_like);
		View vDislikeCommentAction = convertView.findViewById(R.id.comment_action_dislike);
		View vReplyToComment = convertView.findViewById(R.id.comment_reply);
		
		OnClickListener likeListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = context.getSharedPreferences(
						CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);
				// Reads the stored rating when tapped, so a vote saved after this row was bound
				// still blocks a second vote.
				int lastCommentRating = settings.getInt("comment-"
						+ currentCommentId, 0);
				if(lastCommentRating == 0) {
					commentsActivity.addLike(pos, currentCommentId, v);
					// Boxed so likedIds.contains later compares by Integer value.
					likedIds.add(Integer.valueOf(pos));
				}
			}
		};
		
		OnClickListener dislikeListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = context.getSharedPreferences(
						CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);
				int lastCommentRating = settings.getInt("comment-"
						+ currentCommentId, 0);
				if(lastCommentRating == 0) {
					commentsActivity.addDislike(pos, currentCommentId, v);
					dislikedIds.add(Integer.valueOf(pos));
				}
			}
		};
		
		OnClickListener replyToCommentListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				commentsActivity.replyToComment(pos, currentComment);
			}
		};
		// Both branches are set because a reused view may have been disabled for a comment without
		// replies.
		if(commentsList.get(groupPosition).getCommentReplies().size() == 0)
			convertView.setEnabled(false);
		else
			convertView.setEnabled(true);

        TextView tvText  = (TextView) convertView.findViewById(R.id.comment_text);
        TextView tvTime  = (TextView) convertView.findViewById(R.id.comment_time);
        TextView tvLikes = (TextView) convertView.findViewById(R.id.comment_likes_count);
        TextView tvAutor = (TextView) convertView.findViewById(R.id.comment_autor);
        ImageView ivLike = (ImageView) convertView.findViewById(R.id.comment_like_img);
        ImageView ivDislike = (ImageView) convertView.findViewById(R.id.comment_dislike_img);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");              
        
        tvText.setText(Html.fromHtml(currentComment.getCommentText()));
        tvTime.setText(currentComment.getCommentTime());
        tvLikes.setText(currentComment.getCommentLikeCount());

        String autor;
        if(currentComment.getCommentAutorName().equals(""))
            autor = "Anonimus";
        else
            autor = currentComment.getCommentAutorName();

        tvAutor.setTypeface(tf, Typeface.ITALIC);
        tvAutor.setText(Html.fromHtml(autor + " "));
        
        SharedPreferences settings = this.context.getSharedPreferences(
				CommentsActivity.COMMENTS_RATING, Context.MODE_PRIVATE);

		boolean liked = false;
		boolean disliked = false;

		// A stored rating of 1 or a tap recorded for this position marks the row as liked.
		if (likedIds.contains(groupPosition)
				|| 1 == settings.getInt("comment-" + currentComment.getCommentId(), 0) )
			liked = true;

		if (!liked
				&& (dislikedIds.contains(Integer
						.valueOf(groupPosition)) || 2 == settings.getInt(
						"comment-" + currentComment.getCommentId(), 0)))
			disliked = true;

		int origCount = Integer.parseInt(currentComment.getCommentLikeCount());

		ivLike.setImageResource(liked ? R.drawable.ic_up_selected
				: R.drawable.ic_up);
		ivDislike
				.setImageResource(disliked ? R.drawable.ic_down_selected
						: R.drawable.ic_down);

		// Same adjustment as for replies: stored count plus 1 if liked, minus 1 if disliked.
		holder.likes.setText(String.valueOf(origCount
				+ (liked ? 1 : 0) - (disliked ? 1 : 0)));
		holder.likes.setTextColor(this.context.getResources().getColor(
				liked || disliked ? R.color.white
						: R.color.transparent_lighter_grey));
		holder.likes.setTypeface(tf, liked || disliked ? Typeface.BOLD
				: Typeface.NORMAL);

		vLikeCommentAction.setOnClickListener(likeListener);
		vDislikeCommentAction.setOnClickListener(dislikeListener);
		vReplyToComment.setOnClickListener(replyToCommentListener);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which move when the list changes, so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	/**
	 * Caches the count and action views of a reply row so a reused row skips looking them up.
	 */
	public class ViewChildHolder {
		TextView likes;
        View likeAction;
        View dislikeAction;
	}
	
	/**
	 * Same as the child holder plus the ribbon image, which getGroupView refreshes on every bind.
	 */
	public class ViewGroupHolder {
		TextView likes;
        View likeAction;
        View dislikeAction;
        ImageView ribbon;
	}

}
