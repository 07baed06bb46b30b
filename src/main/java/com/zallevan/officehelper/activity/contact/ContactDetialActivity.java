/*
 * Shows one contact's details and the actions that can be taken on them. onCreate gets the contact
 * either as a serialized extra or by looking up an id in ContactDataUpdate. It then fills the
 * views, builds the toolbar, asks the server for the follow state and checks whether the contact
 * is already a common contact. Every click is routed through one onClick switch on the view id,
 * which opens chat, scheduling, SMS, calls or mail, or starts a follow or common-contact request.
 * The flag field links the follow button display, the click handler and the follow callback, and
 * after each server reply the contact's focus string is written back to ContactDataUpdate.
 */
package com.zallevan.officehelper.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHelper;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.CommenContacts;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.WorkMomentFocusResult;
import com.zallevan.officehelper.protocol.send.AddCommenContact;
import com.zallevan.officehelper.protocol.send.BaseSendByUser;
import com.zallevan.officehelper.protocol.send.FocusUserSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 联系人详细信息
 * 
 */
public class ContactDetialActivity extends BaseActivityWithPattern implements View.OnClickListener {
	/**
	 * The full Contacts object takes precedence; onCreate reads the id extra only when the object
	 * extra is missing.
	 */
	public final static String EXT_USER_CONTACT = "user.contacts";//联系人对象
	public final static String EXT_USER_ID = "userId";//联系人id
	
	/**
	 * Both server callbacks rewrite this object's focus string, so later clicks parse the latest
	 * follow value.
	 */
	private Contacts contacts;
	private Button button;
	private Button favoriteButton;
	/**
	 * True when the focus value is 1. onClick uses it to choose between sending the follow request
	 * at once or confirming first, and result's onSuccess uses it to pick which state to switch
	 * to.
	 */
	private boolean flag = false;
	
    RelativeLayout msgLayout;
	ContactDataUpdate contactDataUpdate;
	/**
	 * Starts empty and is replaced by contacts.getId() once the contact is resolved; comparing it
	 * with userLongid detects the user's own profile.
	 */
	String userId = "";
	
	/**
	 * 启动
	 */
	public static void start(Context context, String id) {
        Intent it = new Intent(context, ContactDetialActivity.class);
        it.putExtra(EXT_USER_ID, id);
        context.startActivity(it);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detial);

