package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private AsyncImageLoader imageLoader = null;
	private SmileyParser parser;
	private ContactDataUpdate mContactDataUpdate;
	private List<Map<String, String>> messageData = new ArrayList<Map<String, String>>();
	private GroupDataUpdate groupDataUpdate;
	String groupId = "";
	public static String url = "";
	private String currentUserIdString = "";
	private String currentUserName;

	public List<Map<String, String>> getMessageData() {
		return messageData;
	}

	public void setMessageData(List<Map<String, String>> messageData) {
		this.messageData = messageData;
	}

	public String getCurrentUserIdString() {
		return currentUserIdString;
	}

	public void setCurrentUserIdString(String currentUserIdString) {
		this.currentUserIdString = currentUserIdString;
	}

	public MessageListAdapter(Context context) {

		this.context = context;
		parser = new SmileyParser(context);
		imageLoader = new AsyncImageLoader();
		mContactDataUpdate = ContactDataUpdate.getInstance();
		groupDataUpdate = new GroupDataUpdate(context);
		currentUserName = ContactsCache.getInstance().getNameById(PrefName.getCurrUserId());
	}

	@Override
	public int getCount() {

		return messageData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();

		int messageTyp = 0;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_message_listview_row,
					null);
			viewHolder.typeImageView = (ImageView) convertView
					.findViewById(R.id.main_messgeList_type_imageview);
			viewHolder.readStatusImageView = (ImageView) convertView
					.findViewById(R.id.main_messgeList_readtype_imageview);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.main_messgeList_content_textview);
			viewHolder.infoTextView = (TextView) convertView
					.findViewById(R.id.main_messgeList_info_textview);
			viewHolder.notReadCountTextView = (TextView) convertView
					.findViewById(R.id.main_messagelist_not_read_count);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.main_messgeList_content_time);
			viewHolder.readImageView = (ImageView) convertView
					.findViewById(R.id.main_messagelist_not_read_iamge);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.two_image_relativelayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(messageData.get(position).get("sort").equals("1")){
			viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.message_top));
		}else{
			viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.text_color_white));
		}

		if (StringUtil.isNotBlank(messageData.get(position).get("type"))) {
			messageTyp = Integer
					.parseInt(messageData.get(position).get("type"));
		}
		String imageType = "";

		String sendId = messageData.get(position).get("senderId");
		if (currentUserIdString.equals(sendId)
				&& "10".equals(messageData.get(position).get("type"))) {
			sendId = messageData.get(position).get("recipients");
		}
		Bitmap bitmap = null;
		final ImageView typeImage = viewHolder.typeImageView;
		typeImage.setTag(null);
		final Bitmap headDefaultBitmap = ImageTool.drawableToBitmapByBD(context
				.getResources().getDrawable(R.drawable.nophoto));

		switch (messageTyp) {
		case 81:

			typeImage.setImageResource(R.drawable.home_subscription_ico);
			break;
		case 61:

			String ext = messageData.get(position).get("ext");
			Group group = null;
			if (StringUtil.isNotBlank(ext)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(
							messageData.get(position).get("ext"));
					groupId = jsonObject.getString("groupId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				group = groupDataUpdate.getGroupById(groupId);
			}
			typeImage.setImageBitmap(headDefaultBitmap); // 设置一个默认图片

			if (null != group) {
				typeImage.setTag(url + group.getIcon());
				bitmap = imageLoader.loadDrawable(url + group.getIcon(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (!imageUrl.equals(typeImage.getTag())) {
									return;
								}
								typeImage.setImageBitmap(ImageTool
										.getRoundedBitmap(imageDrawable));
							}
						});
			}
			if (bitmap == null) {
				typeImage.setImageBitmap(ImageTool
						.getRoundedBitmap(headDefaultBitmap));
			} else {
				typeImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
			}
			break;
		case 2000:
			if (StringUtil.isNotBlank(messageData.get(position).get("ext"))) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(
							messageData.get(position).get("ext"));
					String iconUrl = jsonObject.getString("icon");

					typeImage.setImageBitmap(headDefaultBitmap); // 设置一个默认图片
					typeImage.setTag(url + iconUrl);
					bitmap = imageLoader.loadDrawable(
							url + iconUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									if (!imageUrl.equals(typeImage.getTag())) {
										return;
									}
									typeImage.setImageBitmap(ImageTool
											.getRoundedBitmap(imageDrawable));
								}
							});
					if (bitmap == null) {
						typeImage.setImageBitmap(ImageTool
								.getRoundedBitmap(headDefaultBitmap));
					} else {
						typeImage.setImageBitmap(ImageTool
								.getRoundedBitmap(bitmap));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case 10:
			String photurl = mContactDataUpdate.getUserImageUrl(sendId);
			final String recipients = messageData.get(position).get("recipients");
			if(recipients != null && recipients.contains(",")){
				typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.home_message_internal));
			}else{
				typeImage.setImageBitmap(headDefaultBitmap); // 设置一个默认图片
				if (StringUtil.isNotBlank(photurl)) {
					
					typeImage.setTag(url + photurl);
					bitmap = imageLoader.loadDrawable(
							url + photurl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
										if (!imageUrl.equals(typeImage.getTag())) {
											return;
										}
										typeImage.setImageBitmap(ImageTool
												.getRoundedBitmap(imageDrawable));
								}
							});
				}
				if (bitmap == null) {
					typeImage.setImageBitmap(ImageTool
							.getRoundedBitmap(headDefaultBitmap));
				} else {
					typeImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			}
			break;
		case 82:
			if ("EntNotice".equals(messageData.get(position).get("imageType"))) {
				typeImage.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool
						.drawableToBitmapByBD(context.getResources()
								.getDrawable(R.drawable.ico_ent_notice))));

			} else if (StringUtil.isNotBlank(messageData.get(position).get(
					"ext"))) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(
							messageData.get(position).get("ext"));
					imageType = jsonObject.getString("image");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				typeImage.setImageBitmap(headDefaultBitmap); // 设置一个默认图片

				if (StringUtil.isNotBlank(imageType)) {
					typeImage.setTag(url + imageType);
					bitmap = imageLoader.loadDrawable(
							url + imageType,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									if (!imageUrl.equals(typeImage.getTag())) {
										return;
									}
									typeImage.setImageBitmap(ImageTool
											.getRoundedBitmap(imageDrawable));
								}
							});
				}
				if (bitmap == null) {
					typeImage.setImageBitmap(ImageTool
							.getRoundedBitmap(headDefaultBitmap));
				} else {
					typeImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			}
			break;
		default:
			typeImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.home_system_ico));
			break;
		}

		final String countString = messageData.get(position).get("notreadcount");

		if ("0".equals(countString)) {
			viewHolder.notReadCountTextView.setVisibility(View.GONE);
			viewHolder.readImageView.setVisibility(View.GONE);
		} else if (!(messageTyp == 81)) {
			viewHolder.readImageView.setVisibility(View.GONE);
			viewHolder.notReadCountTextView.setVisibility(View.VISIBLE);
			viewHolder.notReadCountTextView
					.setBackgroundResource(R.drawable.message_unread_count_background);
			viewHolder.notReadCountTextView.setText(countString);
		} else if (messageTyp == 81) {
			viewHolder.notReadCountTextView.setVisibility(View.GONE);
			viewHolder.readImageView.setVisibility(View.VISIBLE);
		}

		try {
			JSONObject extJsonObject = new JSONObject();
			String extString = messageData.get(position).get("ext");

			if (extString != null && !"null".equals(extString) && !"".equals(extString))
				extJsonObject = new JSONObject(extString);

			if (extJsonObject != null) {
				if (!"".equals(extJsonObject.get("picUrl"))) {
					String imgContent = context
							.getString(R.string.pic_message_display_string);
					if (messageTyp==61 && !PrefName.getCurrUserId().equals(sendId)) {
						String sendName = ContactDataUpdate.getInstance().getNameById(sendId);
						if (StringUtil.isNotBlank(sendName)) {
							imgContent = sendName + ": " + imgContent;
						}
					}
					viewHolder.contentTextView.setText(imgContent);
				} else if (!"".equals(extJsonObject.get("wavUrl"))) {
					String wavContent = context
							.getString(R.string.wav_message_display_string);
					if (messageTyp==61 && !PrefName.getCurrUserId().equals(sendId)) {
						String sendName = ContactDataUpdate.getInstance().getNameById(sendId);
						if (StringUtil.isNotBlank(sendName)) {
							wavContent = sendName + ": " + wavContent;
						}
					}
					viewHolder.contentTextView.setText(wavContent);
				} else {
					String content = StringUtil.null2blank(messageData
							.get(position).get("content"));
					if (content.startsWith(context
							.getString(R.string.message_map_msg))) {
						viewHolder.contentTextView.setText(context
								.getString(R.string.message_map_msg));
					} else {
						if ("true".equals(messageData.get(position).get(
								"isNotSend"))) {
							String notSendPifex = context
									.getString(R.string.not_send_pifex);
							SpannableStringBuilder result = new SpannableStringBuilder(
									notSendPifex + content);
							ForegroundColorSpan span = new ForegroundColorSpan(
									context.getResources().getColor(
											R.color.not_read_color));
							result.setSpan(span, 0, notSendPifex.length(),
									SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.contentTextView.setText(result);
						} else if (messageTyp == 61 && !PrefName.getCurrUserId().equals(sendId)){
							String sendName = ContactDataUpdate.getInstance().getNameById(sendId);
							if (StringUtil.isNotBlank(sendName)) {
								content = sendName + ": " + content;
							}
							final String msgContent = messageData.get(position).get("content");
							if (msgContent.contains("@" + currentUserName)) {
								String atStr = context.getString(R.string.some_body_at_me);
								content = atStr + content;
								if ("0".equals(messageData.get(position).get(
										"state"))) {
									SpannableStringBuilder result = new SpannableStringBuilder(
											content);
									ForegroundColorSpan span = new ForegroundColorSpan(
											context.getResources().getColor(
													R.color.not_read_color));
									result.setSpan(span, 0, atStr.length(),
											SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
									viewHolder.contentTextView.setText(result);
								} else {
									viewHolder.contentTextView.setText(content);
								}
							} else {
								viewHolder.contentTextView.setText(content);
							}
						} else {
							viewHolder.contentTextView.setText(content);
						}
					}
				}
			}
		} catch (JSONException e) {
			viewHolder.contentTextView.setText(messageData.get(position).get(
					"content"));
		}

		String senderName = "";
		if ("61".equals(messageData.get(position).get("type"))) {
			try {
				try {
					JSONObject jsonObject = new JSONObject(
							messageData.get(position).get("ext"));
					senderName = jsonObject.getString("groupName");
				} catch (Exception e) {
					senderName = "";
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (null != sendId && sendId.equals("system")) {
			senderName = context.getString(R.string.messgae_home_title);
		} else {
			sendId = messageData.get(position).get("senderId");
			if (currentUserIdString.equals(sendId)) {
				try {
					JSONObject jsonObject = new JSONObject(
							messageData.get(position).get("ext"));
					senderName = mContactDataUpdate.getNameById(jsonObject
							.getString("recipients"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				senderName = messageData.get(position).get("senderName");
			}
		}
		if (messageTyp == 81) {
			senderName = context.getString(R.string.public_acount_subscription_title);
		}
		if (messageTyp == 82) {
			senderName = messageData.get(position).get("senderName");
		}
		viewHolder.contentTextView.setTextColor(context.getResources().getColor(R.color.meesage_list_item_text_title));
		viewHolder.infoTextView.setTextColor(context.getResources().getColor(R.color.meesage_list_item_text));
		viewHolder.timeTextView.setTextColor(context.getResources().getColor(R.color.meesage_list_item_text_title));
		viewHolder.infoTextView.setText(senderName);
		String string = null;
		try {
			string = TimeUtil.getDisplayDate(
					Long.parseLong(messageData.get(position).get("timeStamp")))
					.toString();
		} catch (Exception e) {
		}
		viewHolder.timeTextView.setText(string);
		return convertView;
	}

	public class ViewHolder {
		public ImageView typeImageView;
		public ImageView readStatusImageView;
		public TextView contentTextView;
		public TextView infoTextView;
		public TextView notReadCountTextView;
		public TextView timeTextView;
		public ImageView readImageView;
		public RelativeLayout layout;
	}
}
