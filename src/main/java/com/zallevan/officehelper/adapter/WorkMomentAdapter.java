/*
 * Binds a list of News posts to feed rows, each showing an avatar, an optional image grid, text,
 * time, a delete link on the logged-in user's own posts, a likes line and a list of comments. It
 * also opens a comment/like popup. The logged-in name and id are read once from the activity's
 * shared preferences and compared with each post and each like while the row is bound. Delete taps
 * go out as a Handler message, and likes go out through WorkMomenRequest with the
 * WorkMomentActivity instance's result callback. The static url prefix must be set before rows are
 * drawn, and setList only swaps the list reference, so callers must notify the adapter themselves.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomenRequest;
import com.zallevan.officehelper.activity.WorkMomentActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.widget.CollapsibleTextView;
import com.zallevan.officehelper.widget.LinearLayoutBaseAdapter;
import com.zallevan.officehelper.widget.MyLinearLayoutForListView;
import com.zallevan.officehelper.widget.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("WrongViewCast")
public class WorkMomentAdapter extends BaseAdapter {

	private BaseActivityWithPattern context;
	private List<News> list = new ArrayList<News>();
	/**
	 * Static, so every instance shares one prefix; it is joined with avatar paths and handed to
	 * each row's WorkMomentImageAdapter.
	 */
	public static String url = "";
	Handler mHandler;
	/**
	 * msgId and userId are overwritten for every bound row, so after binding they hold the last
	 * row's values; getPostUserId falls back to userId.
	 */
	int msgId = 0;
	String userId = "";
	AsyncImageLoader imageLoader;
	/**
	 * Reset at the start of each row and set to false when the logged-in username appears among
	 * that row's likes.
	 */
	boolean isLoginUser = true;
	String longUser = "";
	String longUserId = "";

	/**
	 * The preferences are read only here, so a changed login needs a new adapter.
	 */
	public WorkMomentAdapter(BaseActivityWithPattern context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		imageLoader = new AsyncImageLoader();
		longUser = context.mSharedPreferences.getString("username", "");
		longUserId = context.mSharedPreferences.getString("userid", "");
	}

	/**
	 * Gets the list.
	 * 
	 * @return the list
	 */
	public List<News> getList() {
		return list;
	}

	/**
	 * Sets the list.
	 * 
	 * @param list
	 *            the new list
	 */
	public void setList(List<News> list) {
		this.list = list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_work_moment_row, null);
			holder.photImage = (ImageView) convertView.findViewById(R.id.work_moment_row_photo);
			holder.userNameText = (TextView) convertView.findViewById(R.id.work_moment_row_name);
			holder.explainText = (TextView) convertView.findViewById(R.id.work_moment_row_explain);
			holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.work_moment_row_content);
			holder.contentOpText = (TextView) convertView.findViewById(R.id.work_moment_row_content_op);
			holder.gridView = (GridView) convertView.findViewById(R.id.work_moment_row_photo_gridview);
			holder.timeText = (TextView) convertView.findViewById(R.id.work_moment_row_time);
			holder.likeText = (TextView) convertView.findViewById(R.id.work_moment_row_like_content);
			holder.delText = (TextView) convertView.findViewById(R.id.work_moment_row_delete);
			holder.commentImage = (ImageView) convertView.findViewById(R.id.work_moment_row_comment);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.work_moment_row_like_ly);
			holder.forListView = (MyLinearLayoutForListView) convertView.findViewById(R.id.work_moment_row_review_lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		getImage(holder.photImage, list.get(position).getAvatar());

		// Image URLs are comma separated; "a.jpg,b.jpg" gives a two-cell grid. A new grid adapter
		// is built on each bind.
		if (StringUtil.isNotBlank(list.get(position).getImageURL()) && holder.gridView != null) {
			String[] urls = list.get(position).getImageURL().split(",");
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new WorkMomentImageAdapter(context, urls, url));
		} else {
			holder.gridView.setVisibility(View.GONE);
		}

		holder.userNameText.setText(list.get(position).getUserName());
		holder.contentText.setDesc(list.get(position).getWords());
		holder.timeText.setText(TimeUtil.getMomentTime(list.get(position).getCreateTime(), context));
		// Listeners capture these final copies because the msgId and userId fields change as other
		// rows are bound.
		final ImageView button = holder.commentImage;
		final int currentPosition = position;
		msgId = list.get(position).getId();
		userId = list.get(position).getUserId();
		final int rowMsgId = msgId;
		final String rowUserId = userId;
		// 显示删除

		if (userId.equals(longUserId)) {
			holder.delText.setVisibility(View.VISIBLE);
			holder.delText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends what 0 with the post id as obj; the Handler's owner performs the
					// delete.
					mHandler.obtainMessage(0, rowMsgId).sendToTarget();
				}
			});
		} else {
			holder.delText.setVisibility(View.GONE);
		}

		isLoginUser = true;
		// A reused row may hold the previous post's likes and comments; the branch below fills them again.
		holder.layout.setVisibility(View.GONE);
		holder.forListView.setAdapter(null);
		// 有评论
		if (null != list.get(position).getComment()) {
			holder.layout.setVisibility(View.VISIBLE);
			List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
			listMap.clear();
			StringBuffer sb = new StringBuffer();
			for (Comment com : list.get(position).getComment()) {
				// 评论
				if (com.getType() == 1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					String content = "";
					// A non-blank userId marks a reply: the work_moment_msg_review format is
					// filled with that id and placed between reviewer and text. Otherwise the row
					// reads reviewer + ":" + text.
					if (StringUtil.isNotBlank(com.getUserId())) {
						String s = context.getString(R.string.work_moment_msg_review);
						s = String.format(s, com.getUserId());
						content = com.getReviewer() + s + com.getContent();
					} else {
						content = com.getReviewer() + ":" + com.getContent();
					}
					// These keys map onto the name and value views of work_moment_item_layout
					// through the arrays below.
					map.put("key_name", content);
					map.put("value_name", com.getReviewer());
					listMap.add(map);
				} else {
					// Every like gets a leading comma that substring(1) later drops; likes by A
					// and B build ",A,B", shown as "A,B".
					sb.append(",").append(com.getReviewer());
					// A like by the logged-in user makes the popup label read "取消" instead of its
					// default text.
					if (com.getReviewer().equals(longUser)) {
						isLoginUser = false;
					}
				}
			}

			if (StringUtil.isNotBlank(sb.toString())) {

				holder.likeText.setVisibility(View.VISIBLE);
				holder.likeText.setText(sb.toString().substring(1));
			} else {
				holder.likeText.setVisibility(View.GONE);
			}

			// The comment list is filled only when there is at least one type 1 entry, and tapping
			// it opens the review popup for this post and author.
			if (!listMap.isEmpty()) {
				LinearLayoutBaseAdapter adapterFor = new LinearLayoutBaseAdapter(context, listMap,
						R.layout.work_moment_item_layout, new String[] { "key_name", "value_name" },
						new int[] { R.id.work_moment_item_layout_name, R.id.work_moment_item_layout_value });
				holder.forListView.setAdapter(adapterFor);
				holder.forListView.setOnclickLinstener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PhotoView.popupWindowReview(context, rowMsgId, rowUserId, "");
					}
				});
			}
		}
		// Copied now because the isLoginUser field is reset when the next row is bound.
		final boolean isLon = isLoginUser;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] xy = new int[2];
				button.getLocationOnScreen(xy);
				// The post id is read from the list at tap time, using this row's position.
				showPopUp(xy, isLon, list.get(currentPosition).getId());
			}
		});
		return convertView;
	}

	/*
	 * 设置popupwindow
	 */
	private void showPopUp(int[] poPosition, boolean isLon, final int id) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.activity_work_moment_pup, null);
		LinearLayout werite = (LinearLayout) menuView.findViewById(R.id.work_moment_row_werite);
		LinearLayout like = (LinearLayout) menuView.findViewById(R.id.work_moment_row_like);
		TextView tv = (TextView) menuView.findViewById(R.id.work_moment_row_like_text);
		if (!isLon) {
			tv.setText("取消");
		}

		final PopupWindow popupWindow = new PopupWindow(menuView, 280, 70);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// A background drawable is set because older Android versions need one before a touch
		// outside dismisses the popup.
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bitmapDrawable);
		// The popup's right edge meets the button's left edge; a button at x=600 puts the popup at
		// x=320, level with the button's top.
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, poPosition[0] - popupWindow.getWidth(), poPosition[1]);
		werite.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				PhotoView.popupWindowReview(context, id, getPostUserId(id), "");
			}
		});
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the write action, this does not dismiss the popup, and it relies on
				// WorkMomentActivity.getInstance() returning a live activity.
				WorkMomenRequest.sendReviewMsg(context, "", 1, id, 0, "", WorkMomentActivity.getInstance().resultReview);

			}
		});
	}

	/**
	 * Linear scan by post id; if no post matches, the author id of the last bound row is returned.
	 */
	private String getPostUserId(int id) {
		for (News news : list) {
			if (news.getId() == id) {
				return news.getUserId();
			}
		}
		return userId;
	}

	// 加载头像
	private ImageView getImage(ImageView v, String url1) {
		final ImageView sendImage = v;
		Bitmap drawable = null;
		Bitmap bd = null;
		Resources r = context.getResources();
		Drawable defaultDrawable = r.getDrawable(R.drawable.nophoto);
		bd = ImageTool.drawableToBitmapByBD(defaultDrawable);

		// The tag is set before loading so that a callback for a recycled row, whose tag now names
		// another URL, is ignored.
		sendImage.setTag(url + url1);
		if (StringUtil.isNotBlank(url1)) {
			drawable = imageLoader.loadDrawable((url + url1), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (!imageUrl.equals(sendImage.getTag())) {
						return;
					}
					// 头像加载完成后显示
					sendImage.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
				}
			});
		}
		if (null == drawable) {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(bd));
		} else {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
		}

		return sendImage;
	}

	/**
	 * Holds the views found once per inflated row; the row's view tag points to it.
	 */
	class ViewHolder {
		ImageView photImage;
		TextView userNameText;
		TextView explainText;
		// 内容
		CollapsibleTextView contentText;
		TextView contentOpText;
		TextView timeText;
		MyLinearLayoutForListView forListView;
		GridView gridView;
		ImageView commentImage;
		TextView likeText;
		LinearLayout layout;
		TextView delText;
	}
}
