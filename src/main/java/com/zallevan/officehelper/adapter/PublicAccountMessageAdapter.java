/*
 * Binds the messages of a public-account conversation to a ListView and picks one of nine view
 * types per message from its type, plus an empty trailing row. getView inflates a layout and a
 * holder for a new row, or takes the holder from a recycled view's tag. It then fills the avatar,
 * name, text, voice bubble and send status through shared helpers. Article rows are filled
 * afterwards by showPublicMsgItem. Images load through AsyncImageLoader, and callbacks find their
 * target by a URL tag, so a recycled row does not receive another row's picture. Long presses open
 * dialogs that copy, forward, collect, delete or resend messages, and one messageVoice field
 * tracks the voice that started last.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicAccountDetailActivity;
import com.zallevan.officehelper.activity.PublicAccountMessageActivity;
import com.zallevan.officehelper.activity.PublicWebActivity;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.message.ImageItem;
import com.zallevan.officehelper.activity.message.MessageForwardActivity;
import com.zallevan.officehelper.activity.message.MessageVoice;
import com.zallevan.officehelper.activity.message.TextContentActivity;
import com.zallevan.officehelper.activity.message.ViewMsgWebActivity;
import com.zallevan.officehelper.activity.message.VoiceListener;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PublicAccountMsg;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.HyperLinkUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SendMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

public class PublicAccountMessageAdapter extends BaseAdapter {
	/**
	 * Kept as an Activity because avatar taps call startActivityForResult; it also supplies
	 * resources, dialogs and system services.
	 */
	private final Activity context;
	/**
	 * The account whose messages are listed; incoming text rows take their avatar, name and tap
	 * target from it instead of from the message.
	 */
	private PublicAccount account;
	private LayoutInflater mInflater;
	/**
	 * Id of the signed-in user; outgoing text rows use it for their avatar tap, and jumpUserDetial
	 * compares against it to choose between the account screen and the contact screen.
	 */
	private String loginUserId;
	/**
	 * Needed by showPublicMsgItem, whose image callback looks up the target ImageView in this list
	 * by its tag, so only a row still showing that URL is updated.
	 */
	private ListView listView;
	SmileyParser parser;
	/**
	 * Static, so one switch covers every adapter instance: when true, setName shows sender names
	 * and jumpUserDetial adds an avatar long press that calls SendMessage.userLong.
	 */
	public static boolean userRoom = false;
	public static String userFromPhoto = "";
	Timer mTimer;
	private CollectDataUpdate collectDataUpdate;
	MapManage mMapManage;
	/**
	 * Width in pixels of article images in public rows: screen width less 54 dp, fixed when the
	 * adapter is built. Example: a 1080 px screen at density 3 gives 1080 - 162 = 918.
	 */
	private final int PUBLIC_ITEM_IMAGE_WIDTH;
	/**
	 * Builds the per-adapter helpers once: avatar loader, smiley parser, inflater, server URL and
	 * image width; the message list stays empty until setData.
	 */
	public PublicAccountMessageAdapter(Activity context,ListView list,
			MapManage mMapManage,PublicAccount account,String userId) {
		this.context = context;
		loginUserId = userId;
		this.account = account;
		listView = list;
		imageLoader = new AsyncImageLoader();
		parser = new SmileyParser(context);
		this.mMapManage = mMapManage;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		file = new File(FileUtil.getCacheFilePath() + "/image2/");
		mTimer = new Timer();
		collectDataUpdate = new CollectDataUpdate(context);
		// Server base URL read once; relative avatar, article image and detail paths are appended
		// to it, so a later change to the stored URL is not seen by this adapter.
		serverUrl = PrefName.getServerUrl();
		PUBLIC_ITEM_IMAGE_WIDTH = PlatformUtil.getScreenWidth(context) - PlatformUtil.dip2px(54);
	}

	/**
	 * Starts empty, so getCount returns 1, the placeholder row, before setData is called.
	 */
	private List<MessageData> data = new ArrayList<MessageData>();

	/**
	 * Keeps the caller's list by reference without copying; the ListView sees changes only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<MessageData> data) {
		this.data = data;
	}

	boolean isError = false;
	File file = null;
	/**
	 * The voice bubble that started playing last, set by the playStart callback and stopped by
	 * isStop; shared by all rows.
	 */
	MessageVoice messageVoice;
	MapView mMapView;
	private int msgType = 81;
	private boolean isSave = false;

	/**
	 * Each holder class caches the child views of one row layout in that view's tag, so a recycled
	 * row is rebound without repeated findViewById calls.
	 */
	class ViewHolderTime {
		private TextView tvTimeTip;
	}

	/**
	 * Holder for article cards, used for both incoming and outgoing public types; tt is the card
	 * container that takes taps and long presses.
	 */
	class ViewHolderPublic {
		private LinearLayout tt;
		private TextView titleTv;
		private TextView subTv;
		private ImageView msgIv;
		private TextView moreTv;
	}

	/**
	 * The location views are found but kept hidden by getView, which shows only the text layout
	 * for these rows.
	 */
	class ViewHolderFromText {
		private TextView btnFromText;
		private ImageView ivFromIcon;
		private TextView tvFromName;
		private LinearLayout tvLayout;
		private LinearLayout locationLayout;
		private ImageView localiv;
		public ProgressBar localBar;
		private LinearLayout localTvLy;
		private TextView address;
		private MapView mapView;

	}

	class ViewHolderFromImg {
		private ImageView ivFromIcon;
		private ImageView ivFromImage;
		private TextView tvFromName;
	}

	class ViewHolderFromAudio {
		private ImageView ivFromIcon;
		private ImageView btnFromAudio;
		private TextView tvFromAudioTime;
		private TextView tvFromName;
	}

	class ViewHolderToText {
		private TextView btnToText;
		private ImageView ivToIcon;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
		private TextView tvToName;
		private LinearLayout tvLayout;
		private LinearLayout localLy;
		private ImageView ivToLocal;
		private ProgressBar pbTOLocal;
		private LinearLayout localTvLy;
		private TextView address;
	}

	class ViewHolderToImg {
		private ImageView ivToIcon;
		private TextView tvToName;
		private ImageView ivToImage;
		private ImageView ivFail;
		public ProgressBar sentProgressBar;
	}

	class ViewHolderToAudio {
		private ImageView ivFail;
		private ImageView ivToIcon;
		private ImageView btnToAudio;
		private TextView tvToAudioTime;
		private TextView tvToName;
		public ProgressBar sentProgressBar;
	}

	/**
	 * 消息类型标识
	 */
	public static final int VALUE_TIME_TIP = 0x0;
	/**
	 * Each value is a MessageData.getType() result that getItemViewType returns unchanged; they
	 * must stay within 0..8 to fit the nine view types reported by getViewTypeCount.
	 */
	public static final int VALUE_FROM_TEXT = 0x1;
	public static final int VALUE_FROM_IMAGE = 0x2;
	public static final int VALUE_FROM_AUDIO = 0x3;
	public static final int VALUE_FROM_PUBLIC = 0x4;

	public static final int VALUE_TO_TEXT = 0x5;
	public static final int VALUE_TO_IMAGE = 0x6;
	public static final int VALUE_TO_AUDIO = 0x7;
	public static final int VALUE_TO_PUBLIC = 0x8;

	private boolean isPa = false;

	public boolean isPa() {
		return isPa;
	}

	public void setPa(boolean isPa) {
		this.isPa = isPa;
	}

	@Override
	public int getCount() {
		// One more than the message count. The extra row is the placeholder built in getView, so
		// an empty list still has one row.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Messages sit at positions 0 to data.size() - 1; the placeholder at data.size() has no
		// message behind it.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when messages are inserted above a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// the extra last row is an empty placeholder
		if (position == getCount() - 1) {
			return new TextView(context);
		}

		// Every position that reaches here holds a message, because the placeholder returned
		// above.
		final MessageData msg = data.get(position);
		// The type picks both the layout and the holder class. A recycled convertView is only
		// passed in for the same type, so the tag casts in the else branch match.
		final int type = getItemViewType(position);
		// Only holderPublic is read after the switches; the other locals just hold the holder
		// while a new row is built.
		ViewHolderTime holderTime = null;
		ViewHolderFromImg holderFromImg = null;
		ViewHolderFromAudio holderFromAudio = null;
		ViewHolderPublic holderPublic = null;
		ViewHolderToText holderToText = null;
		ViewHolderToImg holderToImg = null;
		ViewHolderToAudio holderToAudio = null;
		// New row: inflate the layout for this type, find its children once, bind the message and
		// store the holder in the view's tag for reuse.
		if (convertView == null) {
			switch (type) {
			case VALUE_FROM_TEXT: {

				final ViewHolderFromText vfh = new ViewHolderFromText();

				// Inflated with a null root, so the root's XML layout parameters are not applied
				// and the ListView supplies default ones.
				convertView = mInflater.inflate(
						R.layout.message_item_from_text, null);

				vfh.btnFromText = (TextView) convertView
						.findViewById(R.id.message_item_from_content);
				vfh.ivFromIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);
				vfh.tvFromName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);

				// getImage returns the ImageView it was given, so this assignment keeps the same
				// view.
				vfh.ivFromIcon = getImage(vfh.ivFromIcon, account.getIcon());

				vfh.tvLayout = (LinearLayout) convertView
						.findViewById(R.id.message_item_from_layout);
				vfh.locationLayout = (LinearLayout) convertView
						.findViewById(R.id.message_item_from_location_ly);
				vfh.localiv = (ImageView) convertView
						.findViewById(R.id.message_item_from_location_image);
				vfh.localBar = (ProgressBar) convertView
						.findViewById(R.id.message_item_from_location_pb);
				vfh.localTvLy = (LinearLayout) convertView
						.findViewById(R.id.message_item_from_local_tv_ly);
				vfh.address = (TextView) convertView
						.findViewById(R.id.message_item_from_local_tv);

				vfh.locationLayout.setVisibility(View.GONE);
				vfh.tvLayout.setVisibility(View.VISIBLE);
				// The id goes in as a string for the delete entry of the long-press menu.
				setText(vfh.btnFromText, "" + msg.getId(), msg.getContent(),
						msg);
				// Incoming text is shown as coming from the account. Its id differs from
				// loginUserId, so a tap opens the account detail screen.
				jumpUserDetial(vfh.ivFromIcon, account.getId()+ "", account.getName(), account);
				setName(vfh.tvFromName, account.getName());
				convertView.setTag(vfh);

				break;

			}
			case VALUE_FROM_IMAGE: {
				holderFromImg = new ViewHolderFromImg();

				convertView = mInflater.inflate(
						R.layout.message_item_from_photo, null);
				holderFromImg.ivFromIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);
				holderFromImg.ivFromImage = (ImageView) convertView
						.findViewById(R.id.message_item_from_image);
				holderFromImg.tvFromName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);

				holderFromImg.ivFromIcon = getImage(holderFromImg.ivFromIcon,
						msg.getIcon());

				initPicView(holderFromImg.ivFromImage, msg);
				jumpUserDetial(holderFromImg.ivFromIcon, msg.getFrom(), msg.getName(), account);
				setName(holderFromImg.tvFromName, msg.getName());
				convertView.setTag(holderFromImg);
				holderFromImg.ivFromImage.setTag(position);
				break;
			}
			case VALUE_FROM_AUDIO: {
				holderFromAudio = new ViewHolderFromAudio();

				convertView = mInflater.inflate(
						R.layout.message_item_from_voice, null);
				holderFromAudio.ivFromIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);
				holderFromAudio.btnFromAudio = (ImageView) convertView
						.findViewById(R.id.message_item_from_voice);
				holderFromAudio.tvFromAudioTime = (TextView) convertView
						.findViewById(R.id.message_item_from_voice_time);
				holderFromAudio.tvFromName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);

				// The bubble gets wider with voice length: 95 + 5 * seconds, with seconds clamped
				// to 1..60. A value of 10 gives 145; a value of 90 is capped at 60 and gives 395;
				// 0 is raised to 1 and gives 100. An ext that is blank or not an integer counts
				// as 0.
				final int l = 95 + 5
						* Math.min(60, Math.max(1, parseVoiceSeconds(msg.getExt())));
				holderFromAudio.btnFromAudio.setMinimumWidth(l);

				holderFromAudio.ivFromIcon = getImage(holderFromAudio.ivFromIcon,
						msg.getIcon());
				// Shows ext as written followed by two single quotes as a seconds mark, so "12"
				// becomes 12''; a blank ext shows 0''. A non-numeric ext is shown as written,
				// while the width above treats it as 0 and then 1.
				holderFromAudio.tvFromAudioTime.setText((StringUtil
						.isNotBlank(msg.getExt()) ? msg.getExt() : 0)
						+ "''");
				// false marks the bubble as received; the content string is handed on as the audio
				// URL.
				voicePaly(holderFromAudio.btnFromAudio, msg.getId() + "",
						false, msg.getContent());
				jumpUserDetial(holderFromAudio.ivFromIcon, msg.getFrom(), msg.getName(), account);
				setName(holderFromAudio.tvFromName, msg.getName());
				convertView.setTag(holderFromAudio);

				break;
			}
			// Both public types share one layout. Inflating with the parent and false applies the
			// root's XML layout parameters without attaching the view; showPublicMsgItem fills it
			// after the switches.
			case VALUE_FROM_PUBLIC:
			case VALUE_TO_PUBLIC: {
				holderPublic = new ViewHolderPublic();
				convertView = mInflater.inflate(R.layout.message_item_public, parent , false);
				holderPublic.tt = (LinearLayout) convertView.findViewById(R.id.tt);
				holderPublic.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holderPublic.subTv = (TextView) convertView.findViewById(R.id.sub_tv);
				holderPublic.msgIv = (ImageView) convertView.findViewById(R.id.msg_iv);
				holderPublic.moreTv = (TextView) convertView.findViewById(R.id.more_tv);
				convertView.setTag(holderPublic);
				break;
			}
			case VALUE_TO_TEXT: {
				holderToText = new ViewHolderToText();

				convertView = mInflater.inflate(R.layout.message_item_to_text,
						null);
				holderToText.btnToText = (TextView) convertView
						.findViewById(R.id.message_item_to_content);
				holderToText.ivToIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);
				holderToText.tvToName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);
				// Outgoing text rows take their avatar from the current user's contact record; if
				// there is none, the icon keeps what the layout set.
				Contacts me = ContactDataUpdate.getInstance().getContacts(
						PrefName.getCurrUserId());
				if (null != me) {
					holderToText.ivToIcon = getImage(holderToText.ivToIcon,
							me.getPhotoUrl());
				}

				holderToText.ivFail = (ImageView) convertView
						.findViewById(R.id.message_item_to_iv);
				holderToText.sentProgressBar = (ProgressBar) convertView
						.findViewById(R.id.message_item_to_tv_pb);
				holderToText.tvLayout = (LinearLayout) convertView
						.findViewById(R.id.message_item_to_tv_ly);
				holderToText.localLy = (LinearLayout) convertView
						.findViewById(R.id.message_item_to_local_ly);
				holderToText.ivToLocal = (ImageView) convertView
						.findViewById(R.id.message_item_to_local_image);
				holderToText.pbTOLocal = (ProgressBar) convertView
						.findViewById(R.id.message_item_to_local_pb);
				holderToText.localTvLy = (LinearLayout) convertView
						.findViewById(R.id.message_item_to_local_tv_ly);
				holderToText.address = (TextView) convertView
						.findViewById(R.id.message_item_to_local_tv);
				holderToText.localTvLy.setVisibility(View.GONE);
				holderToText.localLy.setVisibility(View.GONE);
				holderToText.tvLayout.setVisibility(View.VISIBLE);
				setText(holderToText.btnToText, "" + msg.getId(),
						msg.getContent(), msg);
				// Shows either the spinner or the failure icon according to the send status
				// string.
				setMsgStatus(msg.getSendStatus(), holderToText.ivFail,
						holderToText.sentProgressBar);
				// Passing loginUserId makes a tap open the contact detail screen, since
				// jumpUserDetial opens the account screen only for other ids.
				jumpUserDetial(holderToText.ivToIcon, loginUserId,
						ContactsCache.getInstance().getNameById(loginUserId),
						account);
				// Tapping the failure icon opens the resend dialog.
				sendFailMsg(holderToText.ivFail, msg);
				convertView.setTag(holderToText);
				break;
			}
			case VALUE_TO_IMAGE: {
				holderToImg = new ViewHolderToImg();

				convertView = mInflater.inflate(R.layout.message_item_to_photo,
						null);
				holderToImg.ivToIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);

				holderToImg.ivToImage = (ImageView) convertView
						.findViewById(R.id.message_item_to_image);
				holderToImg.tvToName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);
				holderToImg.ivToIcon = getImage(holderToImg.ivToIcon,
						msg.getIcon());
				holderToImg.ivFail = (ImageView) convertView
						.findViewById(R.id.message_item_to_image_iv);
				holderToImg.sentProgressBar = (ProgressBar) convertView
						.findViewById(R.id.message_item_to_image_pb);
				setMsgStatus(msg.getSendStatus(), holderToImg.ivFail,
						holderToImg.sentProgressBar);
				initPicView(holderToImg.ivToImage, msg);
				jumpUserDetial(holderToImg.ivToIcon, msg.getFrom(), msg.getName(), account);
				holderToImg.ivToImage.setTag(position);
				sendFailMsg(holderToImg.ivFail, msg);
				convertView.setTag(holderToImg);
				break;
			}
			case VALUE_TO_AUDIO: {
				holderToAudio = new ViewHolderToAudio();

				convertView = mInflater.inflate(R.layout.message_item_to_voice,
						null);
				holderToAudio.ivToIcon = (ImageView) convertView
						.findViewById(R.id.message_avatar_iv);
				holderToAudio.btnToAudio = (ImageView) convertView
						.findViewById(R.id.message_item_to_voice);
				holderToAudio.tvToAudioTime = (TextView) convertView
						.findViewById(R.id.message_item_to_voice_time);
				holderToAudio.ivFail = (ImageView) convertView
						.findViewById(R.id.message_item_to_voice_iv);
				final int l = 95 + 5
						* Math.min(60, Math.max(1, parseVoiceSeconds(msg.getExt())));
				holderToAudio.tvToName = (TextView) convertView
						.findViewById(R.id.message_avatar_tv);
				holderToAudio.btnToAudio.setMinimumWidth(l);
				jumpUserDetial(holderToAudio.ivToIcon, msg.getFrom(), msg.getName(), account);
				holderToAudio.sentProgressBar = (ProgressBar) convertView
						.findViewById(R.id.message_item_to_voice_pb);
				setMsgStatus(msg.getSendStatus(), holderToAudio.ivFail,
						holderToAudio.sentProgressBar);
				holderToAudio.ivToIcon = getImage(holderToAudio.ivToIcon,
						msg.getIcon());
				holderToAudio.tvToAudioTime.setText((StringUtil
						.isNotBlank(msg.getExt()) ? msg.getExt() : 0)
						+ "''");
				// true marks the bubble as sent by the user.
				voicePaly(holderToAudio.btnToAudio, msg.getId() + "", true,
						msg.getContent());
				sendFailMsg(holderToAudio.ivFail, msg);
				convertView.setTag(holderToAudio);
				break;
			}

			// Time tip rows show the message content as separator text between messages.
			case VALUE_TIME_TIP: {
				holderTime = new ViewHolderTime();

				convertView = mInflater.inflate(R.layout.message_item_time_tip,
						null);
				holderTime.tvTimeTip = (TextView) convertView
						.findViewById(R.id.message_item_tip);
				holderTime.tvTimeTip.setText(msg.getContent());
				convertView.setTag(holderTime);
				break;
			}
			}

		} else {
			// Recycled row: take the holder from the tag and rebind every field that depends on
			// the message, since the view still shows the previous one.
			switch (type) {
			case VALUE_FROM_PUBLIC:
			case VALUE_TO_PUBLIC: {
				holderPublic = (ViewHolderPublic) convertView.getTag();
				break;
			}
			case VALUE_FROM_TEXT: {
				ViewHolderFromText holder = (ViewHolderFromText) convertView
						.getTag();
				holder.ivFromIcon = getImage(holder.ivFromIcon, account.getIcon());
				jumpUserDetial(holder.ivFromIcon, account.getId() + "", account.getName(), account);
				setName(holder.tvFromName, account.getName());
				// With null content, the text, its long-press menu and the layout visibility stay
				// as they were last bound.
				if (null != msg.getContent()) {

						holder.locationLayout.setVisibility(View.GONE);
						holder.tvLayout.setVisibility(View.VISIBLE);
						setText(holder.btnFromText, "" + msg.getId(),
								msg.getContent(), msg);
				}
				break;
			}
			case VALUE_FROM_IMAGE: {
				ViewHolderFromImg holder = (ViewHolderFromImg) convertView
						.getTag();

				holder.ivFromIcon = getImage(holder.ivFromIcon, msg.getIcon());
				initPicView(holder.ivFromImage, msg);
				jumpUserDetial(holder.ivFromIcon, msg.getFrom(), msg.getName(), account);
				setName(holder.tvFromName, msg.getName());
				break;
			}
			case VALUE_FROM_AUDIO: {
				ViewHolderFromAudio holder = (ViewHolderFromAudio) convertView
						.getTag();
				holder.ivFromIcon = getImage(holder.ivFromIcon, msg.getIcon());
				final int l = 95 + 5
						* Math.min(60, Math.max(1, parseVoiceSeconds(msg.getExt())));
				holder.btnFromAudio.setMinimumWidth(l);
				holder.tvFromAudioTime.setText((StringUtil.isNotBlank(msg.getExt()) ? msg.getExt() : 0)+ "''");
				voicePaly(holder.btnFromAudio, msg.getId() + "", false,msg.getContent());
				jumpUserDetial(holder.ivFromIcon, msg.getFrom(), msg.getName(), account);
				setName(holder.tvFromName, msg.getName());
				break;
			}
			case VALUE_TIME_TIP: {
				ViewHolderTime holder = (ViewHolderTime) convertView.getTag();
				holder.tvTimeTip.setText(msg.getContent());
				break;
			}
			case VALUE_TO_TEXT: {

				ViewHolderToText holder = (ViewHolderToText) convertView.getTag();
				Contacts me = ContactDataUpdate.getInstance().getContacts(
						PrefName.getCurrUserId());
				if (me != null) {
					holder.ivToIcon = getImage(holder.ivToIcon, me.getPhotoUrl());
				}
				setMsgStatus(msg.getSendStatus(), holder.ivFail,
						holder.sentProgressBar);
				if (null != msg.getContent()) {
						holder.localLy.setVisibility(View.GONE);
						holder.tvLayout.setVisibility(View.VISIBLE);
						setText(holder.btnToText, "" + msg.getId(),
								msg.getContent(), msg);
				}
				jumpUserDetial(holder.ivToIcon, loginUserId,
						ContactsCache.getInstance().getNameById(
								loginUserId), account);
				sendFailMsg(holder.ivFail, msg);
				break;
			}
			case VALUE_TO_IMAGE: {
				ViewHolderToImg holder = (ViewHolderToImg) convertView.getTag();

				holder.ivToIcon = getImage(holder.ivToIcon, msg.getIcon());
				initPicView(holder.ivToImage, msg);
				setMsgStatus(msg.getSendStatus(), holder.ivFail,
						holder.sentProgressBar);
				jumpUserDetial(holder.ivToIcon, msg.getFrom(), msg.getName(), account);
				sendFailMsg(holder.ivFail, msg);
				break;
			}
			case VALUE_TO_AUDIO: {
				ViewHolderToAudio holder = (ViewHolderToAudio) convertView
						.getTag();
				holder.ivToIcon = getImage(holder.ivToIcon, msg.getIcon());
				holder.tvToAudioTime.setText((StringUtil.isNotBlank(msg.getExt()) ? msg.getExt() : 0) + "''");
				final int l = 95 + 5
						* Math.min(60, Math.max(1, parseVoiceSeconds(msg.getExt())));
				holder.btnToAudio.setMinimumWidth(l);
				voicePaly(holder.btnToAudio, msg.getId() + "", true,
						msg.getContent());
				setMsgStatus(msg.getSendStatus(), holder.ivFail,
						holder.sentProgressBar);
				jumpUserDetial(holder.ivToIcon, msg.getFrom(), msg.getName(), account);
				sendFailMsg(holder.ivFail, msg);
				break;
			}
			}
		}
		// Public cards are filled here for new and recycled views alike, using the holder set by
		// whichever branch ran.
		switch (type) {
		case VALUE_TO_PUBLIC:
		case VALUE_FROM_PUBLIC:
			showPublicMsgItem(holderPublic, data.get(position));
			break;
		}

		return convertView;
	}
	
	/**
	 * Fills an article card: the title, subtitle, image and more link are each hidden when blank
	 * and shown otherwise. A null message or a null PublicAccountMsg returns early and leaves the
	 * card as it was last bound.
	 */
	private void showPublicMsgItem(ViewHolderPublic holder, MessageData messageData) {
		if(messageData == null) {
			return;
		}
		
		PublicAccountMsg msg = messageData.getPublicAccountMsg();
		if(msg == null) {
			return;
		}
		
		String title = msg.getTitle();
		if(StringUtil.isBlank(title)) {
			holder.titleTv.setVisibility(View.GONE);
		} else {
			holder.titleTv.setVisibility(View.VISIBLE);
			holder.titleTv.setText(title);
		}
		
		String subTitle = msg.getSubTitle();
		if(StringUtil.isBlank(subTitle)) {
			holder.subTv.setVisibility(View.GONE);
		} else {
			holder.subTv.setVisibility(View.VISIBLE);
			holder.subTv.setText(subTitle);
		}
		
		String picUrl = msg.getPicUrl();
		if(StringUtil.isBlank(picUrl)) {
			holder.msgIv.setVisibility(View.GONE);
		} else {
			holder.msgIv.setVisibility(View.VISIBLE);
			// The stored path is relative; the full URL also serves as the view tag that the load
			// callback searches for.
			picUrl = serverUrl + picUrl;
			holder.msgIv.setTag(picUrl);
			// A non-null return is shown at once. A null return is treated as not yet loaded, and
			// the callback later finds the view by its tag. If the row has moved on to another
			// URL, findViewWithTag returns null and the bitmap is dropped.
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(picUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, final String imageUrl) {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageView != null) {
						showPublicMsgImage(imageView, bitmap);
					}
				}
			});
			
			if(bitmap == null) {
				// The loading drawable stays until the download arrives, and the view keeps
				// whatever size it was given before.
				holder.msgIv.setImageDrawable(context.getResources().getDrawable(R.drawable.view_message_image_loading));
			} else {
				showPublicMsgImage(holder.msgIv, bitmap);
			}
		}
		
		String moreUrl = msg.getDetailUrl();
		if(StringUtil.isBlank(moreUrl)) {
			holder.moreTv.setVisibility(View.GONE);
			// The message goes on the card in both branches because the long-press delete reads it
			// from the tag. Clearing the tap listener stops a recycled card from opening an
			// earlier detail URL.
			holder.tt.setTag(msg);
			holder.tt.setOnClickListener(null);
		} else {
			holder.moreTv.setVisibility(View.VISIBLE);
			holder.tt.setTag(msg);
			holder.tt.setOnClickListener(onPublicMsgMoreClick);
		}
		
		holder.tt.setOnLongClickListener(onPublicMsgLongClick);
	}
	
	/**
	 * Sizes the image to the fixed card width and keeps its aspect ratio, so height = width /
	 * (w/h). Example: a 918 px width and a 600x300 bitmap give rate 2 and height 459. These are
	 * RelativeLayout parameters, so the image's parent in message_item_public has to be a
	 * RelativeLayout.
	 */
	private void showPublicMsgImage(ImageView imageView, Bitmap bitmap) {
		float rate = (float)bitmap.getWidth() / (float)bitmap.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PUBLIC_ITEM_IMAGE_WIDTH, (int) (PUBLIC_ITEM_IMAGE_WIDTH / rate));
		imageView.setLayoutParams(params);
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Opens the article's detail page with an explicit intent to PublicWebActivity, carrying the
	 * full URL, the message id and the message object as extras. PublicAccountMsg must therefore
	 * be Serializable or Parcelable. The action string travels along but does not choose the
	 * target, because the class is set.
	 */
	private View.OnClickListener onPublicMsgMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PublicAccountMsg msg = (PublicAccountMsg) v.getTag();
			if(msg != null) {
				Intent intent = new Intent("action.show.collect");
				intent.putExtra("url", serverUrl + msg.getDetailUrl());
				Util.print("open public message detail: " + serverUrl + msg.getDetailUrl());
				intent.putExtra("ext.msg.id", msg.getId());
				intent.putExtra("ext.msg", msg);
				intent.setClass(context, PublicWebActivity.class);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * A one-item menu whose entry deletes the message read from the card tag through
	 * SendMessage.deleteMsg. Returning true consumes the long press, so the card's tap does not
	 * also fire.
	 */
	private View.OnLongClickListener onPublicMsgLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View view) {
			new AlertDialog.Builder(context).setItems(new String[] { context.getString(R.string.message_session_del_text) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PublicAccountMsg msg = (PublicAccountMsg) view.getTag();
					switch (which) {
					case 0:
						SendMessage.deleteMsg(msg.getId() + "");
						break;
					}
				}
			}).show();
			
			return true;
		}
	};

	/**
	 * Treats each Html image source as a numeric drawable resource id; a non-numeric source throws
	 * NumberFormatException.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(id);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			int dWidth;
			int dHeight;
			// full size on wide screens, half size otherwise
			if (width > 900) {
				dWidth = d.getIntrinsicWidth();
				dHeight = d.getIntrinsicHeight();
			} else {
				// Example: a 96x96 drawable on a 720 px wide screen becomes 48x48; on a 1080 px
				// screen it stays 96x96.
				dWidth = d.getIntrinsicWidth() / 2;
				dHeight = d.getIntrinsicHeight() / 2;
			}
			// Html draws the drawable within these bounds, so they must be set before it is
			// returned.
			d.setBounds(0, 0, dWidth, dHeight);
			return d;
		}
	};

	@Override
	public int getItemViewType(int position) {

		// The placeholder row is never recycled into a
		// message row.
		if (position == getCount() - 1) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		MessageData msg = data.get(position);
		// The raw message type becomes the view type, so it must be one of the VALUE_ constants.
		return msg.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Covers types 0 through 8; ListView expects every view type to be below this count.
		return 9;
	}

	private String serverUrl;
	/**
	 * Shared avatar loader reused across rows.
	 */
	private AsyncImageLoader imageLoader;

	/**
	 * Puts a rounded avatar into sendImage and returns the same view. Paths that contain the app
	 * directory name are decoded from disk. Other non-blank paths load from serverUrl + path, at
	 * once if available or later through the callback. Blank paths, failed decodes and pending
	 * downloads show the nophoto default.
	 */
	private ImageView getImage(final ImageView sendImage, String photoUrl) {
		Bitmap defaultBitmap = ImageTool.drawableToBitmapByBD(context
				.getResources().getDrawable(R.drawable.nophoto));
		Bitmap photo = null;
		// Clears the URL from an earlier bind first, so a late callback for the row's old avatar
		// no longer matches and cannot overwrite the new one.
		sendImage.setTag(null);
		if (StringUtil.isNotBlank(photoUrl)) {
			// local file paths contain the app directory name
			if (photoUrl.contains("officehelper")) {
				photo = BitmapFactory.decodeFile(photoUrl);
			} else {
				sendImage.setTag(serverUrl + photoUrl);
				photo = imageLoader.loadDrawable(serverUrl + photoUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									final String imageUrl) {
								// The view may have been recycled to another avatar while the
								// download ran, so the bitmap is applied only if the tag still
								// holds this URL.
								if (imageUrl.equals(sendImage.getTag())) {
									sendImage
											.setImageBitmap(ImageTool
													.getRoundedBitmap(imageDrawable));
								}
							}
						});
			}
		}

		if (photo == null) {
			sendImage.setImageBitmap(defaultBitmap);
		} else {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(photo));
		}
		return sendImage;
	}

	private void initPicView(final ImageView imageView, final MessageData msg) {
	}

	/**
	 * Parses the voice length in seconds from ext. Null, blank or non-integer text gives 0,
	 * because parseInt throws NumberFormatException for each of them.
	 */
	private int parseVoiceSeconds(String ext) {
		try {
			return Integer.parseInt(ext);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Fits an image into a square of message_image_max_size pixels and keeps its aspect ratio:
	 * portrait images get the full height, others the full width. Example: with size 300, a
	 * 200x400 bitmap gives rate 0.5 and 150x300, and an 800x400 bitmap gives 300x150.
	 */
	private void setImageViewSize(ImageView imageView, Bitmap b) {
		float rate = (float) b.getWidth() / (float) b.getHeight();
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.message_image_max_size);
					FrameLayout.LayoutParams params;
		if (rate < 1.0f) {
			params = new FrameLayout.LayoutParams((int) (size * rate), size);
		} else {
			params = new FrameLayout.LayoutParams(size, (int) (size / rate));
		}
		imageView.setLayoutParams(params);
	}

	private class ItemComparator implements Comparator<ImageItem> {

		@Override
		public int compare(ImageItem o1, ImageItem o2) {
			// Orders by time, ascending, with a three-way result of -1, 0 or 1.
			return o1.time > o2.time ? 1 : o1.time == o2.time ? 0 : -1;
		}
	}

	/**
	 * Binds the voice bubble of one message; the content string is its audio URL, and isSend tells
	 * sent bubbles from received ones.
	 */
	private void voicePaly(ImageView voiceButton, String messageIdString,
			boolean isSend, String wavStringUrl) {
		initWavView(voiceButton, messageIdString, isSend, "", context, wavStringUrl);
	}

	/**
	 * Creates a MessageVoice for the button, registers the listener that records it in
	 * messageVoice when it starts, and sets its audio URL. A long press on the button opens the
	 * delete-only menu.
	 */
	public void initWavView(ImageView voiceButton,
			final String messageIdString, boolean isSend, String msgId,
			Context context, String wavStringUrl) {
		final MessageVoice voice = new MessageVoice(voiceButton,
				messageIdString, isSend, false, context);
		voice.setBubbleListener(new VoiceListener() {
			@Override
			public void playFail(MessageVoice playBubble) {
			}

			@Override
			public void playStoped(MessageVoice playBubble) {
			}

			@Override
			public void playStart(MessageVoice playBubble) {
				// only one voice message plays at a time
				if (null != messageVoice) {
					// Ids compare as strings, so restarting the same message leaves its bubble
					// alone while any other bubble is stopped.
					if (!messageVoice.getId().equals(playBubble.getId())) {
						messageVoice.stopPlay();
					}
				}
				messageVoice = playBubble;
			}

			@Override
			public void playCompletion(MessageVoice playBubble) {
			}
		});
		voice.setAudioUrl(messageIdString, wavStringUrl);
		voiceButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				popupVoice(messageIdString);
				return true;
			}
		});

	}

	/**
	 * Stops the voice recorded by the last playStart; it does nothing if no voice has started
	 * since the adapter was built.
	 */
	public void isStop() {
		if (null != messageVoice) {
			messageVoice.stopPlay();
		}
	}

	/**
	 * Shows the text with smiley codes replaced by parser and attaches the six-entry action menu
	 * to a long press.
	 */
	private void setText(final TextView textView, final String msgId,
			final String result, final MessageData msg) {
		textView.setText(parser.replace(result));
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				popupZoomText(textView, msgId, msg);
				return true;
			}
		});
	}

	/**
	 * Maps the send status to the row's indicators. "send_sending" shows only the spinner and
	 * "send_failed" only the failure icon; any other value, null included, hides both, because
	 * equals is called on the literal.
	 */
	private void setMsgStatus(String msgStatus, ImageView iv, ProgressBar pb) {
		if ("send_sending".equals(msgStatus)) {
			iv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		} else if ("send_failed".equals(msgStatus)) {
			iv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * A tap opens PublicAccountDetailActivity for a result when an account is given and userId is
	 * not the signed-in user. Otherwise, including when the account is null, it opens the contact
	 * detail screen. With an account given, userId must be non-null, because equals is called on
	 * it.
	 */
	private void jumpUserDetial(ImageView iv, final String userId, final String name, final PublicAccount accou) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(accou != null){
					if(!userId.equals(loginUserId)){
						Intent intent = new Intent(context, PublicAccountDetailActivity.class);
						intent.putExtra("account", accou);
						// The result returns to the hosting Activity with
						// PublicAccountMessageActivity.PUBLIC_ACCUNT_MESSAGE_CANCEL as the request
						// code.
						context.startActivityForResult(intent , PublicAccountMessageActivity.PUBLIC_ACCUNT_MESSAGE_CANCEL);
					}else{
						goToUserDetial(userId);
					}
				}else{
					goToUserDetial(userId);
				}
			}
		});
		// The long press is attached only while userRoom is true; this method does not remove it
		// when userRoom is false.
		if (userRoom) {
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					SendMessage.userLong(name);
					return true;
				}
			});
		}
	}

	/**
	 * Opens the contact detail screen for userId, which is passed as the userId extra.
	 */
	private void goToUserDetial(final String userId) {
		Intent intent = new Intent();
		intent.putExtra("userId", userId);
		intent.setClass(context, ContactDetialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Names appear only in room mode; otherwise the name view is GONE and takes no space.
	 */
	private void setName(TextView tv, String name) {
		if (userRoom) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(name);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a chooser of links. Labels and target URLs come from HyperLinkUtil as two arrays
	 * indexed alike, so entry which opens openUrls[which]. The URL reaches ViewMsgWebActivity as
	 * the intent's action string.
	 */
	private void popupOpenLink(String[] urls) {
		final String[] openUrls = HyperLinkUtil.updateUrls(urls);
		String[] displayUrls = HyperLinkUtil.getDisplayUrls(urls);
		new AlertDialog.Builder(context).setTitle(R.string.open_web_title)
				.setItems(displayUrls, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = openUrls[which];
						Intent intent = new Intent(url);
						intent.setClass(context, ViewMsgWebActivity.class);
						context.startActivity(intent);
					}
				}).show();
	}

	private String gethttp(String urlString) {
		return urlString;
	}

	/**
	 * Handles the text long-press menu. The which value follows the label order built in
	 * popupZoomText: 0 copy, 1 zoom, 2 delete, 3 collect, 4 forward, 5 calendar. Adding or
	 * reordering labels needs the same change here.
	 */
	private class ItemHandlerClick implements
			DialogInterface.OnClickListener {
		private String msgId;
		private MessageData msg;
		private TextView textView;

		public ItemHandlerClick(String id, MessageData me,TextView tv) {
			super();
			msgId = id;
			msg = me;
			textView = tv;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			switch (which) {
			case 0:
				ClipboardManager cbm = (ClipboardManager) context
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				// Copies the shown text after smiley replacement, taken as a plain string.
				cbm.setText(textView.getText().toString());

				break;
			case 1:
				// The full text travels to TextContentActivity as the intent's action string.
				intent = new Intent(
						textView.getText().toString());
				intent.setClass(context, TextContentActivity.class);
				context.startActivity(intent);
				break;
			case 2:
				SendMessage.deleteMsg(msgId);
				break;
			case 3:
				CollectDataUpdate c = new CollectDataUpdate(
						context);
				c.collectMsg(msg);
				break;
			case 4:
				// Forwards the shown text, the same string that copy uses.
				MessageForwardActivity.forwardText(context, textView
						.getText().toString());
				break;
			case 5:
				// texts containing smileys are not turned into schedules
				if (isExp(textView.getText().toString())) {
					// The text goes in the textMsg extra to pre-fill NewScheduleActivity.
					intent.putExtra("textMsg", textView.getText().toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(context, NewScheduleActivity.class);
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Returns true only when none of SmileyParser.mSmileyTexts occurs in s; the first match
	 * returns false.
	 */
	private boolean isExp(String s) {
		for (String w : SmileyParser.mSmileyTexts) {
			if(s.contains(w)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Handler for the voice menu: its single entry, index 0, deletes the message.
	 */
	private class DialogPlayClick implements
			DialogInterface.OnClickListener {
		private String msgId;

		public DialogPlayClick(String id) {
			super();
			msgId = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				SendMessage.deleteMsg(msgId);
				break;
			}
		}
	}

	/**
	 * Long press on a voice bubble offers only the delete entry.
	 */
	private void popupVoice(final String msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setItems(new String[] { context
						.getString(R.string.message_session_del_text) },
						new DialogPlayClick(msgId));
		builder.show();
	}

	/**
	 * Builds the six labels whose order ItemHandlerClick depends on.
	 */
	private void popupZoomText(final TextView view, final String msgId,
			final MessageData msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setItems(
						new String[] {
								context.getString(R.string.message_session_copy_text),
								context.getString(R.string.message_session_zoom_text),
								context.getString(R.string.message_session_del_text),
								context.getString(R.string.message_send_opt_collect),
								context.getString(R.string.message_forward),
								context.getString(R.string.message_calendar) },
						new ItemHandlerClick(msgId, msg,view));
		builder.show();
	}

	/**
	 * Downloads an image, copies it to the picture save directory, asks FileUtil to refresh the
	 * image file and toasts the result. A null url or a missing save directory toasts failure and
	 * stops. With isSave false it returns after the start toast, without downloading.
	 */
	protected void saveMessagePic(String url, final String fileName) {
		Util.sendToast(context,
				context.getString(R.string.message_session_save_pic_start));
		if (url == null) {
			Util.sendToast(context,
					context.getString(R.string.message_session_save_pic_failed));
			return;
		}
		final File f = FileUtil.getPicSaveDir();
		if (f == null) {
			Util.sendToast(context,
					context.getString(R.string.message_session_save_pic_failed));
			return;
		}
		// The name is joined to the directory by string concatenation, so fileName needs a leading
		// separator: "/pics" with "a.jpg" gives "/picsa.jpg".
		final File imageFile = new File(f + fileName);
		if (!isSave) {
			return;
		}
		DownlaodFile.downloadFile(url);
		// Progress updates are ignored and only completion copies the file. Copy errors are caught
		// and reported as failure toasts.
		DownlaodFile.requestUpdateProgress(url, new DownlaodFile.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(int progress, int total, String fileUrl) {
			}

			@Override
			public void downloadFinish(File file, String fileUrl) {
				try {
					FileUtil.copyFile(file, imageFile);
					FileUtil.refreshImageFile(context, imageFile);
					Util.sendToast(context,
							context.getString(R.string.message_session_save_pic_success));
				} catch (FileNotFoundException e) {
					Util.sendToast(context,
							context.getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "FileNotFoundException");
				} catch (IOException e) {
					Util.sendToast(context,
							context.getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "IOException");
				}
			}
		});
	}

	/**
	 * Attached to every failure icon; the icon is visible only when setMsgStatus saw
	 * "send_failed".
	 */
	private void sendFailMsg(final ImageView iv, final MessageData msg) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					dialog(msg.getId());
			}
		});
	}

	/**
	 * Asks whether to resend: OK dismisses and calls SendMessage.sendFail with the message id, and
	 * Cancel only dismisses.
	 */
	private void dialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String s = context.getString(R.string.messgae_Fail_title);
		builder.setMessage(s);
		builder.setPositiveButton(
				context.getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						SendMessage.sendFail(id);
					}
				});
		builder.setNegativeButton(
				context.getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns true when f holds an entry with exactly this name and stops at the first match. f
	 * must be a readable directory, because listFiles returns null otherwise.
	 */
	private boolean isFile(File f, String name) {

		boolean isFile = false;
		for (File s : f.listFiles()) {
			if (s.getName().equals(name)) {
				isFile = true;
				break;
			}
		}
		return isFile;
	}
}
