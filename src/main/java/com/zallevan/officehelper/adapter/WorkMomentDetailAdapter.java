/*
 * Binds a post's list of Comment items to detail rows, each showing the reviewer's avatar, a name
 * resolved through ContactDataUpdate, the review time and coloured content text. The avatar URL is
 * the constructor's url prefix followed by the reviewer id. Content is built by setTvContent,
 * which colours any reply target and then runs SmileyParser over the text. setList only swaps the
 * list reference, so callers must notify the adapter.
 */
package com.zallevan.officehelper.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentDetailAdapter extends BaseAdapter {

	private BaseActivityWithPattern context;
	private List<Comment> list = new ArrayList<Comment>();
	AsyncImageLoader imageLoader;
	/**
	 * Prefix placed before each reviewer id to form the avatar URL.
	 */
	String url;
	private ContactDataUpdate mContactDataUpdate;

	SmileyParser parser;
	String longUser = "";
	String longUserId = "";

	public WorkMomentDetailAdapter(BaseActivityWithPattern context, String url) {
		this.context = context;
		this.url = url;
		imageLoader = new AsyncImageLoader();
		longUser = context.mSharedPreferences.getString("username", "");
		longUserId = context.mSharedPreferences.getString("userid", "");
		mContactDataUpdate = ContactDataUpdate.getInstance();
		parser = new SmileyParser(context);
	}

	/**
	 * Gets the list.
	 * 
	 * @return the list
	 */
	public List<Comment> getList() {
		return list;
	}

	/**
	 * Sets the list.
	 * 
	 * @param list
	 *            the new list
	 */
	public void setList(List<Comment> list) {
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
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_work_moment_detail_row, null);
			holder.photImage = (ImageView) convertView.findViewById(R.id.work_moment_detail_row_iv);
			holder.userNameText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_name);
			holder.explainText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The reviewer id doubles as the avatar path under url.
		getImage(holder.photImage, list.get(position).getReviewer());
		// The reviewer field is an id, so the shown name comes from the contact lookup rather than
		// the comment.
		holder.userNameText.setText(mContactDataUpdate.getNameById(list.get(position).getReviewer()));

		holder.explainText.setText(TimeUtil.getDateTimeZh(list.get(position).getReviewTime()));
		setTvContent(holder.contentText, list.get(position));
		return convertView;
	}

	// 加载头像
	private ImageView getImage(ImageView v, String url1) {
		final ImageView sendImage = v;
		Bitmap drawable = null;
		Bitmap bd = null;
		Resources r = context.getResources();
		Drawable defaultDrawable = r.getDrawable(R.drawable.nophoto);
		bd = ImageTool.drawableToBitmapByBD(defaultDrawable);

		// The tag is set before loading so that callbacks for a recycled row are dropped.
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

	// 内容转字符串
	private void setTvContent(TextView iv, Comment item) {
		String content = "";
		ForegroundColorSpan what = null;
		SpannableString value = null;
		ForegroundColorSpan what2 = null;
		boolean isReply = false;
		String n = "";
		String s = "";
		if (StringUtil.isNotBlank(item.getUserId())) {
			n = mContactDataUpdate.getNameById(item.getUserId());
			s = context.getString(R.string.work_moment_reply);
			content = s + n + ":" + item.getContent();
			isReply = true;
		} else {
			content = item.getContent();
		}

		// Separate span objects are needed because calling setSpan again with the same object
		// moves it instead of adding a second range.
		what = new ForegroundColorSpan(context.getResources().getColor(R.color.meesage_list_item_text));
		what2 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
		ForegroundColorSpan what3 = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.meesage_list_item_text));

		value = new SpannableString(content);
		if (isReply) {
			value.setSpan(what, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			value.setSpan(what2, s.length(), s.length() + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			value.setSpan(what3, s.length() + n.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			value.setSpan(what, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Smiley replacement runs on the coloured text, so it is applied after the spans are set.
		iv.setText(parser.replace(value));
	}

	/**
	 * Caches the row's four views through the view tag.
	 */
	class ViewHolder {
		ImageView photImage;
		TextView userNameText;
		TextView explainText;
		// 内容
		TextView contentText;
	}
}
