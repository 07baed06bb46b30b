/*
 * Shows one public account and lets the user follow it, cancel it, or toggle whether its messages
 * are received. The account arrives as a serialized intent extra. getAccount swaps in the locally
 * stored copy if one exists, and otherwise fetches the detail from the server and redraws through
 * service(). The follow button posts an apply or cancel request depending on the account's focus.
 * A success updates the local store: following reveals the receive switch, while cancelling
 * deletes stored messages for the account, returns RESULT_OK and closes the screen. The switch
 * posts the receive state to the server and, on success, writes it locally.
 */
package com.zallevan.officehelper.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.BaseObjectResult;
import com.zallevan.officehelper.protocol.result.PublicAccountDetailResult;
import com.zallevan.officehelper.protocol.send.PublicAccountFeatures;
import com.zallevan.officehelper.protocol.send.PublicUpdateState;
import com.zallevan.officehelper.protocol.send.PublicaccountSend;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataUpdate;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

public class PublicAccountDetailActivity extends BaseActivityWithPattern {
	private ImageView logoImage;

	private TextView nameTextView;

	private TextView infoTextView;

	private TextView sourcetv;

	private RelativeLayout historyLayout;

	private RelativeLayout msgLayout;

	private Button followBtn;

	private RelativeLayout reLayout;

	private LinearLayout receiveLayout;

	private ProgressDialog progressDialog;

	SlideSwitch slideSwitch;

	private CheckBox checkBox;

	private ImageView reImage;

	PublicAccount account = null;

	/**
	 * True means the next follow-button press sends a follow request without confirmation. False
	 * means it asks to cancel and first shows the confirmation dialog.
	 */
	private boolean flag = false;

	/**
	 * Receive state last chosen on the switch: 0 means on, 1 means off. updateResult writes this
	 * value locally when the server accepts it.
	 */
	int state = 0;

	private MessageDataUpdate mMessageDataUpdate;

	AsyncImageLoader imageLoader;

