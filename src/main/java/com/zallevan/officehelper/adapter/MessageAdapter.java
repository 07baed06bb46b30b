/*
 * Binds a chat conversation's messages to a ListView, picking one of seventeen row layouts per
 * message and wiring each row's taps and long presses. getItemViewType classifies a message by its
 * sender, its attachment fields and its content prefix. getView then either inflates that layout
 * and stores a new view holder as the row's tag, or fetches the holder of a recycled row and
 * rebinds it, and a final switch binds location and call rows for both paths. Avatars, pictures,
 * link cards and map snapshots load asynchronously, and each callback checks a tag on its target
 * view so a recycled row does not show another message's image. Long presses open option dialogs
 * whose choices go to static SendMessage actions, forwarding, collecting and resending, while the
 * voice bubbles share state so that only one plays at a time.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicAccountDetailActivity;
import com.zallevan.officehelper.activity.PublicWebActivity;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.calendar.NewTodoActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingListFragment;
import com.zallevan.officehelper.activity.message.ImageItem;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageForwardActivity;
import com.zallevan.officehelper.activity.message.MessageImagePagerActivity;
import com.zallevan.officehelper.activity.message.MessageViewLocationActivity;
import com.zallevan.officehelper.activity.message.MessageVoice;
import com.zallevan.officehelper.activity.message.TextContentActivity;
import com.zallevan.officehelper.activity.message.ViewMsgWebActivity;
import com.zallevan.officehelper.activity.message.VoiceListener;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.CrodinateConvert.OnConverted;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.message.MsgContentType;
import com.zallevan.officehelper.message.UrlMessageLoader;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.model.SelectLocation;
import com.zallevan.officehelper.model.UrlMessageResult;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.send.MeetingDetail;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.HyperLinkUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SendMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "JavascriptInterface" })
public class MessageAdapter extends BaseAdapter {
	private static final String LOG_TAG = "message.adapter";
	public static String userFromPhoto = "";
	private MapView mMapView;
	// Replaced in the constructor by the caller's list, which is kept by reference, so the
	// caller's later edits appear once notifyDataSetChanged is called.
	private List<Message> data = new ArrayList<Message>();
	private boolean isError = false;
	// Read during binding: when true, setName shows sender names and jumpUserDetial adds a
	// long-press to avatars, so set it before the list draws its rows.
	public boolean userRoom = false;
	private final Activity context;
	// Read once in the constructor, like mToken below; avatar paths, picture paths and the web-row
	// URLs are all appended to it.
	private String serverUrl;
	private ListView listView;
	private AsyncImageLoader imageLoader;
	private File file = null;
	private SmileyParser parser;
	private MapManage mMapManage;
	private int msgType = 10;
	private boolean isPa = false;
	private LayoutInflater mInflater;
	private Timer mTimer;
	private boolean isSave = false;
	private CollectDataUpdate collectDataUpdate;
	// Compared with each message's sender id: a match moves getItemViewType to the "to" layouts,
	// and jumpUserDetial treats that avatar as the user's own.
	private String loginUserId;
	private String mToken;

	private OnStartVoiceOrVideoChat mOnStartVoiceOrVideoChat;
	// The bubble that most recently started playing; playStart stops it when a different bubble
	// starts, and isStop stops it on request.
	private MessageVoice messageVoice;

	private PublicAccount account;
	// Voice bubbles widen from audioViewMinWidth until, at AUDIO_MESSAGE_MAX_DURATION seconds,
	// they span this fraction of the screen width.
	private final static float AUDIO_VIEW_PERCENT = 0.6f;
	private final static int AUDIO_MESSAGE_MAX_DURATION = 60;
	private int audioViewMinWidth;
	// The extra width a bubble can gain above audioViewMinWidth, not an absolute width;
	// getAudioMinWidth adds it to the minimum.
	private int audioViewMaxWidth;

	// One entry per message id, filled by initWavView, so that stopVoice can reach every bubble
	// that has been bound.
	private HashMap<String, MessageVoice> messageVoiceHashMap = new HashMap<String, MessageVoice>();
	// Each "from" type from 1 to 5 has its "to" twin exactly five higher, and getItemViewType
	// relies on this by adding 5 for the user's own messages: FROM_TEXT 1 becomes TO_TEXT 6,
	// FROM_LOCATION 5 becomes TO_LOCATION 10.
	public static final int VALUE_TIME_TIP = 0;
	public static final int VALUE_FROM_TEXT = 1;
	public static final int VALUE_FROM_IMAGE = 2;
	public static final int VALUE_FROM_AUDIO = 3;
	public static final int VALUE_FROM_WEBVIEW = 4;
	public static final int VALUE_FROM_LOCATION = 5;
	public static final int VALUE_TO_TEXT = 6;
	public static final int VALUE_TO_IMAGE = 7;
	public static final int VALUE_TO_AUDIO = 8;
	public static final int VALUE_TO_WEBVIEW = 9;
	public static final int VALUE_TO_LOCATION = 10;
	public static final int VALUE_FROM_TEXT_CALENDER_OR_MEETING = 11;
	public static final int VALUE_TO_TEXT_CALENDER_OR_MEETING = 12;
	public static final int VALUE_FROM_VIDEO_CHAT = 13;
	public static final int VALUE_TO_VIDEO_CHAT = 14;
	public static final int VALUE_FROM_VOICE_CHAT = 15;
	public static final int VALUE_TO_VOICE_CHAT = 16;

	// ListView keeps one recycle pool per type, so this has to exceed the largest type value, 16.
	public static final int TYPE_COUNT = 17;
	// Created from the hosting MessageActivity in the constructor; showMap asks it for snapshots,
	// and it reports each new one to onSnapLoad.
	private MessageActivity.MapSnap mapSnap;
	// Shared by findMeetingById and its callbacks: a new lookup replaces the reference, and each
	// callback dismisses the dialog it finds there.
	private ProgressDialog progressDialog;

	// Scales inline drawables down to half size on narrow screens
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source is a drawable resource id written in decimal; any other string throws
			// NumberFormatException here.
			int id = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(id);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			int dWidth;
			int dHeight;
			if (width > 900) {
				dWidth = d.getIntrinsicWidth();
				dHeight = d.getIntrinsicHeight();
			} else {
				dWidth = d.getIntrinsicWidth() / 2;
				dHeight = d.getIntrinsicHeight() / 2;
			}
			d.setBounds(0, 0, dWidth, dHeight);
			return d;
		}
	};

	// c must be a MessageActivity, because the map snapshot helper is built as that activity's
	// inner class; any other activity fails the cast below.
	public MessageAdapter(List<Message> d, Activity c, ListView listView,
			MapManage mMapManage, PublicAccount account, String currUserId) {

		context = c;
		loginUserId = currUserId;
		this.account = account;
		this.listView = listView;
		imageLoader = new AsyncImageLoader();
		parser = new SmileyParser(context);
		this.mMapManage = mMapManage;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		file = new File(FileUtil.getCacheFilePath() + "/image2/");

		mTimer = new Timer();
		collectDataUpdate = new CollectDataUpdate(context);

		data = d;
		mToken = PrefName.getToken();
		serverUrl = PrefName.getServerUrl();

		this.audioViewMinWidth = PlatformUtil.dip2px(60);
		// For example, if 60dp is 120px on a 1080px-wide screen, the range is 1080 × 0.6 − 120 =
		// 528px, so the widest bubble is 120 + 528 = 648px.
		this.audioViewMaxWidth = (int) ((PlatformUtil.getScreenWidth(c)
				* AUDIO_VIEW_PERCENT - audioViewMinWidth));

		mapSnap = (((MessageActivity) context)).new MapSnap();
		mapSnap.setOnSnapLoad(onSnapLoad);
	}

	public void setOnStartVoiceOrVideoChatCallback(OnStartVoiceOrVideoChat c) {
		mOnStartVoiceOrVideoChat = c;
	}

	/**
	 * 是否为群消息列表
	 */
	public void setIsRoom(boolean isRoom) {
		this.userRoom = isRoom;
	}

	/**
	 * 是否为PA的消息
	 */
	public boolean isPa() {
		return isPa;
	}

	public void setPa(boolean isPa) {
		this.isPa = isPa;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	// Positions serve as ids, so a message's id shifts whenever messages are inserted above it.
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message msg = data.get(position);
		View view = convertView;
		ViewHolderTime holderTime;
		ViewHolderFromText holderFromText;
		ViewHolderFromImg holderFromImg;
		ViewHolderFromAudio holderFromAudio;
		ViewHolderFromWeb holderFromWeb;
		ViewHolderToText holderToText;
		ViewHolderToImg holderToImg;
		ViewHolderToAudio holderToAudio;
		ViewHolderToWeb holderToWeb;
		ViewHolderFromChat holderFromChat = null;
		ViewHolderToChat holderToChat = null;
		ViewHolderFromLocation viewHolderFromLocation = null;
		ViewHolderToLocation viewHolderToLocation = null;
		ViewHolderTextViewMeeting viewHolderTextViewMeeting;
		ViewHolderTextViewMeetingFrom viewHolderTextViewMeetingFrom;
		// Computed once; the inflate choice, the tag casts and the final switch all depend on this
		// value matching the holder stored in the view.
		int type = getItemViewType(position);
		if (view == null) {
			switch (type) {
			case VALUE_TIME_TIP: {
				holderTime = new ViewHolderTime();
				view = mInflater.inflate(R.layout.message_item_time_tip, null);
				holderTime.tvTimeTip = (TextView) view
						.findViewById(R.id.message_item_tip);
				holderTime.tvTimeTip.setText(msg.getContent());
				view.setTag(holderTime);
				break;
			}
			case VALUE_FROM_TEXT: {
				holderFromText = new ViewHolderFromText();

				view = mInflater.inflate(R.layout.message_item_from_text, null);

				holderFromText.btnFromText = (TextView) view
						.findViewById(R.id.message_item_from_content);
				holderFromText.ivFromIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderFromText.tvFromName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderFromText.ivFromIcon = setPhotoImage(
						holderFromText.ivFromIcon, msg);

				holderFromText.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_from_layout);

				holderFromText.locationLayout = (LinearLayout) view
						.findViewById(R.id.message_item_from_location_ly);
				holderFromText.localiv = (ImageView) view
						.findViewById(R.id.message_item_from_location_image);
				holderFromText.localBar = (ProgressBar) view
						.findViewById(R.id.message_item_from_location_pb);
				holderFromText.localTvLy = (LinearLayout) view
						.findViewById(R.id.message_item_from_local_tv_ly);
				holderFromText.address = (TextView) view
						.findViewById(R.id.message_item_from_local_tv);

				holderFromText.urlLayout = (RelativeLayout) view
						.findViewById(R.id.url_msg_layout);

				// A new text row starts with its location block hidden and its text block shown;
				// checkShowFromUrlThumb may then swap the text bubble for a link card.
				holderFromText.locationLayout.setVisibility(View.GONE);
				holderFromText.tvLayout.setVisibility(View.VISIBLE);

				checkShowFromUrlThumb(holderFromText, msg);

				setText(holderFromText.btnFromText, msg, msg.getContent());
				jumpUserDetial(holderFromText.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				setName(holderFromText.tvFromName, msg.getSenderName());
				view.setTag(holderFromText);
				break;
			}
			case VALUE_FROM_IMAGE: {
				holderFromImg = new ViewHolderFromImg();
				view = mInflater.inflate(R.layout.message_item_from_photo, null);

				holderFromImg.ivFromIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderFromImg.ivFromImage = (ImageView) view
						.findViewById(R.id.message_item_from_image);
				holderFromImg.tvFromName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderFromImg.ivFromIcon = setPhotoImage(
						holderFromImg.ivFromIcon, msg);
				initPicView(holderFromImg.ivFromImage, msg);
				jumpUserDetial(holderFromImg.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				setName(holderFromImg.tvFromName, msg.getSenderName());
				view.setTag(holderFromImg);
				// A plain position tag, separate from the keyed tag that initPicView compares in
				// its image callback.
				holderFromImg.ivFromImage.setTag(position);
				break;
			}
			case VALUE_FROM_AUDIO: {
				holderFromAudio = new ViewHolderFromAudio();
				view = mInflater.inflate(R.layout.message_item_from_voice, null);

				holderFromAudio.ivFromIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderFromAudio.btnFromAudio = (ImageView) view
						.findViewById(R.id.message_item_from_voice);
				holderFromAudio.tvFromAudioTime = (TextView) view
						.findViewById(R.id.message_item_from_voice_time);
				holderFromAudio.tvFromName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				// The minimum width grows with the recording length; see getAudioMinWidth.
				holderFromAudio.btnFromAudio
						.setMinimumWidth(getAudioMinWidth(msg));
				holderFromAudio.ivFromIcon = setPhotoImage(
						holderFromAudio.ivFromIcon, msg);
				// The duration is shown in seconds followed by two apostrophes, so 12 is shown as
				// 12''.
				holderFromAudio.tvFromAudioTime.setText(msg.getCommenExt()
						.getWavDuration()
						+ "''");
				// false marks a received bubble; the sent-audio rows pass true.
				voicePaly(holderFromAudio.btnFromAudio,
						String.valueOf(msg.getId()), false, msg.getCommenExt()
								.getWavUrl(), msg);
				jumpUserDetial(holderFromAudio.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				setName(holderFromAudio.tvFromName, msg.getSenderName());

				view.setTag(holderFromAudio);

				break;
			}
			case VALUE_FROM_WEBVIEW: {
				holderFromWeb = new ViewHolderFromWeb();
				view = mInflater.inflate(R.layout.message_item_from_webview,
						null);

				holderFromWeb.fromWebView = (WebView) view
						.findViewById(R.id.message_item_from_web);
				holderFromWeb.fromError = (ImageView) view
						.findViewById(R.id.message_item_from_error);
				WebSettings settings = holderFromWeb.fromWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(false);
				settings.setDomStorageEnabled(true);
				final WebView webViewFrom = holderFromWeb.fromWebView;
				final ImageView imageFrom = holderFromWeb.fromError;
				holderFromWeb.fromWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);

						handler.cancel();

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						webViewFrom.setVisibility(View.GONE);
						imageFrom.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						SendMessage.getSelectItem();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent("action.show.collect");
						intent.putExtra("url", gethttp(url));
						intent.putExtra("ext.msg.id", msg.getId());
						intent.setClass(context, PublicWebActivity.class);
						context.startActivity(intent);
						return true;
					}

				});
				Util.print(gethttp(serverUrl) + msg.getContent());
				if (!isError) {	
					holderFromWeb.fromWebView.loadUrl(gethttp(serverUrl)
							+ msg.getContent() + "?token="
							+ mToken);
				}
				view.setTag(holderFromWeb);

				break;
			}
			case VALUE_FROM_LOCATION:
				// Only the child views are found here; the map, address, avatar and name are bound
				// in the final switch below.
				viewHolderFromLocation = new ViewHolderFromLocation();

				view = mInflater.inflate(R.layout.message_item_from_location,
						parent, false);
				viewHolderFromLocation.photoIv = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				viewHolderFromLocation.nameTv = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				viewHolderFromLocation.addrTv = (TextView) view
						.findViewById(R.id.addr_tv);
				viewHolderFromLocation.mapView = (ImageView) view
						.findViewById(R.id.mapIv);

				view.setTag(viewHolderFromLocation);
				break;
			case VALUE_TO_TEXT: {
				holderToText = new ViewHolderToText();
				view = mInflater.inflate(R.layout.message_item_to_text, null);

				holderToText.btnToText = (TextView) view
						.findViewById(R.id.message_item_to_content);
				holderToText.ivToIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderToText.tvToName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderToText.ivToIcon = setPhotoImage(holderToText.ivToIcon,
						msg);
				holderToText.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_iv);
				holderToText.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_tv_pb);
				holderToText.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_to_tv_ly);

				holderToText.localLy = (LinearLayout) view
						.findViewById(R.id.message_item_to_local_ly);
				holderToText.ivToLocal = (ImageView) view
						.findViewById(R.id.message_item_to_local_image);
				holderToText.pbTOLocal = (ProgressBar) view
						.findViewById(R.id.message_item_to_local_pb);
				holderToText.localTvLy = (LinearLayout) view
						.findViewById(R.id.message_item_to_local_tv_ly);
				holderToText.address = (TextView) view
						.findViewById(R.id.message_item_to_local_tv);

				holderToText.urlLayout = (RelativeLayout) view
						.findViewById(R.id.url_msg_layout);
				// Hides the location blocks so the row starts as a plain text bubble, which
				// checkShowToUrlThumb may then turn into a link card.
				holderToText.localTvLy.setVisibility(View.GONE);
				holderToText.localLy.setVisibility(View.GONE);
				holderToText.tvLayout.setVisibility(View.VISIBLE);

				checkShowToUrlThumb(holderToText, msg);

				setText(holderToText.btnToText, msg, msg.getContent());
				// Shows the spinner while sending and the failure icon after a failure;
				// sendFailMsg below lets a tap on that icon offer a resend.
				setMsgStatus(msg.getSendStatus(), holderToText.ivFail,
						holderToText.sentProgressBar);
				jumpUserDetial(holderToText.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				sendFailMsg(holderToText.ivFail, msg);
				view.setTag(holderToText);
				break;
			}
			case VALUE_TO_IMAGE: {
				holderToImg = new ViewHolderToImg();
				view = mInflater.inflate(R.layout.message_item_to_photo, null);

				holderToImg.ivToIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderToImg.ivToImage = (ImageView) view
						.findViewById(R.id.message_item_to_image);
				holderToImg.tvToName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderToImg.ivToIcon = setPhotoImage(holderToImg.ivToIcon, msg);
				holderToImg.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_image_iv);
				holderToImg.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_image_pb);
				setMsgStatus(msg.getSendStatus(), holderToImg.ivFail,
						holderToImg.sentProgressBar);
				initPicView(holderToImg.ivToImage, msg);
				jumpUserDetial(holderToImg.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				holderToImg.ivToImage.setTag(position);
				sendFailMsg(holderToImg.ivFail, msg);
				view.setTag(holderToImg);
				break;
			}
			case VALUE_TO_AUDIO: {
				holderToAudio = new ViewHolderToAudio();
				view = mInflater.inflate(R.layout.message_item_to_voice, null);

				holderToAudio.ivToIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderToAudio.btnToAudio = (ImageView) view
						.findViewById(R.id.message_item_to_voice);
				holderToAudio.tvToAudioTime = (TextView) view
						.findViewById(R.id.message_item_to_voice_time);
				holderToAudio.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_voice_iv);
				holderToAudio.tvToName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderToAudio.btnToAudio
						.setMinimumWidth(getAudioMinWidth(msg));

				jumpUserDetial(holderToAudio.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);

				holderToAudio.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_voice_pb);
				setMsgStatus(msg.getSendStatus(), holderToAudio.ivFail,
						holderToAudio.sentProgressBar);
				holderToAudio.ivToIcon = setPhotoImage(holderToAudio.ivToIcon,
						msg);
				holderToAudio.tvToAudioTime.setText(msg.getCommenExt()
						.getWavDuration()
						+ "''");
				voicePaly(holderToAudio.btnToAudio,
						String.valueOf(msg.getId()), true, msg.getCommenExt()
								.getWavUrl(), msg);

				sendFailMsg(holderToAudio.ivFail, msg);
				view.setTag(holderToAudio);
				break;
			}
			case VALUE_TO_WEBVIEW: {
				holderToWeb = new ViewHolderToWeb();
				view = mInflater.inflate(R.layout.message_item_to_webview, null);

				holderToWeb.toWebView = (WebView) view
						.findViewById(R.id.message_item_to_web);
				holderToWeb.toError = (ImageView) view
						.findViewById(R.id.message_item_to_error);
				WebSettings settingTo = holderToWeb.toWebView.getSettings();
				settingTo.setJavaScriptEnabled(true);
				settingTo.setSupportZoom(false);
				settingTo.setDomStorageEnabled(true);
				final WebView webView = holderToWeb.toWebView;
				final ImageView imageView = holderToWeb.toError;
				holderToWeb.toWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);

						handler.cancel();

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						webView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						SendMessage.getSelectItem();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent("action.show.collect");
						intent.putExtra("url", gethttp(url));
						intent.putExtra("ext.msg.id", msg.getId());
						intent.setClass(context, PublicWebActivity.class);
						context.startActivity(intent);
						return true;
					}

				});

				Util.print(gethttp(serverUrl) + msg.getContent());
				if (!isError) {
					holderToWeb.toWebView.loadUrl(gethttp(serverUrl)
							+ msg.getContent() + "?token="
							+ mToken);
				}
				view.setTag(holderToWeb);
				break;
			}
			case VALUE_TO_LOCATION:
				viewHolderToLocation = new ViewHolderToLocation();
				view = mInflater.inflate(R.layout.message_item_to_location,
						parent, false);
				viewHolderToLocation.photoIv = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				viewHolderToLocation.nameTv = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				viewHolderToLocation.addrTv = (TextView) view
						.findViewById(R.id.addr_tv);
				viewHolderToLocation.mapView = (ImageView) view
						.findViewById(R.id.mapIv);
				viewHolderToLocation.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_iv);
				viewHolderToLocation.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_tv_pb);

				view.setTag(viewHolderToLocation);
				break;

			case VALUE_FROM_TEXT_CALENDER_OR_MEETING:
				// The content holds fields separated by ",,": field 0 holds the title after a
				// seven-character prefix, field 1 the location, field 2 a numeric time and field 4
				// the meeting id. For "ABCDEFGReview,,Room 3,,0,,x,,42" the theme shows Review,
				// the location shows Room 3, and a tap looks up meeting 42.
				viewHolderTextViewMeetingFrom = new ViewHolderTextViewMeetingFrom();
				view = mInflater
						.inflate(R.layout.message_meeting_from_view, null);
				viewHolderTextViewMeetingFrom.themeTv = (TextView) view
						.findViewById(R.id.theme_tv);
				viewHolderTextViewMeetingFrom.timeTv = (TextView) view
						.findViewById(R.id.time_tv);
				viewHolderTextViewMeetingFrom.contextTv = (TextView) view
						.findViewById(R.id.location_tv);

				viewHolderTextViewMeetingFrom.nameTv = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				viewHolderTextViewMeetingFrom.userImage = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				viewHolderTextViewMeetingFrom.lay = (LinearLayout) view
						.findViewById(R.id.lay_1111);
				viewHolderTextViewMeetingFrom.image = (ImageView) view
						.findViewById(R.id.iv_bt_22);
				viewHolderTextViewMeetingFrom.image
						.setBackgroundResource(R.drawable.msg_meeting_image);

				viewHolderTextViewMeetingFrom.userImage = setPhotoImage(
						viewHolderTextViewMeetingFrom.userImage, msg);
				setName(viewHolderTextViewMeetingFrom.nameTv,
						msg.getSenderName());

				jumpUserDetial(viewHolderTextViewMeetingFrom.userImage,
						msg.getSenderId(), msg.getSenderName(), account);
				// Field 0 must hold at least seven characters and the split must yield at least
				// two fields, or the lines below throw; the recycled path wraps the same steps in
				// a try.
				final String[] str = getContentInfo(msg.getContent());

				viewHolderTextViewMeetingFrom.themeTv
						.setText(context
								.getString(R.string.message_meeting_title_name)
								+ str[0].substring(7, str[0].length()));
				viewHolderTextViewMeetingFrom.contextTv
						.setText(context
								.getString(R.string.message_meeting_title_location)
								+ str[1]);
				// A time that does not parse as a long leaves only the time label.
				try {
					viewHolderTextViewMeetingFrom.timeTv
							.setText(context
									.getString(R.string.message_meeting_title_time)
									+ TimeUtil.getDateWeekTime(
											Long.parseLong(str[2])));
				} catch (Exception e) {
					viewHolderTextViewMeetingFrom.timeTv
							.setText(context
									.getString(R.string.message_meeting_title_time));

				}

				viewHolderTextViewMeetingFrom.lay
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Field 4 is read only on the tap, so content with fewer than five
								// fields fails at that moment rather than while binding.
								findMeetingById(str[4]);
							}
						});
				view.setTag(viewHolderTextViewMeetingFrom);
				break;

			case VALUE_TO_TEXT_CALENDER_OR_MEETING:

				viewHolderTextViewMeeting = new ViewHolderTextViewMeeting();
				view = mInflater.inflate(R.layout.message_meeting_to_view, null);
				viewHolderTextViewMeeting.themeTv = (TextView) view
						.findViewById(R.id.theme_tv);
				viewHolderTextViewMeeting.timeTv = (TextView) view
						.findViewById(R.id.time_tv);
				viewHolderTextViewMeeting.contextTv = (TextView) view
						.findViewById(R.id.location_tv);

				viewHolderTextViewMeeting.nameTv = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				viewHolderTextViewMeeting.userImage = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				viewHolderTextViewMeeting.lay = (LinearLayout) view
						.findViewById(R.id.lay_2222);
				viewHolderTextViewMeeting.image = (ImageView) view
						.findViewById(R.id.iv_button);
				viewHolderTextViewMeeting.image
						.setBackgroundResource(R.drawable.msg_meeting_image);
				viewHolderTextViewMeeting.userImage = setPhotoImage(
						viewHolderTextViewMeeting.userImage, msg);
				jumpUserDetial(viewHolderTextViewMeeting.userImage,
						msg.getSenderId(), msg.getSenderName(), account);
				final String[] str1 = getContentInfo(msg.getContent());

				viewHolderTextViewMeeting.themeTv
						.setText(context
								.getString(R.string.message_meeting_title_name)
								+ str1[0].substring(7, str1[0].length()));
				viewHolderTextViewMeeting.contextTv
						.setText(context
								.getString(R.string.message_meeting_title_location)
								+ str1[1]);
				try {
					viewHolderTextViewMeeting.timeTv
							.setText(context
									.getString(R.string.message_meeting_title_time)
									+ TimeUtil.getDateWeekTime(
											Long.parseLong(str1[2])));
				} catch (Exception e) {
					viewHolderTextViewMeeting.timeTv
							.setText(""
									+ context
											.getString(R.string.message_meeting_title_time));
				}

				// The name is filled only when the sender is someone other than the current user.
				if (!PrefName.getCurrUserId().equals(msg.getSenderId())) {
					viewHolderTextViewMeeting.nameTv
							.setText(msg.getSenderName());
				}
				viewHolderTextViewMeeting.lay
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								findMeetingById(str1[4]);
							}
						});

				view.setTag(viewHolderTextViewMeeting);
				break;
			case VALUE_FROM_VIDEO_CHAT:
				// As with the location rows, text, listeners and name are bound in the final
				// switch.
				holderFromChat = new ViewHolderFromChat();
				view = mInflater
						.inflate(R.layout.message_item_from_video_chat, null);
				holderFromChat.btnFromText = (TextView) view
						.findViewById(R.id.message_item_from_content);
				holderFromChat.ivFromIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderFromChat.tvFromName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderFromChat.ivFromIcon = setPhotoImage(
						holderFromChat.ivFromIcon, msg);
				holderFromChat.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_from_layout);
				view.setTag(holderFromChat);

				break;

			case VALUE_TO_VIDEO_CHAT:
				holderToChat = new ViewHolderToChat();
				view = mInflater
						.inflate(R.layout.message_item_to_video_chat, null);

				holderToChat.btnToText = (TextView) view
						.findViewById(R.id.message_item_to_content);
				holderToChat.ivToIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderToChat.tvToName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderToChat.ivToIcon = setPhotoImage(holderToChat.ivToIcon,
						msg);
				holderToChat.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_iv);
				holderToChat.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_tv_pb);
				holderToChat.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_to_tv_ly);
				view.setTag(holderToChat);

				break;

			case VALUE_FROM_VOICE_CHAT:
				holderFromChat = new ViewHolderFromChat();
				view = mInflater
						.inflate(R.layout.message_item_from_voice_chat, null);
				holderFromChat.btnFromText = (TextView) view
						.findViewById(R.id.message_item_from_content);
				holderFromChat.ivFromIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderFromChat.tvFromName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderFromChat.ivFromIcon = setPhotoImage(
						holderFromChat.ivFromIcon, msg);
				holderFromChat.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_from_layout);
				view.setTag(holderFromChat);
				break;

			case VALUE_TO_VOICE_CHAT:
				holderToChat = new ViewHolderToChat();
				view = mInflater
						.inflate(R.layout.message_item_to_voice_chat, null);
				holderToChat.btnToText = (TextView) view
						.findViewById(R.id.message_item_to_content);
				holderToChat.ivToIcon = (ImageView) view
						.findViewById(R.id.message_avatar_iv);
				holderToChat.tvToName = (TextView) view
						.findViewById(R.id.message_avatar_tv);
				holderToChat.ivToIcon = setPhotoImage(holderToChat.ivToIcon,
						msg);
				holderToChat.ivFail = (ImageView) view
						.findViewById(R.id.message_item_to_iv);
				holderToChat.sentProgressBar = (ProgressBar) view
						.findViewById(R.id.message_item_to_tv_pb);
				holderToChat.tvLayout = (LinearLayout) view
						.findViewById(R.id.message_item_to_tv_ly);
				view.setTag(holderToChat);
				break;

			default:
				break;
			}
		} else {
			// Recycled rows: the holder comes from the tag and only message-specific data is
			// rebound.
			switch (type) {
			case VALUE_TIME_TIP:
				holderTime = (ViewHolderTime) view.getTag();
				holderTime.tvTimeTip.setText(msg.getContent());
				break;
			case VALUE_FROM_TEXT: {
				holderFromText = (ViewHolderFromText) view.getTag();
				holderFromText.ivFromIcon = setPhotoImage(
						holderFromText.ivFromIcon, msg);
				jumpUserDetial(holderFromText.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				checkShowFromUrlThumb(holderFromText, msg);
				setName(holderFromText.tvFromName, msg.getSenderName());
				// Restores the visibility that was set at creation and rebinds the text bubble.
				if (msg.getContent() != null) {
					holderFromText.locationLayout.setVisibility(View.GONE);
					holderFromText.tvLayout.setVisibility(View.VISIBLE);
					setText(holderFromText.btnFromText, msg, msg.getContent());

				}
				break;
			}
			case VALUE_FROM_IMAGE:
				holderFromImg = (ViewHolderFromImg) view.getTag();
				holderFromImg.ivFromIcon = setPhotoImage(
						holderFromImg.ivFromIcon, msg);
				initPicView(holderFromImg.ivFromImage, msg);
				jumpUserDetial(holderFromImg.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				setName(holderFromImg.tvFromName, msg.getSenderName());
				break;
			case VALUE_FROM_AUDIO: {
				holderFromAudio = (ViewHolderFromAudio) view.getTag();
				holderFromAudio.ivFromIcon = setPhotoImage(
						holderFromAudio.ivFromIcon, msg);
				holderFromAudio.btnFromAudio
						.setMinimumWidth(getAudioMinWidth(msg));
				holderFromAudio.tvFromAudioTime.setText(msg.getCommenExt()
						.getWavDuration()
						+ "''");
				voicePaly(holderFromAudio.btnFromAudio,
						String.valueOf(msg.getId()), false, msg.getCommenExt()
								.getWavUrl(), msg);
				jumpUserDetial(holderFromAudio.ivFromIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				setName(holderFromAudio.tvFromName, msg.getSenderName());
				break;
			}
			case VALUE_FROM_WEBVIEW:
				holderFromWeb = (ViewHolderFromWeb) view.getTag();

				holderFromWeb.fromWebView = (WebView) view
						.findViewById(R.id.message_item_from_web);
				WebSettings settings = holderFromWeb.fromWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(false);
				settings.setDomStorageEnabled(true);
				final WebView webViewFrom = holderFromWeb.fromWebView;
				final ImageView imageFrom = holderFromWeb.fromError;
				holderFromWeb.fromWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);

						handler.cancel();

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						webViewFrom.setVisibility(View.GONE);
						imageFrom.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						SendMessage.getSelectItem();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent("action.show.collect");
						intent.putExtra("url", gethttp(url));
						intent.putExtra("ext.msg.id", msg.getId());
						intent.setClass(context, PublicWebActivity.class);
						context.startActivity(intent);
						return true;
					}

				});
				holderFromWeb.fromWebView.loadUrl(gethttp(serverUrl)
						+ msg.getContent() + "?token="
						+ mToken);
				break;
			case VALUE_FROM_LOCATION:
				// Only the holder is fetched here; binding happens in the final switch.
				viewHolderFromLocation = (ViewHolderFromLocation) view.getTag();
				break;
			case VALUE_TO_TEXT: {
				holderToText = (ViewHolderToText) view.getTag();
				holderToText.ivToIcon = setPhotoImage(holderToText.ivToIcon,
						msg);
				setMsgStatus(msg.getSendStatus(), holderToText.ivFail,
						holderToText.sentProgressBar);
				checkShowToUrlThumb(holderToText, msg);
				if (msg.getContent() != null) {

					holderToText.localLy.setVisibility(View.GONE);
					holderToText.tvLayout.setVisibility(View.VISIBLE);
					setText(holderToText.btnToText, msg, msg.getContent());
				}
				jumpUserDetial(holderToText.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				sendFailMsg(holderToText.ivFail, msg);
				break;
			}
			case VALUE_TO_IMAGE:
				holderToImg = (ViewHolderToImg) view.getTag();
				holderToImg.ivToIcon = setPhotoImage(holderToImg.ivToIcon, msg);
				initPicView(holderToImg.ivToImage, msg);
				setMsgStatus(msg.getSendStatus(), holderToImg.ivFail,
						holderToImg.sentProgressBar);
				jumpUserDetial(holderToImg.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);
				sendFailMsg(holderToImg.ivFail, msg);
				break;
			case VALUE_TO_AUDIO:
				holderToAudio = (ViewHolderToAudio) view.getTag();
				holderToAudio.ivToIcon = setPhotoImage(holderToAudio.ivToIcon,
						msg);
				holderToAudio.tvToAudioTime.setText(msg.getCommenExt()
						.getWavDuration()
						+ "''");
				holderToAudio.btnToAudio
						.setMinimumWidth(getAudioMinWidth(msg));
				voicePaly(holderToAudio.btnToAudio,
						String.valueOf(msg.getId()), true, msg.getCommenExt()
								.getWavUrl(), msg);
				setMsgStatus(msg.getSendStatus(), holderToAudio.ivFail,
						holderToAudio.sentProgressBar);
				jumpUserDetial(holderToAudio.ivToIcon, msg.getSenderId(),
						msg.getSenderName(), account);

				sendFailMsg(holderToAudio.ivFail, msg);
				break;

			case VALUE_TO_WEBVIEW:
				holderToWeb = (ViewHolderToWeb) view.getTag();
				WebSettings settingTo = holderToWeb.toWebView.getSettings();
				settingTo.setJavaScriptEnabled(true);
				settingTo.setSupportZoom(false);
				settingTo.setDomStorageEnabled(true);
				final WebView webView = holderToWeb.toWebView;
				final ImageView imageView = holderToWeb.toError;
				holderToWeb.toWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);

						handler.cancel();

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						webView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						SendMessage.getSelectItem();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent("action.show.collect");
						intent.putExtra("url", gethttp(url));
						intent.putExtra("ext.msg.id", msg.getId());
						intent.setClass(context, PublicWebActivity.class);
						context.startActivity(intent);
						return true;
					}

				});
				Util.print(gethttp(serverUrl) + msg.getContent());
				holderToWeb.toWebView.loadUrl(gethttp(serverUrl)
						+ msg.getContent() + "?token="
						+ mToken);
				break;
			case VALUE_TO_LOCATION:
				viewHolderToLocation = (ViewHolderToLocation) view.getTag();
				break;

			case VALUE_FROM_TEXT_CALENDER_OR_MEETING:
				// Any failure while parsing the content is caught and printed, which leaves this
				// row partly bound rather than stopping the whole list.
				try {

					viewHolderTextViewMeetingFrom = (ViewHolderTextViewMeetingFrom) view
							.getTag();
					viewHolderTextViewMeetingFrom.image
							.setBackgroundResource(R.drawable.msg_meeting_image);
					viewHolderTextViewMeetingFrom.userImage = setPhotoImage(
							viewHolderTextViewMeetingFrom.userImage, msg);
					setName(viewHolderTextViewMeetingFrom.nameTv,
							msg.getSenderName());
					final String[] str = getContentInfo(msg.getContent());

					viewHolderTextViewMeetingFrom.themeTv.setText(context
							.getString(R.string.message_meeting_title_name)
							+ str[0].substring(7, str[0].length()));
					viewHolderTextViewMeetingFrom.contextTv.setText(context
							.getString(R.string.message_meeting_title_location)
							+ str[1]);

					try {
						viewHolderTextViewMeetingFrom.timeTv
								.setText(context
										.getString(R.string.message_meeting_title_time)
										+ TimeUtil.getDateWeekTime(
												Long.parseLong(str[2])));
					} catch (Exception e) {
						viewHolderTextViewMeetingFrom.timeTv
								.setText(context
										.getString(R.string.message_meeting_title_time));
					}
					jumpUserDetial(viewHolderTextViewMeetingFrom.userImage,
							msg.getSenderId(), msg.getSenderName(), account);
					viewHolderTextViewMeetingFrom.lay
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									findMeetingById(str[4]);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case VALUE_TO_TEXT_CALENDER_OR_MEETING:
				try {
					viewHolderTextViewMeeting = (ViewHolderTextViewMeeting) view
							.getTag();
					// Looks up the icon view afresh and sets its background again.
					viewHolderTextViewMeeting.image = (ImageView) view
							.findViewById(R.id.iv_button);
					viewHolderTextViewMeeting.image
							.setBackgroundResource(R.drawable.msg_meeting_image);
					viewHolderTextViewMeeting.userImage = setPhotoImage(
							viewHolderTextViewMeeting.userImage, msg);

					if (!PrefName.getCurrUserId().equals(msg.getSenderId())) {
						viewHolderTextViewMeeting.nameTv.setText(msg
								.getSenderName());
					}

					final String[] str = getContentInfo(msg.getContent());

					viewHolderTextViewMeeting.themeTv.setText(context
							.getString(R.string.message_meeting_title_name)
							+ str[0].substring(7, str[0].length()));
					viewHolderTextViewMeeting.contextTv.setText(context
							.getString(R.string.message_meeting_title_location)
							+ str[1]);
					try {
						viewHolderTextViewMeeting.timeTv
								.setText(context
										.getString(R.string.message_meeting_title_time)
										+ TimeUtil.getDateWeekTime(
												Long.parseLong(str[2])));
					} catch (Exception e) {
						viewHolderTextViewMeeting.timeTv
								.setText(context
										.getString(R.string.message_meeting_title_time));
					}

					jumpUserDetial(viewHolderTextViewMeeting.userImage,
							msg.getSenderId(), msg.getSenderName(), account);
					if (!PrefName.getCurrUserId().equals(msg.getSenderId())) {
						viewHolderTextViewMeeting.nameTv.setText(msg
								.getSenderName());
					}
					viewHolderTextViewMeeting.lay
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									findMeetingById(str[4]);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case VALUE_FROM_VIDEO_CHAT:
			case VALUE_FROM_VOICE_CHAT:
				holderFromChat = (ViewHolderFromChat) view.getTag();
				break;

			case VALUE_TO_VIDEO_CHAT:
			case VALUE_TO_VOICE_CHAT:
				holderToChat = (ViewHolderToChat) view.getTag();
				break;
			default:
				break;

			}
		}
		// Runs for new and recycled rows alike, using the holders assigned above for these six
		// types.
		switch (type) {
		case VALUE_FROM_LOCATION:
			setPhotoImage(viewHolderFromLocation.photoIv, msg);
			// Content that does not decode leaves the map image and the address text as they were.
			SelectLocation fromLocation = decodeLocationMsg(msg.getContent());
			if (fromLocation != null) {
				showMap(viewHolderFromLocation.mapView, fromLocation, msg);
				viewHolderFromLocation.addrTv.setText(fromLocation.getAddr());
			}
			jumpUserDetial(viewHolderFromLocation.photoIv, msg.getSenderId(),
					msg.getSenderName(), account);
			setName(viewHolderFromLocation.nameTv, msg.getSenderName());
			break;
		case VALUE_TO_LOCATION:
			setPhotoImage(viewHolderToLocation.photoIv, msg);
			setMsgStatus(msg.getSendStatus(), viewHolderToLocation.ivFail,
					viewHolderToLocation.sentProgressBar);
			SelectLocation toLocation = decodeLocationMsg(msg.getContent());
			if (toLocation != null) {
				showMap(viewHolderToLocation.mapView, toLocation, msg);
				viewHolderToLocation.addrTv.setText(toLocation.getAddr());
			}
			jumpUserDetial(viewHolderToLocation.photoIv, msg.getSenderId(),
					msg.getSenderName(), account);
			setName(viewHolderToLocation.nameTv, msg.getSenderName());
			break;
		case VALUE_FROM_VIDEO_CHAT:
		case VALUE_FROM_VOICE_CHAT:
			holderFromChat.tvLayout.setVisibility(View.VISIBLE);
			// setChat shows the label from the content and makes a tap start or restart the call.
			setChat(holderFromChat.btnFromText, msg, msg.getContent());

			jumpUserDetial(holderFromChat.ivFromIcon, msg.getSenderId(),
					msg.getSenderName(), account);
			setName(holderFromChat.tvFromName, msg.getSenderName());
			break;

		case VALUE_TO_VIDEO_CHAT:
		case VALUE_TO_VOICE_CHAT:
			holderToChat.tvLayout.setVisibility(View.VISIBLE);
			setChat(holderToChat.btnToText, msg, msg.getContent());
			setMsgStatus(msg.getSendStatus(), holderToChat.ivFail,
					holderToChat.sentProgressBar);
			jumpUserDetial(holderToChat.ivToIcon, msg.getSenderId(),
					msg.getSenderName(), account);
			sendFailMsg(holderToChat.ivFail, msg);
			break;
		default:
			break;
		}
		return view;
	}

	private void checkShowFromUrlThumb(ViewHolderFromText holderFromText,
			final Message msg) {
		checkShowUrlThumb(holderFromText.btnFromText,
				holderFromText.urlLayout, msg);

	}

	private void checkShowToUrlThumb(ViewHolderToText holderToText,
			final Message msg) {
		checkShowUrlThumb(holderToText.btnToText, holderToText.urlLayout, msg);

	}

	// Looks up one meeting by id and opens its detail screen. A modal spinner is shown first, the
	// request is posted, and each of the three callbacks dismisses the spinner before doing
	// anything else. On success only the first returned meeting is used, and the detail screen
	// opens only if the current user is listed among its members.
	private void findMeetingById(String str) {
		RequestResult resultMeeting = new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.MEETINGBYID;
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				progressDialog.dismiss();
				MyMeetingResult meetingResult = (MyMeetingResult) object;
				// An empty result closes the spinner and does nothing more.
				if (meetingResult.getMeetings().isEmpty()) {
					return;
				}
				Meeting meeting = meetingResult.getMeetings().get(0);
				meeting = MeetingListFragment.updateDevicesAndInviters(meeting);
				// Members are separated by ";". With "a;b;c" and current user b, the loop breaks
				// at index 1; with user d it reaches index 2, shows the toast and returns. An
				// empty member string splits to one empty entry, so it also ends in the toast.
				String[] array = meeting.getMembers().split(";");
				for (int i = 0; i < array.length; i++) {
					if (PrefName.getCurrUserId().equals(array[i])) {
						break;
					} else {
						if (i == array.length - 1) {
							Util.sendToast("您不是参会人，无法查看会议详情。");
							return;
						}
					}
				}
				try {
					// The meeting is written to JSON with Jackson and parsed again with org.json,
					// and that text is passed as meetinginfojson; if either step fails the error
					// is only printed and no screen opens.
					ObjectMapper om = new ObjectMapper();
					StringWriter resultString = new StringWriter();
					om.writeValue(resultString, meeting);
					JSONObject json = new JSONObject(resultString.toString());
					Intent intent = new Intent();
					intent.putExtra("meetinginfojson", json.toString());
					intent.putExtra("meetingState", meeting.getStatus());
					intent.setClass(context, MeetingDetialActivity.class);
					context.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(CharSequence failure) {
				super.onFailure(failure);
				progressDialog.dismiss();
				Util.sendToast(context, "加载失败");
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
				progressDialog.dismiss();
				Util.sendToast(context, "加载失败");
			}
		};
		MeetingDetail detail = new MeetingDetail();
		detail.setMeetingId(str);
		detail.setToken(PrefName.getToken());

		// The dialog cannot be cancelled with Back, so only the callbacks close it.
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载会议信息...");
		progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		// 调用接口
		progressDialog.show();
		// The base URL is read from the "serverURL" preference on every call, with a fixed
		// fallback, and not from the serverUrl field.
		HttpProtocolService.sendProtocol(
				MyApplication.getPref().getString(
						"serverURL",
						"https://server.example")
						+ "/helper/meeting/getMeetingDetailByMeetingId", detail,
				"POST", ProtocolType.MEETINGBYID, resultMeeting);
	}

	private boolean needShowThumb(String content) {
		String s = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr|gov|org|edu|mil|int)[^\u4e00-\u9fa5\\s]*";
		Pattern pattern = Pattern.compile(s);
		Matcher matcher = pattern.matcher(content.trim());
		return matcher.matches();
	}

	// Turns a text bubble into a link card when the text is a bare link. The card is tagged with
	// the message id before loading, so the later callback can tell whether the row still shows
	// that message; a result that is already available, or null, is drawn at once.
	private void checkShowUrlThumb(final TextView msgTv,
			final RelativeLayout thumbLayout, final Message msg) {
		if (msg == null || StringUtil.isBlank(msg.getContent())) {
			return;
		}
		thumbLayout.setTag(msg.getId());
		if (!needShowThumb(msg.getContent())) {
			hideUrlInfo(msgTv, thumbLayout);
			return;
		}

		// loadUrlInfo returns whatever result is available right away, possibly null, and reports
		// a fetched result later through onGet.
		UrlMessageResult result = UrlMessageLoader.loadUrlInfo(msg,
				new UrlMessageLoader.OnGetUrlInfo() {

					@Override
					public void onGet(UrlMessageResult result) {
						try {
							// Skip results for a recycled row
							if (!msg.getId().equals(thumbLayout.getTag())) {
								return;
							}
						} catch (Exception e) {
						}
						showUrlInfo(result, msgTv, thumbLayout, msg);
					}
				});

		showUrlInfo(result, msgTv, thumbLayout, msg);
	}

	// Splits on the two-character separator ",,". "a,,b" gives [a, b], and Java's split drops
	// trailing empty fields, so "a,,b,," gives the same two entries.
	private String[] getContentInfo(String content) {
		
		return content.split(",,");
	}

	private void hideUrlInfo(TextView msgTv, RelativeLayout thumbLayout) {
		msgTv.setVisibility(View.VISIBLE);
		thumbLayout.setVisibility(View.GONE);
	}

	// Hides the text bubble and fills the link card: a tap opens the content as a web address, and
	// a long press offers delete or resend. With a null result the card shows the default title,
	// the raw content and the default image; otherwise a blank title or description falls back the
	// same way.
	private void showUrlInfo(UrlMessageResult result, final TextView msgTv,
			final RelativeLayout thumbLayout, final Message msg) {

		msgTv.setVisibility(View.GONE);
		thumbLayout.setVisibility(View.VISIBLE);
		thumbLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.openWeb(context, msg.getContent());

			}
		});
		thumbLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				popupVoice(msg);
				return true;
			}
		});
		final TextView titleTv = (TextView) thumbLayout
				.findViewById(R.id.url_title_tv);
		final TextView desTv = (TextView) thumbLayout
				.findViewById(R.id.url_message_tv);
		final ImageView imageIv = (ImageView) thumbLayout
				.findViewById(R.id.url_image_iv);

		if (result == null) {
			titleTv.setText(context
					.getString(R.string.url_msg_default_title));
			desTv.setText(msg.getContent());
			imageIv.setImageDrawable(context.getResources().getDrawable(
					R.drawable.url_msg_default));
		} else {
			titleTv.setText(StringUtil.isBlank(result.getTitle()) ? context
					.getString(R.string.url_msg_default_title) : result
					.getTitle());
			desTv.setText(StringUtil.isBlank(result.getDes()) ? msg
					.getContent() : result.getDes());

			// A separate loader is made for each card; its callback draws only while the card
			// still carries this message id, and a null bitmap gives the default image.
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			Bitmap bitmap = imageLoader.loadDrawable(result.getImg(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (!msg.getId().equals(thumbLayout.getTag())) {
								return;
							}
							if (bitmap != null) {
								imageIv.setImageBitmap(bitmap);
							} else {
								imageIv.setImageDrawable(context
										.getResources().getDrawable(
												R.drawable.url_msg_default));
							}
						}
					});
			if (bitmap != null) {
				imageIv.setImageBitmap(bitmap);
			} else {
				imageIv.setImageDrawable(context.getResources().getDrawable(
						R.drawable.url_msg_default));
			}
		}
	}

	// Shows a map snapshot for a location row. The view is tagged with the message id, the stored
	// coordinates are passed to CrodinateConvert, and the callback, if the tag still matches,
	// draws the snapshot for the converted point and enables the tap and long-press actions.
	private void showMap(final ImageView mapView,
			final SelectLocation selectLocation, final Message msg) {
		final Drawable drawable = mapView.getDrawable();
		// The placeholder is set only when the view is empty or showed another message, so
		// rebinding the same message after onSnapLoad keeps its current snapshot instead of
		// flashing the placeholder.
		if (drawable == null || !msg.getId().equals(mapView.getTag())) {
			mapView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.bnt_map));
		}
		mapView.setTag(msg.getId());

		if (selectLocation != null) {
			// Taps are off until the conversion reports, because the location viewer is opened
			// with the converted coordinates.
			mapView.setOnClickListener(null);
			OnConverted onConverted = new OnConverted() {

				@Override
				public void onConverted(final double lat, final double lng,
						String latlng) {
					if (!msg.getId().equals(mapView.getTag())) {
						return;
					}
					// A null bitmap shows the placeholder; when a snapshot arrives, onSnapLoad
					// rebinds the list and this lookup runs again.
					Bitmap bitmap = mapSnap
							.getMapSnapImage(new SelectLocation(lat, lng, ""));
					if (bitmap != null) {
						mapView.setImageBitmap(bitmap);
					} else {
						mapView.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.bnt_map));
					}

					mapView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							MessageViewLocationActivity
									.start(context, new SelectLocation(lat, lng,
											selectLocation.getAddr()));
						}
					});

					mapView.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							popupVoice(msg);
							return true;
						}
					});
				}
			};

			CrodinateConvert.convert(selectLocation.getLat(),
					selectLocation.getLng(), onConverted);
		}
	}

	// Reads "…]address(lat,lng)": the address is between the first "]" and the last "(", and the
	// coordinates are between the last "(" and the last ")". For "[loc]Main St(30.5,114.3)" the
	// address is "Main St", lat 30.5 and lng 114.3. Any parse failure returns null.
	private SelectLocation decodeLocationMsg(String content) {

		SelectLocation location = null;
		try {
			String addr = content.substring(content.indexOf("]") + 1,
					content.lastIndexOf("("));
			String[] ss = content
					.substring(content.lastIndexOf("(") + 1,
							content.lastIndexOf(")")).split(",");
			double lat = Double.parseDouble(ss[0]);
			double lng = Double.parseDouble(ss[1]);
			Util.print("address is: " + addr + "...lat=" + lat + "...lng="
					+ lng);
			location = new SelectLocation(lat, lng, addr);
		} catch (Exception e) {
		}
		return location;
	}

	// The duration is clamped to 1–60 seconds, and the width grows with its square root: width =
	// min + range × √d / √60. With min 120px and range 528px, 15s gives 120 + 528 × 0.5 = 384px,
	// 60s gives 648px, and 0s is clamped to 1s and gives about 188px.
	private int getAudioMinWidth(Message msg) {
		int during = msg.getCommenExt().getWavDuration();
		during = Math.min(AUDIO_MESSAGE_MAX_DURATION, Math.max(1, during));

		int width = (int) (audioViewMinWidth + audioViewMaxWidth
				/ Math.pow(AUDIO_MESSAGE_MAX_DURATION, 0.5) * Math.pow(during,
				0.5));
		Util.print(LOG_TAG, "audio view width = " + width);
		return width;
	}

	// Checks run in order: a null message or a "group_system" sender gives a time tip; no
	// extension gives text; then location; then text when the extension has content and neither a
	// sound nor a picture; then picture before sound. An extension with none of these stays a time
	// tip. Non-tip types gain 5 for the user's own messages, and text types then become meeting or
	// call types from the content.
	@Override
	public int getItemViewType(int position) {

		Message msg = data.get(position);
		int type = VALUE_TIME_TIP;
		if (msg == null) {
			type = VALUE_TIME_TIP;
		} else if ("group_system".equals(msg
				.getSenderId())) {
			type = VALUE_TIME_TIP;
		} else if (msg.getCommenExt() == null) {
			type = VALUE_FROM_TEXT;
		} else if (msg.isLocationMsg()) {
			type = VALUE_FROM_LOCATION;
		} else if (StringUtil.isNotBlank(msg.getCommenExt().getContent())
				&& StringUtil.isBlank(msg.getCommenExt().getWavUrl())
				&& StringUtil.isBlank(msg.getCommenExt().getPicUrl())) {
			type = VALUE_FROM_TEXT;
		} else if (StringUtil.isNotBlank(msg.getCommenExt().getPicUrl())) {
			type = VALUE_FROM_IMAGE;
		} else if (StringUtil.isNotBlank(msg.getCommenExt().getWavUrl())) {
			type = VALUE_FROM_AUDIO;
		}
		// Messages sent by the current user use the matching "to" layouts
		if (type != VALUE_TIME_TIP) {
			// A sent picture, for example, moves from FROM_IMAGE 2 to TO_IMAGE 7.
			if (loginUserId.equals(msg.getSenderId())) {
				type = type + 5;
			}
		}
		if(type==VALUE_FROM_TEXT){
			 // An app-link message whose content contains ",," becomes a meeting row; otherwise a
			 // content prefix can make it a video or voice call row.
			 if (msg.getContentType()!=null&&msg.getContentType().equals(MsgContentType.APP_LINK)&&msg.getContent().contains(",,")) {
				
				type = VALUE_FROM_TEXT_CALENDER_OR_MEETING;
			}else if(StringUtil.isNotBlank(msg.getContent())){
				if(msg.getContent().startsWith("(视频聊天)")){
					type = VALUE_FROM_VIDEO_CHAT;
				}else if(msg.getContent().startsWith("(语音聊天)")){
					type = VALUE_FROM_VOICE_CHAT;
				}
			}
		}
		
		if(type==VALUE_TO_TEXT){
			if(msg.getContentType()!=null&&msg.getContentType().equals(MsgContentType.APP_LINK)&&msg.getContent().contains(",,")){
				type = VALUE_TO_TEXT_CALENDER_OR_MEETING;
			}else if(StringUtil.isNotBlank(msg.getContent())){
				if(msg.getContent().startsWith("(视频聊天)")){
					type = VALUE_TO_VIDEO_CHAT;
				}else if(msg.getContent().startsWith("(语音聊天)")){
					type = VALUE_TO_VOICE_CHAT;
				}
			}
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	// An avatar path containing "officehelper" is a local file; any other path is fetched from
	// serverUrl. The view is tagged with the full URL, and the callback draws only while this view
	// still carries that URL as its tag. Until then, or with no contact or no photo,
	// the nophoto image is shown. Returns the same view it was given.
	private ImageView setPhotoImage(ImageView imageView, Message msg) {
		final ImageView sendImage = imageView;
		Bitmap d = null;
		final Bitmap b = ImageTool
				.drawableToBitmapByBD(context.getResources().getDrawable(
						R.drawable.nophoto));
		String photoUrl = "";
		Contacts contacts = ContactsCache.getInstance().getContactsByUserId(
				msg.getSenderId());
		if (contacts != null)
			photoUrl = contacts.getPhotoUrl();
		// Clearing the tag first makes any earlier callback for this recycled view fail its URL
		// check, so a local or missing photo is not overwritten later.
		sendImage.setTag(null);
		if (StringUtil.isNotBlank(photoUrl)) {
			if (photoUrl.contains("officehelper")) {
				d = BitmapFactory.decodeFile(photoUrl);
			} else {
				sendImage.setTag(serverUrl + photoUrl);
				d = imageLoader.loadDrawable(serverUrl + photoUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageUrl.equals(sendImage.getTag())) {
									sendImage.setImageBitmap(ImageTool
											.getRoundedBitmap(imageDrawable));
								}
							}
						});
			}
		}
		if (d == null) {
			sendImage.setImageBitmap(b);
		} else {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
		}

		return sendImage;
	}

	// The message id is passed as both the bubble id and the map key in initWavView.
	private void voicePaly(ImageView voiceButton, String messageIdString,
			boolean isSend, String wavStringUrl, Message msg) {
		initWavView(voiceButton, messageIdString, isSend, messageIdString, context,
				wavStringUrl, msg);
	}

	// Shows the preview picture with a loading placeholder, sized to its proportions. A keyed tag
	// holds the message id so the image callback draws only into a view still bound to that
	// message. A tap opens a pager of every picture in the conversation at this message's
	// position, and a long press opens the save and forward menu.
	private void initPicView(final ImageView imageView, final Message msg) {
		final String photoUrl = msg.getCommenExt().getPicPre();
		imageView.setTag(R.id.message_item_from_image, msg.getId());
		Bitmap bitmap = ImageTool.drawableToBitmapByBD(context.getResources()
				.getDrawable(R.drawable.view_message_image_loading));
		imageView.setImageBitmap(bitmap);

		Bitmap d = null;
		if (StringUtil.isNotBlank(photoUrl)) {
			if (photoUrl.contains("officehelper")) {
				d = BitmapFactory.decodeFile(photoUrl);
			} else {
				d = imageLoader.loadDrawable(serverUrl + photoUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (!msg.getId().equals(
										imageView.getTag(R.id.message_item_from_image))) {
									return;
								}
								setImageViewSize(imageView, imageDrawable);
								imageView.setImageBitmap(imageDrawable);
							}
						});
			}
		}
		if (d == null) {
			// With no bitmap yet, the loading placeholder is sized by its own proportions.
			setImageViewSize(imageView, bitmap);
			imageView.setImageBitmap(bitmap);
		} else {
			setImageViewSize(imageView, d);
			imageView.setImageBitmap(d);
		}

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MessageImagePagerActivity.class);

				int imageCount = 0;
				int position = 0;
				List<Message> imageMessages = new ArrayList<Message>();
				StringBuffer sb = new StringBuffer();
				// Collects every message that has a full picture URL; a failure on any message,
				// such as one without an extension, just skips it.
				for (int i = 0; i < data.size(); i++) {
					try {
						Message message = data.get(i);
						final String picUrl = message.getCommenExt()
								.getPicUrl();
						if (StringUtil.isNotBlank(picUrl)) {
							sb.append(",");
							// A message still marked as being sent keeps its URL as given; others
							// get serverUrl in front.
							if (message.isSendTemp()) {
								sb.append("");
							} else {
								sb.append(serverUrl);
							}
							sb.append(message.getCommenExt().getPicUrl());
							// Messages are compared by picture URL, so if several share it, the
							// position of the last one is kept.
							if (msg.getCommenExt().getPicUrl()
									.equals(message.getCommenExt().getPicUrl())) {
								position = imageCount;
							}
							imageCount++;
							imageMessages.add(message);
						}
					} catch (Exception e) {
					}
				}
				// Each URL was added behind a comma, so substring(1) drops the first comma before
				// splitting: ",a,b" gives [a, b].
				intent.putExtra("image_urls", sb.substring(1).split(","));
				intent.putExtra("msg_ids", (Serializable) imageMessages);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}

		});
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The file name is taken from the preview URL from its last "/" on, slash
				// included: "/img/pre/a.jpg" gives "/a.jpg", which saveMessagePic appends to the
				// save folder.
				popupSavePic(
						serverUrl + msg.getCommenExt().getPicUrl(),
						photoUrl.substring(photoUrl.lastIndexOf("/")), msg);
				return true;
			}
		});
	}

	// Fits the bitmap's proportions inside a square of the dimension message_image_max_size. With
	// a size of 300, a 200×400 bitmap (rate 0.5) gets 150×300 and a 400×200 bitmap (rate 2) gets
	// 300×150.
	private void setImageViewSize(ImageView imageView, Bitmap b) {
		float rate = ((float) b.getWidth()) / ((float) b.getHeight());
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.message_image_max_size);
		FrameLayout.LayoutParams params;
		if (rate < 1) {
			params = new FrameLayout.LayoutParams((int) (size * rate), size);
		} else {
			params = new FrameLayout.LayoutParams(size, (int) (size / rate));
		}
		imageView.setLayoutParams(params);
	}

	// Entries are keyed by msgId. voicePaly passes the message id, so each message keeps its
	// latest bubble, and stopVoice reaches every one of them.
	public void initWavView(final ImageView voiceButton,
			String messageIdString, boolean isSend, String msgId,
			Context context, String wavStringUrl, final Message msg) {
		MessageVoice v = new MessageVoice(voiceButton, messageIdString, isSend,
				false, context);
		messageVoiceHashMap.put(msgId, v);
		v.setBubbleListener(new VoiceListener() {
			@Override
			public void playStart(MessageVoice playBubble) {

				// Only one voice message plays at a time
				if (messageVoice != null) {
					if (!messageVoice.getId().equals(playBubble.getId())) {
						messageVoice.stopPlay();
					}
				}

				// Kept so that the next playStart or isStop can stop this bubble.
				messageVoice = playBubble;

			}

			@Override
			public void playStoped(MessageVoice playBubble) {

			}

			@Override
			public void playFail(MessageVoice playBubble) {

			}

			@Override
			public void playCompletion(MessageVoice playBubble) {
			}
		});
		v.setAudioUrl(messageIdString, wavStringUrl);

		// A long press on the bubble offers delete, plus resend for a failed message.
		voiceButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				popupVoice(msg);
				return true;
			}
		});
	}

	// Stops every registered bubble; a failure on one is printed and the loop goes on with the
	// rest.
	public void stopVoice() {
		if (messageVoiceHashMap != null) {
			Iterator<Map.Entry<String, MessageVoice>> voices = messageVoiceHashMap
					.entrySet().iterator();
			while (voices.hasNext()) {
				Map.Entry<String, MessageVoice> entry = voices.next();
				MessageVoice msgVoice = entry.getValue();
				try {
					msgVoice.stopPlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Stops only the bubble that most recently started playing.
	public void isStop() {

		if (messageVoice != null) {
			messageVoice.stopPlay();
		}
	}

	// Menu for a picture: save, forward, collect and delete, with resend added as item 4 only when
	// the message failed to send, so the menu indices line up with the cases below.
	private void popupSavePic(final String url, final String fileName,
			final Message msg) {
		if (msg != null) {
			boolean isFailedMsg = "send_failed".equals(msg.getSendStatus());
			new AlertDialog.Builder(context)
					.setItems(isFailedMsg ? new String[] {
							context.getString(R.string.message_session_save_pic),
							context.getString(R.string.message_forward),
							context.getString(R.string.message_send_opt_collect),
							context.getString(R.string.message_session_del_text),
							context.getString(R.string.message_session_re_send) }
							: new String[] {
									context.getString(R.string.message_session_save_pic),
									context.getString(R.string.message_forward),
									context.getString(R.string.message_send_opt_collect),
									context.getString(R.string.message_session_del_text) }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								int which) {
							switch (which) {
							case 0:
								// saveMessagePic downloads only while this flag is true; the menu
								// sets it just before the call.
								isSave = true;
								saveMessagePic(url, fileName);
								break;

							case 1:


								// The picture is first stored as a temporary file and then
								// forwarded by its file URI; a null file forwards nothing.
								FileUtil.saveTempPic(
										url,
										new FileUtil.OnSaveFinish() {
											@Override
											public void OnSaveFinish(File file) {
												if (file != null) {
													Uri uri = Uri
															.fromFile(file);
													MessageForwardActivity
															.forwardImage(
																	context,
																	uri);
												}
											}
										});

								break;
							case 2:
								CollectDataUpdate collectDataUpdate = new CollectDataUpdate(
										context);
								collectDataUpdate.collectMsg(msg);
								break;
							case 3:
								SendMessage.deleteMsg(msg.getId());
								break;
							case 4:
								dialogReSend(msg.getId());
								break;
							}
						}

					}).show();
		}
	}

	// Toasts that saving began, then downloads url and copies the file into the picture folder as
	// dir plus fileName, asking the system to rescan it. A null url or a missing folder ends with
	// the failure toast, as does a failed copy.
	protected void saveMessagePic(String url, String fileName) {
		Util.sendToast(context,
				context.getString(R.string.message_session_save_pic_start));
		if (url == null) {
			Util.sendToast(context,
					context.getString(R.string.message_session_save_pic_failed));
		} else {
			File dir = FileUtil.getPicSaveDir();
			if (dir == null) {
				Util.sendToast(
						context,
						context.getString(R.string.message_session_save_pic_failed));
			} else {
				final File imageFile = new File(dir + fileName);
				if (isSave) {
					DownlaodFile.downloadFile(url);
					DownlaodFile.requestUpdateProgress(url,
							new DownlaodFile.OnDownlaodUpdate() {
								@Override
								public void progressUpdate(int status,
										int percent, String str) {

								}

								@Override
								public void downloadFinish(File f,
										String str) {

									try {
										// The copy happens in the download callback, once the file
										// is on disk; refreshImageFile then makes the new file
										// known to the system's media index.
										FileUtil.copyFile(f, imageFile);
										FileUtil.refreshImageFile(context,
												imageFile);
										Util.sendToast(
												context,
												context.getString(R.string.message_session_save_pic_success));
									} catch (FileNotFoundException e) {
										Util.sendToast(
												context,
												context.getString(R.string.message_session_save_pic_failed));
										Util.print("ImageFileCache",
												"FileNotFoundException");
									} catch (IOException e) {
										Util.sendToast(
												context,
												context.getString(R.string.message_session_save_pic_failed));
										Util.print("ImageFileCache",
												"IOException");
									}
								}
							});
				}
			}
		}
	}

	// Menu for voice, map and link rows: delete, plus resend as item 1 only for a failed message,
	// so which == 1 can arise only in that case.
	private void popupVoice(final Message msg) {
		if (msg != null) {
			boolean isFailedMsg = "send_failed".equals(msg.getSendStatus());

			new AlertDialog.Builder(context)
					.setItems(isFailedMsg ? new String[] {
							context.getString(R.string.message_session_del_text),
							context.getString(R.string.message_session_re_send) }
							: new String[] { context
									.getString(R.string.message_session_del_text) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								SendMessage.deleteMsg(msg.getId());
								break;
							case 1:
								dialogReSend(msg.getId());
								break;
							default:
								break;
							}
						}
					}).show();
		}
	}

	// Menu for a text bubble with seven items. Item 1 is resend for a failed message and zoom
	// otherwise; the others copy, delete, forward, collect, or open a new schedule or to-do filled
	// with the text.
	private void popupZoomText(final TextView view, final Message msg) {
		if (msg != null) {
			boolean isFailedMsg = "send_failed".equals(msg.getSendStatus());
			new AlertDialog.Builder(context)
					.setItems(
							new String[] {
									context.getString(R.string.message_session_copy_text),
									context.getString(isFailedMsg ? R.string.message_session_re_send
											: R.string.message_session_zoom_text),
									context.getString(R.string.message_session_del_text),
									context.getString(R.string.message_forward),
									context.getString(R.string.message_send_opt_collect),
									context.getString(R.string.message_calendar),
									context.getString(R.string.message_todo) }, new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									switch (which) {
									case 0:
										ClipboardManager cbm = (ClipboardManager) context
												.getSystemService(Context.CLIPBOARD_SERVICE);
										cbm.setText(view.getText().toString());
										break;
									case 1:
										if (isFailedMsg) {
											dialogReSend(msg.getId());
										} else {
											// The text is passed as the intent's action string to
											// TextContentActivity.
											intent = new Intent(view.getText()
													.toString());
											intent.setClass(context,
													TextContentActivity.class);
											context.startActivity(intent);
										}
										break;
									case 2:
										SendMessage.deleteMsg(msg.getId());
										break;
									case 3:
										MessageForwardActivity.forwardText(
												context, view.getText()
														.toString());
										break;
									case 4:
										CollectDataUpdate collectDataUpdate = new CollectDataUpdate(
												context);
										collectDataUpdate.collectMsg(msg);
										break;

									case 5:
										intent.putExtra(
												"textMsg",
												view.getText().toString());
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(
												context,
												NewScheduleActivity.class);
										context.startActivity(intent);
										break;

									case 6:
										NewTodoActivity.startAddTodo(context, view.getText()
												.toString());
										break;
									default:
										break;
									}
								}
							}).show();
		}
	}

	// Shows the text with smiley codes replaced by images, opens the text menu on long press, and
	// removes any tap listener so only the long press acts.
	private void setText(final TextView textView, final Message msg,
			String result) {
		textView.setText(parser.replace(result));
		textView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				popupZoomText(textView, msg);
				return true;
			}
		});
		textView.setOnClickListener(null);
	}

	// Call rows show the four characters after the opening bracket of the content. A tap on a
	// video or voice record calls the matching callback: the "ReStart" variant when the current
	// user sent the record, the plain one otherwise. Nothing happens without a callback.
	private void setChat(TextView textView, final Message msg, String result) {
		textView.setText(result.substring(1, 5));
		if (result.startsWith("(视频聊天)")) {
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnStartVoiceOrVideoChat != null) {
						if (PrefName.getCurrUserId().equals(msg.getSenderId())) {
							mOnStartVoiceOrVideoChat.onReStartVideo();
						} else {
							mOnStartVoiceOrVideoChat.onStartVideo();
						}
					}
				}
			});
		} else if (result.startsWith("(语音聊天)")) {
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnStartVoiceOrVideoChat != null) {
						if (PrefName.getCurrUserId().equals(msg.getSenderId())) {
							mOnStartVoiceOrVideoChat.onReStartVoice();
						} else {
							mOnStartVoiceOrVideoChat.onStartVoice();
						}
					}

				}
			});
		} else {
			textView.setOnClickListener(null);
		}

	}

	// "send_sending" shows only the spinner, "send_failed" shows only the failure icon, and any
	// other status, null included, hides both.
	private void setMsgStatus(String status, ImageView iv,
			ProgressBar progressBar) {
		if ("send_sending".equals(status)) {
			iv.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else if ("send_failed"
				.equals(status)) {
			iv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	// A tap on the avatar opens the public account screen, with request code 301, when an account
	// is set and the avatar belongs to someone other than the logged-in user; in every other case
	// it opens the contact screen. In a group chat a long press also passes the name to
	// SendMessage.userLong.
	private void jumpUserDetial(ImageView iv, final String userId,
			final String name, final PublicAccount accou) {

		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (accou != null) {
					if (!userId.equals(loginUserId)) {
						Intent intent = new Intent(context,
								PublicAccountDetailActivity.class);
						intent.putExtra("account", accou);
						context.startActivityForResult(intent,
								301);
					} else {
						goToUserDetial(userId);
					}

				} else {
					goToUserDetial(userId);

				}

			}
		});
		if (userRoom) {
			iv.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {

					SendMessage.userLong(name);
					return true;
				}
			});
		}
	}

	// Opens the contact detail screen for userId.
	private void goToUserDetial(String userId) {
		Intent intent = new Intent();
		intent.putExtra("userId", userId);
		intent.setClass(context, ContactDetialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// Sender names are shown only in group chats.
	private void setName(TextView tv, String name) {
		if (userRoom) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(name);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	// Lists the links under their display form and opens the matching updated URL, passed as the
	// intent action, in ViewMsgWebActivity.
	private void popupOpenLink(final String[] urls) {
		final String[] openUrls = HyperLinkUtil.updateUrls(urls);
		final String[] displayUrls = HyperLinkUtil.getDisplayUrls(urls);

		new AlertDialog.Builder(context)
				.setTitle(R.string.open_web_title)
				.setItems(displayUrls, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = openUrls[which];
						Intent intent = new Intent(url);

						intent.setClass(context, ViewMsgWebActivity.class);

						context.startActivity(intent);
					}
				}).show();
	}

	// Returns its argument unchanged; every URL built in this class passes through it.
	private String gethttp(String urlString) {
		return urlString;
	}

	private void sendFailMsg(ImageView iv, final Message msg) {
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogReSend(msg.getId());
			}
		});
	}

	// Asks for confirmation and then calls SendMessage.sendFail with the message id; cancel only
	// closes the dialog.
	private void dialogReSend(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String s = context.getString(R.string.messgae_Fail_title);
		builder.setMessage(s);
		builder.setPositiveButton(
				context.getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						SendMessage.sendFail(id);
					}
				});
		builder.setNegativeButton(
				context.getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// Returns whether the directory holds an entry with exactly this name. file must be a readable
	// directory, since listFiles returns null otherwise.
	private boolean isFile(File file, String name) {
		boolean isFlage = false;
		File[] files = file.listFiles();
		for (File file2 : files) {
			if (file2.getName().equals(name)) {
				isFlage = true;
				break;
			}
		}
		return isFlage;
	}

	// Returns true only when the content contains none of the smiley codes.
	private boolean isExp(String content) {
		boolean isFlag = true;
		final String[] mSmileyTexts = SmileyParser.mSmileyTexts;
		for (String string : mSmileyTexts) {
			if (content.contains(string)) {
				isFlag = false;
			}
		}
		return isFlag;
	}

	// Each holder keeps the child views of one layout, so a recycled row can be rebound without
	// calling findViewById again.
	class ViewHolderTime {
		private TextView tvTimeTip;
	}

	// Shared by the text layout's three forms: plain bubble, link card (urlLayout) and location
	// block.
	class ViewHolderFromText {
		private TextView btnFromText;
		private ImageView ivFromIcon;
		private TextView tvFromName;
		private MapView mapView;
		private LinearLayout tvLayout;
		public ProgressBar localBar;
		private LinearLayout locationLayout;
		private ImageView localiv;
		private LinearLayout localTvLy;
		private TextView address;
		private RelativeLayout urlLayout;
	}

	class ViewHolderToText {
		private TextView btnToText;
		private ImageView ivToIcon;
		private TextView tvToName;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
		private LinearLayout tvLayout;
		private LinearLayout localLy;
		private ImageView ivToLocal;
		private ProgressBar pbTOLocal;
		private LinearLayout localTvLy;
		private TextView address;
		private RelativeLayout urlLayout;
	}

	class ViewHolderFromImg {
		private ImageView ivFromIcon;
		private ImageView ivFromImage;
		private TextView tvFromName;
	}

	class ViewHolderToImg {
		private ImageView ivToIcon;
		private ImageView ivToImage;
		private TextView tvToName;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
	}

	class ViewHolderFromAudio {
		private ImageView ivFromIcon;
		private ImageView btnFromAudio;
		private TextView tvFromAudioTime;
		private TextView tvFromName;
	}

	class ViewHolderToAudio {
		private ImageView ivToIcon;
		private ImageView btnToAudio;
		private TextView tvToAudioTime;
		private TextView tvToName;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
	}

	class ViewHolderFromWeb {
		private WebView fromWebView;
		private ImageView fromError;
	}

	class ViewHolderToWeb {
		private WebView toWebView;
		private ImageView toError;
	}

	class ViewHolderFromChat {
		private TextView btnFromText;
		private ImageView ivFromIcon;
		private TextView tvFromName;
		private LinearLayout tvLayout;
	}

	class ViewHolderToChat {
		private TextView btnToText;
		private ImageView ivToIcon;
		private TextView tvToName;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
		private LinearLayout tvLayout;
	}

	class ViewHolderFromLocation {
		private ImageView mapView;
		private TextView nameTv;
		private ImageView photoIv;
		private TextView addrTv;
	}

	class ViewHolderToLocation {
		private ImageView mapView;
		private TextView nameTv;
		private ImageView photoIv;
		private TextView addrTv;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
	}

	class ViewHolderTextViewMeetingFrom {
		private TextView themeTv;
		private TextView timeTv;
		private TextView contextTv;
		private TextView nameTv;
		private ImageView userImage;
		private LinearLayout lay;
		private ImageView image;

	}

	class ViewHolderTextViewMeeting {
		private TextView themeTv;
		private TextView timeTv;
		private TextView contextTv;
		private TextView nameTv;
		private ImageView userImage;
		private LinearLayout lay;
		private ImageView image;

	}

	// Rebinds the visible rows, so that showMap picks up the newly loaded snapshot.
	private MessageActivity.OnSnapLoad onSnapLoad = new MessageActivity.OnSnapLoad() {
		@Override
		public void onSnapLoad(SelectLocation selectLocation, Bitmap bitmap) {
			try {
				Util.print("got map snap at: " + selectLocation.getLat() + ","
						+ selectLocation.getLng());
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	};

	// Implemented by the host to start calls from call records; setChat chooses between the start
	// and restart variants.
	public interface OnStartVoiceOrVideoChat {
		void onStartVoice();

		void onStartVideo();

		void onReStartVoice();

		void onReStartVideo();
	}

	// Orders items by ascending time, comparing explicitly rather than subtracting so that large
	// time values cannot overflow.
	private class ItemComparator implements Comparator<ImageItem> {
		@Override
		public int compare(ImageItem arg0, ImageItem arg1) {
			return (arg0.time > arg1.time) ? 1
					: (arg0.time == arg1.time) ? 0 : -1;
		}
	}
}
