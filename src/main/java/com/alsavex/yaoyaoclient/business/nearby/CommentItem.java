/*
 * List row view that inflates its comment layout once, in the constructor, and fills it through
 * update. update sets the rating label and its color, the avatar loaded over the network, the
 * text, the author name, the time and a row of tag labels. update can be called again to reuse the
 * same view for a different comment.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.data.Comment;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

public class CommentItem extends FrameLayout {
	private LKNetworkImageView img;
	private TextView content, type, name, time;
	private Comment mComment;
	private AddWordView mView;
	private RelativeLayout view;
	public CommentItem(Context context) {
		this(context, null, 0);
	}

	public CommentItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyleAttr is not passed on to the superclass. Every constructor ends up here, so the
	 * child views are always looked up before update can run.
	 */
	public CommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		inflatView(attrs);
	}

	private void inflatView(AttributeSet attrs) {
		inflate(getContext(), R.layout.item_comment, this);
		img = (LKNetworkImageView) findViewById(R.id.comment_image);
		content = (TextView) findViewById(R.id.comment);
		type = (TextView) findViewById(R.id.comment_type);
		name = (TextView) findViewById(R.id.comment_name);
		time = (TextView) findViewById(R.id.comment_time);
		mView = (AddWordView) findViewById(R.id.comment_tags);
		// This icon is shown while no avatar image has loaded.
		img.setDefaultImageResId(R.drawable.icon_lancher);
		view=(RelativeLayout) findViewById(R.id.tags_content);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void update(Comment comment) {
		mComment = comment;
		// The fixed label is tested with endsWith against the type, so any type that is a suffix
		// of a label matches that label's branch. If no branch matches, the label keeps the text
		// and color it had before.
		if ("好评".endsWith(mComment.getType())) {
			type.setText("[好评]");
			type.setTextColor(getResources().getColor(R.color.red));
		} else if ("差评".endsWith(mComment.getType())) {
			type.setText("[差评]");
			type.setTextColor(getResources().getColor(R.color.green));
		} else if ("中评".endsWith(mComment.getType())) {
			type.setText("[中评]");
			type.setTextColor(getResources().getColor(R.color.gray));
		}
		img.setImageUrl(
				mComment.getHead(),
				VolleyImageLoader.imageLoader(LKApplication.instance()));
		content.setText(mComment.getContent());
		name.setText(mComment.getUser_name());
		time.setText(mComment.getTime());
		// A null or empty tag list hides the tag area. Otherwise mView holds one gray TextView per
		// title.
		mView.removeAllViews();
		if (null != mComment.getTitles() && mComment.getTitles().size() > 0) {
			view.setVisibility(View.VISIBLE);
			for (int i = 0; i < mComment.getTitles().size(); i++) {
				TextView textview = new TextView(getContext());
				textview.setBackground(getResources().getDrawable(R.drawable.bg_tag1));
				textview.setTextColor(getResources().getColor(R.color.gray));
				textview.setText(mComment.getTitles().get(i).title_name);
				mView.addView(textview);
			}
		}else{
			view.setVisibility(View.GONE);
		}

	}
}
