/*
 * Renders one order the user has sent as a card: the task's type tag, text, status, times, tip and
 * addresses, with details of the assigned runner and a row of action buttons. A caller creates the
 * view, registers a MySentOrderListener and then calls update for each order. update stores the
 * order and runner in fields, fills the views and wires each button to forward to the listener.
 * showButtons then decides, from the status id, which buttons and whether the runner panel are
 * visible. Click handlers read the stored order, runner and listener when tapped, so a click
 * always acts on whatever was bound last.
 */
package com.alsavex.yaoyaoclient.business.my.sentorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

public class MyOrderItem extends FrameLayout {
	private TextView tag;
	private TextView content;
	private TextView state;
	private TextView hopeTime;
	private TextView money;
	private TextView name;
	private TextView qu;// 取货地
	private TextView song;// 送货地
	private TextView time;// 发布时间
	private TextView lv;
	private TextView isin;
	private TextView juli;
	private AddWordView tags;
	private LinearLayout view;
	private RatingBar star;
	private Button look, messagehe, callhe, onemore, cancle, comment, pay, addtip;
	private LKNetworkImageView tou;
	private ImageView sex;
	/**
	 * Replaced on each successful update and read by the click handlers when a button is tapped,
	 * not when the handler is set.
	 */
	private Order myOrder;
	private Runner myRunner;
	private MySentOrderList.MySentOrder mSentOrder;
	private LinearLayout runnerInfo;
	/**
	 * May stay null. Every click handler checks it first and does nothing when none has been
	 * registered.
	 */
	private MySentOrderListener mListener;

	public void setMySentOrderActionListener(
			MySentOrderListener actionListener) {
		this.mListener = actionListener;
	}

	public MyOrderItem(Context context) {
		this(context, null);
	}