	private PubAccountDataUpdate accountDataUpdate;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.public_account_detail_history_layout:
				bundle.putSerializable("account", account);
				bundle.putBoolean("isHistory", true);
				JumpToActivity(PublicAccountHistoryActivity.class, bundle);
				break;
			case R.id.public_account_detail_msg_layout:
				bundle.putSerializable("account", account);
				bundle.putBoolean("isHistory", false);
				JumpToActivity(PublicAccountMessageActivity.class, bundle);
				break;
			case R.id.public_account_detail_follow:
				// Focus 2 blocks both actions and only shows the review notice.
				if(account.getFocus() ==2) {
					Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_acount_review));
				} else {
					if (flag) {
						sendRequest(account.getAccount());
					} else {
						dialog();
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account_detail);
		initToolBar();
		// The account must be read before anything uses it. init must run before getAccount, which
		// needs accountDataUpdate. getAccount runs before service so the first render can use the
		// stored copy.
		account = (PublicAccount) getIntent().getSerializableExtra("account");
		init();
		getAccount();
		service();
		setListener();
	}

	private void initToolBar() {
		ToolBar toolbar = new ToolBar(this);
		// hideRightButton is a static call on ToolBar, made right after the instance is created.
		ToolBar.hideRightButton();
		toolbar.setToolbarCentreText(getString(R.string.public_account_detail_title));
	}

	private void init() {
		logoImage = (ImageView) findViewById(R.id.public_account_detail_image);
		nameTextView = (TextView) findViewById(R.id.public_account_detail_name);
		infoTextView = (TextView) findViewById(R.id.public_account_detail_info_content);
		sourcetv = (TextView) findViewById(R.id.public_account_detail_content);
		historyLayout = (RelativeLayout) findViewById(R.id.public_account_detail_history_layout);
		followBtn = (Button) findViewById(R.id.public_account_detail_follow);
		receiveLayout = (LinearLayout) findViewById(R.id.public_account_detail_receive_layout);
		msgLayout = (RelativeLayout) findViewById(R.id.public_account_detail_msg_layout);
		slideSwitch = (SlideSwitch) findViewById(R.id.public_account_detail_slideSwitch);
		imageLoader = new AsyncImageLoader();
		reImage = (ImageView) findViewById(R.id.public_account_detail_switch_image);
		reLayout = (RelativeLayout) findViewById(R.id.public_account_detail_switch_layout);
		slideSwitch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SlideSwitch sb, int checkState) {
				Util.print("CheckState:  " + checkState);
				// Switch on maps to state 0 and off to state 1. The request is sent on every
				// change.
				if (checkState == SlideSwitch.SWITCH_ON) {
					state = 0;
				} else {
					state = 1;
				}
				updateReceiveState(account.getAccount(), state);
			}
		});
		accountDataUpdate = new PubAccountDataUpdate(this);
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		historyLayout.setOnClickListener(listener);
		followBtn.setOnClickListener(listener);
		receiveLayout.setOnClickListener(listener);
		msgLayout.setOnClickListener(listener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void service() {
		Bitmap bitmap = null;

		// The rounded default picture is shown first, so the logo is never blank while a remote
		// icon loads.
		Bitmap defaultBitmap = ImageTool.drawableToBitmapByBD(this.getResources().getDrawable(R.drawable.nophoto));
		logoImage.setImageBitmap(ImageTool.getRoundedBitmap(defaultBitmap));

		String photoUrl = account.getIcon();
		// The icon path is appended to the stored server base URL. A blank path skips loading and
		// keeps the default.
		if (StringUtil.isNotBlank(photoUrl)) {
			bitmap = imageLoader.loadDrawable(mSharedPreferences.getString("serverURL", "https://m.server.example") + photoUrl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					logoImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			});
		}

		// If loadDrawable returns a bitmap at once, it is shown now. Otherwise the default stays
		// until the callback delivers the loaded image.
		if (bitmap == null) {
			logoImage.setImageBitmap(ImageTool.getRoundedBitmap(defaultBitmap));
		} else {
			logoImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
		}

		nameTextView.setText(account.getName());
		infoTextView.setText(account.getIntro());
		if (StringUtil.isNotBlank(account.getSource()))
			sourcetv.setText(getString(R.string.public_acount_source_title) + account.getSource());
		// Accounts with type 0 get no follow button or switch row, but the receive layout stays
		// visible.
		if (account.getType() == 0) {
			reImage.setVisibility(View.GONE);
			reLayout.setVisibility(View.GONE);
			followBtn.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.VISIBLE);
		} else {
			// Focus 0 renders as followed, with a remove button and the receive layout shown.
			// Focus 1 renders as not followed, with an add button. Other focus values leave flag
			// at its current value and the button unchanged.
			switch (account.getFocus()) {
			case 0:
				flag = false;
				receiveLayout.setVisibility(View.VISIBLE);
				followBtn.setBackgroundResource(R.drawable.bnt_nocarebutton);
				followBtn.setText(getString(R.string.public_account_add_remove));
				break;
			case 1:
				flag = true;
				followBtn.setBackgroundResource(R.drawable.bnt_carebutton);
				followBtn.setText(getString(R.string.public_account_add));
				break;
			default:
				break;
			}
			// Receive 0 turns the switch on and 1 turns it off. Any other value leaves the switch
			// as it is.
			switch (account.getReceive()) {
			case 0:
				slideSwitch.setStatus(true);
				break;
			case 1:
				slideSwitch.setStatus(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Overloads the inherited five-argument sendRequest, which it calls at the end with the chosen
	 * endpoint.
	 */
	private void sendRequest(String acount) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner text is chosen from flag as it stood when the user pressed the button,
		// before the recomputation below.
		if (flag) {
			progressDialog.setMessage(getString(R.string.public_account_detail_adding_tip));
		} else {
			progressDialog.setMessage(getString(R.string.public_account_alert_cancel));
		}
		progressDialog.setCancelable(false);
		progressDialog.show();

		PublicAccountFeatures paFeatures = new PublicAccountFeatures();
		paFeatures.setPubAccount(acount);
		paFeatures.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
		paFeatures.setLang(langString);

		String url ;
		// flag is recomputed from focus so that showView takes the branch matching the endpoint
		// actually sent. Focus 1 selects the apply endpoint, and any other focus selects cancel.
		if (account.getFocus() == 1) {
			flag = true;
			url = "/helper/pubaccount/userapplypubaccount";
		}else{
			flag = false;
			url = "/helper/pubaccount/usercancelpubaccount";
		}
		
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + url, paFeatures, "POST", ProtocolType.PUBLICFEATURES, result);
	}

	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICFEATURES;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			BaseObjectResult result = (BaseObjectResult) object;
			// This local state is the response's state, not the receive-state field of the
			// activity.
			int state = result.getData().getResObj().getState();
			// A response state of 2 leaves the screen unchanged and shows the review notice. Any
			// other state applies the result through showView.
			if (state != 2) {
				showView();
			} else {
				progressDialog.dismiss();
				Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_acount_review));
			}
		}

		@Override
		public void onFailure(CharSequence msg) {
			super.onFailure(msg);
			progressDialog.dismiss();
			Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_account_add_fail));
		}

		@Override
		public void OnErrorResult(CharSequence msg) {
			super.OnErrorResult(msg);
			progressDialog.dismiss();
			Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_account_add_fail));
		}
	};

	private void showView() {
		progressDialog.dismiss();
		// After a follow succeeds, the local focus becomes 0, receiving is shown as on, and flag
		// is set to false. The next press therefore asks for confirmation to cancel.
		if (flag) {
			account.setFocus(0);
			accountDataUpdate.updateFocus(0, account.getId());
			slideSwitch.setStatus(true);
			Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_account_add_ok));
			receiveLayout.setVisibility(View.VISIBLE);
			followBtn.setBackgroundResource(R.drawable.bnt_nocarebutton);
			followBtn.setText(getString(R.string.public_account_add_remove));
			flag = false;
		} else {
			// Cancelling removes the account's stored messages and marks it focus 1 locally.
			// RESULT_OK lets the caller know the account changed before this screen closes.
			mMessageDataUpdate = new MessageDataUpdate(this);
			mMessageDataUpdate.deleteAccountMsg(account.getAccount());
			accountDataUpdate.updateFocus(1, account.getId());
			setResult(RESULT_OK);
			finish();
		}
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getString(R.string.public_account_dialog_alert_0);
		// The account name fills the format placeholder in the confirmation text.
		message = String.format(message, account.getName());
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.public_account_ok_button), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				sendRequest(account.getAccount());

			}
		});
		builder.setNegativeButton(getString(R.string.public_account_cancle_button), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 
	 * @param account_id
	 *            ：公共帐号
	 * @param receiveState
	 *            ：接收状态（0：接收、1：不接收）
	 */

	private void updateReceiveState(String account_id, int receiveState) {
		// Posts the receive choice for one account. Only updateResult's success path writes it to
		// the local store.
		PublicUpdateState pUpdateState = new PublicUpdateState();
		pUpdateState.setPubAccount(account_id);
		pUpdateState.setReceiveState(receiveState);
		pUpdateState.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
		pUpdateState.setLang(langString);
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/updatereceivestate", pUpdateState, "POST",
				ProtocolType.PUBLICUPDATESTATE, updateResult);
	}

	RequestResult updateResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICUPDATESTATE;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			// The field state is read when the response arrives, so it reflects the switch's
			// latest position at that moment.
			accountDataUpdate.updateReceiveState(state, account.getId());
			if (state == 1)
				Util.sendToast(PublicAccountDetailActivity.this, getString(R.string.public_account_no_detail_subscribe));
		}

		@Override
		public void onFailure(CharSequence msg) {
			super.onFailure(msg);
		}

		@Override
		public void OnErrorResult(CharSequence msg) {
			super.OnErrorResult(msg);
		}

	};

	/** 若数据库中没有，向服务器端请求 */
	private void getAccount() {
		// The intent copy supplies only the id and account string here. A stored row with that id
		// fully replaces it.
		PublicAccount account = accountDataUpdate.getAccountById(this.account.getId());
		if (account != null) {
			this.account = account;
		} else {
			PublicaccountSend publicSend = new PublicaccountSend();
			publicSend.setPubAccount(this.account.getAccount());
			// The inherited token field is sent here, unlike the other requests, which read
			// currenttoken from preferences.
			publicSend.setToken(token);
			publicSend.setLang(langString);
			sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/getpubaccountdetail", publicSend, "POST",
					ProtocolType.PUBLICACCOUNTDETAIL, pubAccountResult);
		}
	}

	RequestResult pubAccountResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICACCOUNTDETAIL;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			PublicAccountDetailResult result = (PublicAccountDetailResult) object;
			// The server copy replaces the account, is saved so later visits find it locally, and
			// is rendered again by service.
			account = result.getData().getResObj();
			accountDataUpdate.savePubAccount(account);
			service();
		}

		@Override
		public void onFailure(CharSequence msg) {
			// On failure nothing changes, and the screen keeps showing the data passed in the
			// intent.
			super.onFailure(msg);
		}

		@Override
		public void OnErrorResult(CharSequence msg) {
			super.OnErrorResult(msg);
		}

	};
}