		contactDataUpdate = ContactDataUpdate.getInstance();
		// The object extra is tried first and the id lookup is the fallback.
		contacts = (Contacts) getIntent().getSerializableExtra(EXT_USER_CONTACT);
		if (contacts == null) {
			userId = getIntent().getStringExtra(EXT_USER_ID);
			// With a blank id, onCreate returns before any view is filled or any listener is set.
			if (StringUtil.isBlank(userId)) {
				return;
			}
			contacts = contactDataUpdate.getContactsWithoutDelete(userId);
		}
		// If the id lookup finds no contact, the screen closes.
		if(contacts==null){
			finish();
		} else {
			// Reassigned here so that the own-profile checks and all requests use the contact's
			// own id, even when the contact came from the object extra.
			userId = contacts.getId();
			initViews();
			initToolBar();
			// These two run after initViews because their callbacks write to button and
			// favoriteButton, which initViews assigns.
			getUserFocus();
			checkCommen(userId);
		}
	}
	
	/**
	 * 判断是否已加为常用联系人
	 * @param id
	 */
	private void checkCommen(String id) {
		// The answer arrives through a callback, so the favorite button is only set up once the
		// decision is known.
		CommenContacts commenContacts = new CommenContacts();
		commenContacts.isCommenList(id, new CommenContacts.OnIsCommenDecide() {
			@Override
			public void onDecide(boolean isCommen) {
				initFavoriteButton(isCommen);
			}
		});
	}
	
	/**
	 * 加为常用联系人
	 * @param id
	 */
	private void addCommen(String id) {
		// Sends a GET request that saves the contact as a common contact; requestResult handles
		// the reply.
		AddCommenContact addCommenContact = new AddCommenContact();
		addCommenContact.setUserId(id);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()+"/helper/contacts/saveContactsCommonly", addCommenContact,"GET",ProtocolType.BASE, requestResult);
	}
	
	/**
	 * On success, initFavoriteButton(true) shows the already-added text and removes the click
	 * listener, so the add request cannot be sent twice. A failure shows the server's message, and
	 * an error shows a fixed message.
	 */
	private RequestResult requestResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			initFavoriteButton(true);
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.add_commen_failed);
		}
	};
	
	private void initToolBar() {
		// left_btn is accessed as a static field of ToolBar, and tapping it closes this screen.
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(contacts.getName());
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ContactDetialActivity.this.finish();
				
			}
			
		});
	}
    
    private void initViews() {
    	ImageView photoView = (ImageView) findViewById(R.id.contact_detial_photo_iv);
    	TextView nameView = (TextView) findViewById(R.id.contact_detial_name_tv);
    	TextView jobView = (TextView) findViewById(R.id.contact_detial_job_tv);
        final TextView mobileNumber = (TextView) findViewById(R.id.contact_detial_mobile_value_tv);
        final TextView ipNumber = (TextView) findViewById(R.id.contact_detial_ipphone_value_tv);
        final TextView mailValue = (TextView) findViewById(R.id.contact_detial_mail_value_tv);
        button = (Button) findViewById(R.id.contact_detial_follow_bt);
        favoriteButton = (Button) findViewById(R.id.contact_detial_favorite_bt);
    	
        // Loads the avatar and registers the photo view for the enlarge click.
        initPhoto(photoView);
        nameView.setText(contacts.getName());
        
        jobView.setText(ContactDataUpdate.getJobStr(contacts));
        mobileNumber.setText(contacts.getMobileNumber());
        // The home phone row and its separator are made visible only when a home phone exists;
        // otherwise they keep their layout visibility.
        if (StringUtil.isNotBlank(contacts.getHomePhone())) {
        	findViewById(R.id.homephone_ly).setVisibility(View.VISIBLE);
        	findViewById(R.id.homephone_sp).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.contact_detial_homephone_value_tv)).setText(contacts.getHomePhone());
        }
        
        ipNumber.setText(contacts.getIpPhone());
        mailValue.setText(contacts.getEmail());
      
        // All three long-click listeners share this array, and each overwrites it with its own
        // view's screen position before calling popwindow.
        final int[] location = new int[2];
        
        msgLayout = (RelativeLayout) findViewById(R.id.contact_detial_action_msg_rl);
		// On the user's own profile the message label is recolored; the click is still registered,
		// but onClick answers it with a toast.
		if (userId.equals(userLongid)) {
			TextView tv = (TextView) findViewById(R.id.contact_detial_action_msg_tv);
			tv.setTextColor(getResources().getColor(R.color.catact_msg_text));
		}
		msgLayout.setOnClickListener(this);
        findViewById(R.id.contact_detial_action_work_rl).setOnClickListener(this);
        findViewById(R.id.contact_detial_mobile_msg_iv).setOnClickListener(this);
        findViewById(R.id.contact_detial_mobile_call_iv).setOnClickListener(this);
        findViewById(R.id.contact_detial_homephone_msg_iv).setOnClickListener(this);
        findViewById(R.id.contact_detial_homephone_call_iv).setOnClickListener(this);
        findViewById(R.id.contact_detial_ipphone_call_iv).setOnClickListener(this);
        findViewById(R.id.contact_detial_mail_value_tv).setOnClickListener(this);
        button.setOnClickListener(this);
    	
        // The focus string maps to the follow button: -1 hides it, 0 shows the not-followed style
        // and 1 the followed style. For example "1" sets flag to true with bnt_carebutton. Other
        // numbers leave the button unchanged, and non-numeric text is only logged.
        try {
			switch (Integer.parseInt(contacts.getFocus())) {
			case -1:
				button.setVisibility(View.GONE);
				break;
			case 0:
				flag = false;
				button.setBackgroundResource(R.drawable.bnt_nocarebutton);
				button.setText(getString(R.string.work_moment_add_remove));
				
				break;
			case 1:
				flag = true;
				button.setBackgroundResource(R.drawable.bnt_carebutton);
				button.setText(getString(R.string.work_moment_add));
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			Util.print(e.getMessage());
		}
        
        // Returning true consumes the long press, so a normal click is not also delivered; this
        // matters for the mail field, whose click opens mail.
        mobileNumber.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mobileNumber.getLocationOnScreen(location);
				popwindow(mobileNumber.getText().toString(), location,mobileNumber);
				return true;
			}
		});
        
        ipNumber.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ipNumber.getLocationOnScreen(location);
				popwindow(ipNumber.getText().toString(), location,ipNumber);
				return true;
			}
		});
        
        mailValue.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mailValue.getLocationOnScreen(location);
				popwindow(mailValue.getText().toString(), location,mailValue);
				return true;
			}
		});
	}
    
    /**
     * The button is hidden on the user's own profile. Otherwise it shows the already-added text
     * with no listener when either the server check or the local message favorite says the contact
     * is common, and the add text with this activity as listener when neither does.
     */
    private void initFavoriteButton(boolean isCommen) {
    	if (userId.equals(userLongid)) {
			favoriteButton.setVisibility(View.GONE);
		} else {
			favoriteButton.setVisibility(View.VISIBLE);
			boolean isMsgCommen = contactDataUpdate.isMsgFavorite(userId);
			if (isCommen || isMsgCommen){
				favoriteButton.setText(R.string.already_add_commen);
				favoriteButton.setOnClickListener(null);
			} else {
				favoriteButton.setText(R.string.add_to_commen);
				favoriteButton.setOnClickListener(this);
			}
		}
	}
    
    /**
	 * 显示头像
	 * 
	 * @param photoView
	 */
	private void initPhoto(final ImageView photoView) {
		// The server URL is used as a prefix to the contact's relative photo path, for example the
		// base plus "/p/u1.jpg".
		String photoUrl = PrefName.getServerUrl() + contacts.getPhotoUrl();
		Bitmap photo = new AsyncImageLoader().loadDrawable(photoUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						photoView.setImageBitmap(ImageTool
								.getRoundedBitmap(imageDrawable));
					}

				});

		// When a bitmap comes back at once, it is shown, then its cache entry is dropped and a
		// second load is started so that the callback replaces it with a freshly fetched image.
		if (photo != null) {
			photoView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
			AsyncImageLoader.removeImageCache(photoUrl);
			new AsyncImageLoader().loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					photoView.setImageBitmap(ImageTool
							.getRoundedBitmap(imageDrawable));
				}
			});
		}
		// The URL is stored as the view's tag so that onClick can pass it to showBigPhoto.
		photoView.setTag(photoUrl);
		photoView.setOnClickListener(this);
	}
	
	/**
	 * 显示大图
	 * 
	 * @param context
	 * @param imageUrl
	 */
	public static void showBigPhoto(Context context, String imageUrl) {
		if (StringUtil.isBlank(imageUrl)) {
			return;
		}
		// Every ".jpg" in the URL becomes ".big.jpg", and the current time in milliseconds is
		// appended as a query. For example, "/p/u1.jpg" becomes "/p/u1.big.jpg?" followed by a number such as
		// "123456". Each call then builds a different URL, so a cached large image is never
		// reused.
		imageUrl = imageUrl.replace(".jpg", ".big.jpg");
		imageUrl = imageUrl + "?" + Calendar.getInstance().getTimeInMillis();
		AsyncImageLoader.removeImageCache(imageUrl);
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// One URL is passed as a single-element array, and the same URL is also given as the
		// default bitmap key.
		intent.putExtra("image_urls", new String[] { imageUrl });
		intent.putExtra("ext.not.show.indicator", false);
		intent.putExtra("ext.default.bitmap", imageUrl);
		context.startActivity(intent);
	}
  
    @Override
	public void onClick(View v) {
		// Dispatches on the id of the view that was clicked; all clickable views in initViews
		// register this activity as their listener.
		switch (v.getId()) {
		case R.id.contact_detial_photo_iv:
			showBigPhoto(this, (String) v.getTag());
			break;
		case R.id.contact_detial_action_msg_rl:
			// Chat with oneself is refused with a toast instead of opening MessageActivity.
			if (userId.equals(userLongid)) {
				Util.sendToast(R.string.phone_number_yourself);
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("name", contacts.getName());
			bundle.putString("userId", contacts.getId());
			bundle.putBoolean("isRoom", false);
			JumpToActivity(MessageActivity.class, bundle);
			break;
		case R.id.contact_detial_action_work_rl:
			Intent intent = new Intent(this, NewScheduleActivity.class); 
			intent.setClass(this, NewScheduleActivity.class);
			// The schedule screen is prefilled with this contact as a one-element attendee list
			// and with a title formatted with the contact's name.
			List<Contacts> contacts2 = new ArrayList<Contacts>();
			contacts2.add(contacts);
			intent.putExtra("ext.caller_contacts", (Serializable) contacts2);
			String title = String.format(getString(R.string.work_action_to), contacts.getName());
			intent.putExtra("textMsg", title);
			startActivity(intent);
			break;
		case R.id.contact_detial_mobile_msg_iv:
			if (StringUtil.isBlank(contacts.getMobileNumber())) {
				Util.sendToast(R.string.phone_number_null);
			} else {
				PhoneUtil.sendSms(this, contacts.getMobileNumber(), "");
			}
			break;
		case R.id.contact_detial_mobile_call_iv:
			// Mobile calls first open a chooser between a direct call and the smart-phone call,
			// while home and IP phone numbers are dialed directly.
			popupCallWindow();
			break;
		case R.id.contact_detial_homephone_msg_iv:
			if (StringUtil.isBlank(contacts.getHomePhone())) {
				Util.sendToast(R.string.phone_number_null);
			} else {
				PhoneUtil.sendSms(this, contacts.getHomePhone(), "");
			}
			break;
		case R.id.contact_detial_homephone_call_iv:
			if (StringUtil.isBlank(contacts.getHomePhone())) {
				Util.sendToast(R.string.phone_number_null);
			} else {
				PhoneUtil.callNumber(this, contacts.getHomePhone());
			}
			break;
		case R.id.contact_detial_ipphone_call_iv:
			if (StringUtil.isBlank(contacts.getIpPhone())) {
				Util.sendToast(R.string.phone_number_null);
			} else {
				PhoneUtil.callNumber(this, contacts.getIpPhone());
			}
			break;
		case R.id.contact_detial_mail_value_tv:
			MailUtil.sendMailTo(this, contacts.getEmail());
			break;
		case R.id.contact_detial_follow_bt:
			// When flag is true the follow request is sent straight away; otherwise a confirmation
			// dialog is shown first, and it sends the same request when OK is tapped.
			if (flag) {
				focususer(Integer.parseInt(contacts.getFocus()));
			} else {
				dialog();
			}
			break;
		case R.id.contact_detial_favorite_bt:
			addCommen(userId);
			// The result is set as soon as the request is sent, not in the success callback.
			setResult(Activity.RESULT_OK);
			break;
		default:
			break;
		}
	}
    
    /**
	 * 关注取消关注
	 * 
	 * @param isFollow
	 */
	private void focususer(int isFollow) {
		// Builds the request with the session token and language. A value of 1 selects the
		// focususer path and 0 selects cancelfocususer; any other value leaves the path empty, so
		// the request goes to the bare server URL.
		FocusUserSend focususerSend = new FocusUserSend();
		focususerSend.setUserId(contacts.getId());
		focususerSend.setToken(token);
		focususerSend.setLang(langString);
		String pro = "";
		if (isFollow == 1) {
			flag = true;
			pro = "/helper/workhome/focususer";
		} else if (isFollow == 0) {
			flag = false;
			pro = "/helper/workhome/cancelfocususer";
		}
		sendRequest(
				mSharedPreferences.getString("serverURL",
						"https://server.example") + pro, focususerSend,
				"POST", ProtocolType.MOMENTFOLLOW, result);
	}
	
	/**
	 * Each success flips the state. When flag is true, focus "0" is stored and the not-followed
	 * style is shown; otherwise focus "1" and the followed style. Both the in-memory contact and
	 * ContactDataUpdate are updated. Failures and errors are left to the base class.
	 */
	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MOMENTFOLLOW;
		}
		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			if (flag) {
				flag = false;
				contacts.setFocus("0");
				contactDataUpdate.updateFocus("0", userId);
				button.setBackgroundResource(R.drawable.bnt_nocarebutton);
				button.setText(getString(R.string.work_moment_add_remove));
			} else {
				flag = true;
				contacts.setFocus("1");
				contactDataUpdate.updateFocus("1", userId);
				button.setBackgroundResource(R.drawable.bnt_carebutton);
				button.setText(getString(R.string.work_moment_add));
			}
		}
		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}
	};

	/**
	 * The confirmation message is formatted with the contact's name. OK sets RESULT_OK and sends
	 * the request with the current focus value, while Cancel only closes the dialog.
	 */
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String str = getString(R.string.work_moment_dialog_alert_0);
		str = String.format(str, contacts.getName());
		builder.setMessage(str);
		builder.setPositiveButton(getString(R.string.work_moment_ok_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				focususer(Integer.parseInt(contacts.getFocus()));
			}
		});
		builder.setNegativeButton(getString(R.string.work_moment_cancle_button), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 呼叫我框
	 */
	private void dialogCaasCallInfo(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String str = getString(R.string.caas_call_from_personal_alert);
		str = String.format(str, contacts.getName());
		builder.setMessage(str);
		builder.setPositiveButton(getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * POSTs the contact's id with the token and language to fetch the current follow state;
	 * resultFocus applies the reply.
	 */
	private void getUserFocus() {
		BaseSendByUser base = new BaseSendByUser();
		base.setUserId(userId);
		base.setToken(token);
		base.setLang(langString);
		sendRequest(serverUrl + "/helper/workhome/getFocusInfoByUid", base,
				"POST", ProtocolType.MOMENTFOCUS, resultFocus);
	}
	
	/**
	 * The server value overrides the focus that came with the intent. It is stored on the contact
	 * and in ContactDataUpdate, then mapped to the button with the same -1, 0 and 1 cases as
	 * initViews.
	 */
	RequestResult resultFocus = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MOMENTFOCUS;
		}
		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			// The reply object is cast to WorkMomentFocusResult, whose data holds the integer
			// focus value.
			WorkMomentFocusResult base = (WorkMomentFocusResult)object;
			int other = base.getData().getResObj();
			contacts.setFocus(String.valueOf(other));
			contactDataUpdate.updateFocus(String.valueOf(other), userId);
			switch (other) {
			case -1:
				button.setVisibility(View.GONE);
				break;
			case 0:
				flag = false;
				button.setBackgroundResource(R.drawable.bnt_nocarebutton);
				button.setText(getString(R.string.work_moment_add_remove));
				break;
			case 1:
				flag = true;
				button.setBackgroundResource(R.drawable.bnt_carebutton);
				button.setText(getString(R.string.work_moment_add));
				break;
			default:
				break;
			}
		}
		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}
	};
	
	/**
	 * Blank content shows nothing. Otherwise a copy popup appears below the long-pressed view;
	 * tapping it copies the text and dismisses the popup.
	 */
	private void popwindow(final String content , int[] location , View view){ //位置的数组
		if(!StringUtil.isBlank(content)){
			View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.copy_popup,null);
	        final PopupWindow popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        // The popup is focusable and touchable outside, and it is given a background drawable,
	        // which older platform versions need before an outside touch will dismiss it.
	        popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
	        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	        popupWindow.update();
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.showAsDropDown(view);
	        LinearLayout ly = (LinearLayout) layout.findViewById(R.id.copy_pop_ly);
	        ly.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Util.copy(content ,ContactDetialActivity.this);
					popupWindow.dismiss();
				}
			});
		}
	}
	
	/**
	 * 选择回拨或呼叫方式对话框
	 */
	private void popupCallWindow(){
		// Both choices first check for a blank mobile number. Item 0 dials the number directly.
		// Item 1 shows a progress bar and starts a call through SmartPhoneHelper with the
		// contact's id; success opens the call panel and failure shows the error, and both hide
		// the progress bar.
		new AlertDialog.Builder(ContactDetialActivity.this)
				.setItems(new String[]{getString(R.string.personal_record_call_back_button_caption),
								getString(R.string.personal_record_call_caas_button_caption)},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case 0:
								if (StringUtil.isBlank(contacts.getMobileNumber())) {
									Util.sendToast(R.string.phone_number_null);
								} else {
									PhoneUtil.callNumber(ContactDetialActivity.this, contacts.getMobileNumber());
								}
								break;
							case 1:
								if (StringUtil.isBlank(contacts.getMobileNumber())) {
									Util.sendToast(R.string.phone_number_null);
								} else {
									showProgBar(getString(R.string.caas_call_progress));
									SmartPhoneHelper.callPersonal(ContactDetialActivity.this, contacts.getId(), new SmartPhoneHelper.OnCallStatusChange() {
										@Override
										public void onCallSuccess(CaasHistoryRecord caasHistoryRecord) {
											SmartPhoneHelper.startCallPanel(ContactDetialActivity.this,caasHistoryRecord);
											hideProgBar();
										}
                                        @Override
                                        public void onCallFailed(String errorMsg) {
                                            Util.sendToast(errorMsg);
                                            hideProgBar();
                                        }
                                    });
								}
								break;
						}
					}
				}).setCancelable(true).show();

	}
}