	public MyOrderItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyOrderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// Child views are looked up once here, so update can run many times on the same item
		// without inflating again.
		inflatView(attrs);
	}

	private void inflatView(AttributeSet attrs) {
		// Inflating with this as the root adds the layout's children to this FrameLayout, which is
		// why the findViewById calls below find them.
		inflate(getContext(), R.layout.myorderitem, this);
		tag = (TextView) findViewById(R.id.item_nearby_order_tag11);
		content = (TextView) findViewById(R.id.item_nearby_order_content11);
		state = (TextView) findViewById(R.id.item_nearby_order_zhuangtai11);
		hopeTime = (TextView) findViewById(R.id.tv_server_time11);
		money = (TextView) findViewById(R.id.tv_money11);
		song = (TextView) findViewById(R.id.tv_address11);
		qu = (TextView) findViewById(R.id.tv_fetch_address11);
		time = (TextView) findViewById(R.id.tv_time11);
		tou = (LKNetworkImageView) findViewById(R.id.mycent_image);
		tou.setDefaultImageResId(R.drawable.icon_def);
		sex = (ImageView) findViewById(R.id.mycent_sex);
		name = (TextView) findViewById(R.id.mycent_name);
		lv = (TextView) findViewById(R.id.mycent_rank);
		isin = (TextView) findViewById(R.id.mycent_online);
		star = (RatingBar) findViewById(R.id.mycent_star);
		juli = (TextView) findViewById(R.id.mycent_distance);
		runnerInfo = (LinearLayout) findViewById(R.id.mycent_runner);
		// The runner panel starts hidden. Only showButtons reveals it, for statuses 4, 5, 6, 7 and
		// 8.
		runnerInfo.setVisibility(GONE);
		look = (Button) findViewById(R.id.mysent_look);
		messagehe = (Button) findViewById(R.id.mysent_messagehe);
		callhe = (Button) findViewById(R.id.mysent_callhe);
		onemore = (Button) findViewById(R.id.mysent_onemore);
		cancle = (Button) findViewById(R.id.mysent_cancle);
		comment = (Button) findViewById(R.id.mysent_comment);
		pay = (Button) findViewById(R.id.mysent_pay);
		tags = (AddWordView) findViewById(R.id.sent_tags);
		view = (LinearLayout) findViewById(R.id.sent_tags_ll);
		addtip = (Button) findViewById(R.id.mysent_add);
	}

	@SuppressLint("NewApi")
	public void update(final MySentOrderList.MySentOrder mySentOrder) {
		// If either task or user is null the method changes nothing, so a reused item keeps the
		// previous order's content and handlers.
		if (mySentOrder.task != null && mySentOrder.user != null) {
			myOrder = mySentOrder.task;
			myRunner = mySentOrder.user;
			// task_type is parsed with Integer.valueOf, so a null or non-numeric value throws
			// NumberFormatException after myOrder and myRunner have already been replaced.
			tag.setBackgroundResource(LKHelper.getDrawByTyoeId(Integer
					.valueOf(myOrder.task_type)));
			tag.setText(myOrder.task_type_text);
			tou.setImageUrl(myRunner.head,
					VolleyImageLoader.imageLoader(LKApplication.instance()));
			// A gender of "1" picks the man icon. Any other value, null included, picks the woman
			// icon.
			if ("1".equals(myRunner.gender)) {
				sex.setImageDrawable(getResources().getDrawable(R.drawable.man));
			} else {
				sex.setImageDrawable(getResources()
						.getDrawable(R.drawable.woman));
			}
			name.setText(myRunner.nick_name);
			lv.setText("LV" + myRunner.rank);
			// The score string is parsed as an integer and becomes the number of stars drawn, so a
			// non-numeric score throws here.
			star.setNumStars(Integer.valueOf(myRunner.score));
			juli.setText("距离您：" + myRunner.range + "KM");
			// A work_status of "1" shows the online text. Anything else shows the offline text in
			// gray.
			if ("1".equals(myRunner.work_status)) {
				isin.setText("当前在线");
			} else {
				isin.setText("当前离线");
				isin.setTextColor(getResources().getColor(R.color.gray));
			}
			// Clearing first stops tags from earlier updates piling up when the same item shows
			// another order.
			tags.removeAllViews();
			// prove must be non-null. An entry with an empty name still gets a TextView built, but
			// it is never added. For example, names "A", "" and "B" give two tags. An empty list
			// gives one default tag instead.
			if (myRunner.prove.size() > 0) {
				for (int i = 0; i < myRunner.prove.size(); i++) {
					final TextView textview = new TextView(getContext());
					textview.setBackground(getResources().getDrawable(
							R.drawable.bg_tag));
					textview.setText(myRunner.prove.get(i).prove_name);
					textview.setTextSize(12.0f);
					textview.setPadding(2, 0, 2, 0);
					textview.setTextColor(getResources().getColor(R.color.K3));
					if (!TextUtils.isEmpty(myRunner.prove.get(i).prove_name)) {
						tags.addView(textview);
					}
				}
			} else {
				final TextView textview = new TextView(getContext());
				textview.setBackground(getResources().getDrawable(
						R.drawable.bg_tag));
				textview.setTextSize(12.0f);
				textview.setPadding(2, 0, 2, 0);
				textview.setTextColor(getResources().getColor(R.color.K3));
				textview.setText("普通跑客");
				tags.addView(textview);
			}
			time.setText(myOrder.add_time);
			content.setText(myOrder.task_name);
			state.setText(myOrder.status);
			hopeTime.setText(myOrder.end_time);
			money.setText(myOrder.total_tip);
			// An empty or null address hides its line instead of showing a blank one. Both
			// branches set visibility so a reused item never keeps the previous order's state.
			if (TextUtils.isEmpty(myOrder.address_fetch)) {
				qu.setVisibility(View.GONE);
			} else {
				qu.setVisibility(View.VISIBLE);
				qu.setText(myOrder.address_fetch);
			}
			if (TextUtils.isEmpty(myOrder.address)) {
				song.setVisibility(View.GONE);
			} else {
				song.setVisibility(View.VISIBLE);
				song.setText(myOrder.address);
			}
			// Handlers are replaced on every update, so each button has exactly one handler. They
			// read the myOrder and myRunner fields at click time.
			look.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.detailsOrder(myOrder);
					}
				}
			});
			messagehe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.messageHe(myOrder.task_id);
					}
				}
			});
			callhe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.callHe(myRunner.phone_mob);
					}
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.cancleOrder(myOrder.task_id);
					}
				}
			});
			comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.commentOrder(myRunner.user_id);
					}
				}
			});
			onemore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.oneMoreOrder(myOrder.task_id);
					}
				}
			});
			pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.payMoney(myOrder, myRunner.user_id);
					}
				}
			});
			addtip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.addTip(myOrder);
					}
				}
			});
			// Setting an OnClickListener makes a view clickable again, so this block has to come
			// after the handlers are set. With no user info, the listed buttons stay visible but
			// ignore taps.
			if (LKHelper.getUseInfoManager().getUserInfo() == null) {
				look.setClickable(false);
				messagehe.setClickable(false);
				callhe.setClickable(false);
				onemore.setClickable(false);
				cancle.setClickable(false);
				comment.setClickable(false);
				addtip.setClickable(false);
			}
			// Visibility is chosen last, once all content and handlers are in place.
			showButtons(myOrder.status_id);
		}
	}

	/**
	 * Maps the order status_id to the visible action buttons. Each branch sets every button except
	 * look, which keeps its layout visibility. runnerInfo is hidden first and shown again only by
	 * the branches that open it. An unknown or null status shows only the one-more button.
	 */
	private void showButtons(String status_id) {
		// Reset first so that branches which leave the panel alone show it hidden, not left over
		// from a previous order.
		this.runnerInfo.setVisibility(View.GONE);
		// Status "7" shows the runner panel and the comment button, besides look.
		if ("7".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.VISIBLE);
			this.addtip.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
		} else if ("3".equals(status_id)) {
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
			this.addtip.setVisibility(View.VISIBLE);
			this.comment.setVisibility(View.GONE);
		} else if ("1".equals(status_id)) {
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.addtip.setVisibility(View.GONE);
			this.onemore.setVisibility(View.VISIBLE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
		} else if ("4".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.VISIBLE);
			this.addtip.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.pay.setVisibility(View.VISIBLE);
		} else if ("5".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.VISIBLE);
			this.addtip.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
		} else if ("6".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.addtip.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.pay.setVisibility(View.VISIBLE);
		} else if ("7".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.onemore.setVisibility(View.GONE);
			this.addtip.setVisibility(View.GONE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.VISIBLE);
			this.pay.setVisibility(View.GONE);
		} else if ("8".equals(status_id)) {
			this.runnerInfo.setVisibility(View.VISIBLE);
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.addtip.setVisibility(View.GONE);
			this.onemore.setVisibility(View.VISIBLE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
		} else {
			this.messagehe.setVisibility(View.GONE);
			this.callhe.setVisibility(View.GONE);
			this.onemore.setVisibility(View.VISIBLE);
			this.cancle.setVisibility(View.GONE);
			this.comment.setVisibility(View.GONE);
			this.addtip.setVisibility(View.GONE);
			this.pay.setVisibility(View.GONE);
		}
	}

	/**
	 * Each callback gets values from the currently bound order or runner. task_id goes to message,
	 * cancel and one-more, and phone_mob goes to call. The runner's user_id goes to comment, and
	 * the whole order goes to details and add tip. Pay receives both the order and the runner's
	 * user_id.
	 */
	public interface MySentOrderListener {
		public void detailsOrder(Order order);

		public void messageHe(String taskId);

		public void callHe(String telephone);

		public void cancleOrder(String taskId);

		public void commentOrder(String runnerId);

		public void oneMoreOrder(String taskId);

		public void payMoney(Order order, String runnerId);

		public void addTip(Order order);
	}
}
