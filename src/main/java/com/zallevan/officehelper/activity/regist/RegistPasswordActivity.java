/*
 * Collects the password, repeated password, enterprise name and user name that complete a
 * registration begun elsewhere, then posts them to the server's register endpoint. The partly
 * filled RegistUser arrives as an intent extra and is completed only when the finish button is
 * pressed. Text watchers and the agreement checkbox keep that button enabled only while all four
 * fields are non-blank and the box is ticked. Typing an enterprise name asks the server for
 * matching names, refills the shared entNames list and refreshes the dropdown. On success
 * RegistSuccessActivity is opened for a result, and its OK result is handed back to this
 * activity's caller.
 */
package com.zallevan.officehelper.activity.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.regist.dto.result.GetRegistedEntNames;
import com.zallevan.officehelper.activity.regist.dto.result.RegistUserResult;
import com.zallevan.officehelper.activity.regist.dto.send.GetRegistEnt;
import com.zallevan.officehelper.activity.regist.dto.send.RegistUser;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistPasswordActivity extends BaseActivity {

	// 注册成功界面
	private static final int SHOW_REGIST_SUCCESS = 10;

	/**
	 * Backing list shared with titleAdapter; the server callback clears and refills it in place,
	 * so the adapter shows new names without being rebuilt.
	 */
	private List<String> entNames = new ArrayList<String>();

	/**
	 * The RegistUser is stored under the key "registUser", which attempFinishRegist reads back and
	 * completes before sending.
	 */
	public static void start(Activity activity, RegistUser registUser,
			int requestCode) {
		activity.startActivityForResult(new Intent(activity,
				RegistPasswordActivity.class).putExtra("registUser", registUser),
				requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regist_password);

		// findViews must run first, because init and refreshFinishBtStatus use the view fields it
		// assigns.
		findViews();
		initToolbar();
		init();

		// Sets the starting button state, since the watchers only fire on later edits.
		refreshFinishBtStatus();

	}

	private void findViews() {
		titleEt = (AutoCompleteTextView) findViewById(R.id.title_et);
		nameEt = (EditText) findViewById(R.id.name_et);
		passwdEt = (EditText) findViewById(R.id.passwd_et);
		rePasswdEt = (EditText) findViewById(R.id.re_passwd_et);
		finishBt = (Button) findViewById(R.id.regist_finish_bt);
		serviceCb = (CheckBox) findViewById(R.id.service_cb);
	}

	private void initToolbar() {

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(
				R.string.regist_password_activity_title));

		// Closing here calls finish without setResult, so the caller receives RESULT_CANCELED.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	

	/**
	 * Sends the current enterprise text as the key in a GET request. Each response clears and
	 * refills entNames, so when several requests overlap the last response handled decides the
	 * list.
	 */
	private void getRegistedEnterNames(String key){
		GetRegistEnt getRefistEnt = new GetRegistEnt();
		getRefistEnt.setKey(key);
		String url = PrefName.getServerUrl() + "/out/trial/getEntNames";
		HttpProtocolService.sendProtocol(url,
				getRefistEnt, "GET", ProtocolType.GET_REGISTED_ENT_NAMES,
				new RequestResult() {
					@Override
					public ProtocolType getType() {
						return super.getType();
					}

					@Override
					public void onSuccess(Object response) {
						GetRegistedEntNames result = (GetRegistedEntNames) response;
						
						if (result != null && result.getData() != null) {
							
							// Clearing first keeps only this response's names; null entries are
							// skipped rather than added.
							entNames.clear();
							
							for(GetRegistedEntNames.RegistedEnt ent : result.getData()){
								if(ent != null) entNames.add(ent.getName());
							}
							
							// The null check covers a response arriving before initTitleEditText
							// has created the adapter.
							if(titleAdapter != null) titleAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(CharSequence failure) {
						Util.print(failure);
						// The failure is always printed, but a toast is shown only when the text
						// is non-null.
						if(failure != null){
							Util.sendToast(failure.toString());
						}
					}

					@Override
					public void OnErrorResult(CharSequence error) {
						super.OnErrorResult(error);
					}
				});
	}
	
	/**
	 * One handler serves both the agreement link and the finish button, dispatching on the view
	 * id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.server_link:
				// 打开服务协议
				startActivity(new Intent(RegistPasswordActivity.this, ServiceActivity.class));
				break;
			case R.id.regist_finish_bt:
				// 完成注册
				attempFinishRegist();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Every edit of the enterprise field, including the setText done when a suggestion is chosen,
	 * starts a new server lookup and rechecks the button.
	 */
	private TextWatcher entNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				getRegistedEnterNames(s.toString());
			}
			refreshFinishBtStatus();
		}
	};

	/**
	 * The same instance is attached to the name field and both password fields; it only rechecks
	 * the button.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			refreshFinishBtStatus();

		}
	};
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			refreshFinishBtStatus();
		}
	};
	private AutoCompleteTextView titleEt;
	private EditText nameEt;
	private EditText passwdEt;
	private EditText rePasswdEt;
	private Button finishBt;
	private CheckBox serviceCb;

	EntNamesAdapter titleAdapter = null;

	/**
	 * The adapter's filter never narrows the list: performFiltering returns null and
	 * publishResults only notifies. The dropdown therefore shows whatever entNames currently holds
	 * from the last server response.
	 */
	private class EntNamesAdapter extends ArrayAdapter<String> {

		public EntNamesAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		
		
		private ArrayFilter mFilter = null;
		// 不做本地过滤，候选列表由服务端返回
		private class ArrayFilter extends Filter{

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return null;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				EntNamesAdapter.this.notifyDataSetChanged();
			}
		}
		@Override
		public Filter getFilter() {
			// The filter is created on first request and then reused for the adapter's lifetime.
			if(mFilter == null){
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}
	}
	
	private void initTitleEditText() {
		
		 

		// A threshold of 1 lets the dropdown open after a single typed character.
		titleEt.setThreshold(1);
		
		titleEt.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		titleEt.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		titleAdapter = new EntNamesAdapter(this, R.layout.register_ent_name_row, entNames);
		titleEt.setAdapter(titleAdapter);
		
		titleEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A chosen non-blank name replaces the text and the cursor moves to its end.
				// Because this calls setText, entNameWatcher fires again and sends another lookup
				// for the chosen name.
				if (entNames != null) {
					String name = (String) parent.getItemAtPosition(position);
					if (StringUtil.isNotBlank(name)) {
						titleEt.setText(name);
						titleEt.setSelection(name.length());
					}
				}
			}
		});

	}

	private void init() {

		// 注册信息修改时，验证方法
		titleEt.addTextChangedListener(entNameWatcher);
		nameEt.addTextChangedListener(textWatcher);
		passwdEt.addTextChangedListener(textWatcher);
		rePasswdEt.addTextChangedListener(textWatcher);

		// 是否同意协议
		serviceCb.setOnCheckedChangeListener(this.onCheckedChangeListener);

		findViewById(R.id.server_link).setOnClickListener(onClickListener);
		finishBt.setOnClickListener(onClickListener);
		
		initTitleEditText();

	}

	/**
	 * 尝试结束注册
	 */
	private void attempFinishRegist() {
		// 验证信息
		String passwd = passwdEt.getText().toString();
		// The checks run in a fixed order: password format, then equality, then enterprise name.
		// The first failure shows its toast and returns, so nothing is sent.
		String rePasswd = rePasswdEt.getText().toString();

		// 验证密码格式
		if (!checkPasswdFormat(passwd)) {
			Util.sendToast(R.string.regist_password_invalid);
			return;
		}

		// 验证两次输入的密码是否相等
		if (!passwd.equals(rePasswd)) {
			Util.sendToast(R.string.regist_password_different);
			return;
		}

		// 验证企业名称的长度
		String entName = titleEt.getText().toString();
		// isBlank is checked first, then the length must be at least 3. For example, "AB" is
		// rejected and "ABC" passes.
		if (StringUtil.isBlank(entName) || entName.length() < 3) {
			Util.sendToast( R.string.regist_ent_name_too_short);
			return;
		}

		// The user name gets no check here beyond the button's non-blank rule.
		RegistUser registUser = (RegistUser) getIntent().getSerializableExtra("registUser");
		registUser.setPassword(passwd);
		registUser.setEntName(entName);
		registUser.setUserName(nameEt.getText().toString());

		// Each of the three callbacks below hides this progress bar before doing anything else.
		showProgBar(getString(R.string.regist_pregress));

		String url = PrefName.getServerUrl() + "/out/trial/register";
		HttpProtocolService.sendProtocol(url,
				registUser, "POST.NOTOKEN", ProtocolType.REGIST_USER,
				new RequestResult() {
					@Override
					public ProtocolType getType() {
						return super.getType();
					}

					@Override
					public void onSuccess(Object response) {

						hideProgBar();
						RegistUserResult result = (RegistUserResult) response;
						if(result != null){
							// A data value of 1 opens the success screen with isNewDomain true;
							// any other value gives false. Its result comes back to
							// onActivityResult under SHOW_REGIST_SUCCESS.
							RegistSuccessActivity.start(RegistPasswordActivity.this, result.getData() == 1, SHOW_REGIST_SUCCESS);
						}
					}

					@Override
					public void onFailure(CharSequence failure) {
						hideProgBar();
						Util.print(failure);
						Util.sendToast(failure);
					}

					@Override
					public void OnErrorResult(CharSequence error) {
						hideProgBar();
						super.OnErrorResult(error);
					}
				});
	}

	/**
	 * 验证用户密码输入格式
	 */
	private boolean checkPasswdFormat(String passwd) {
		boolean isValid = false;
		if (passwd != null) {
			Pattern pattern;
			Matcher matcherab; // 包含字母和数字
			// The class also lists ',', so commas pass this check along with digits and ASCII
			// letters. The '*' allows an empty string, which the length check then rejects. For
			// example, "abc123" passes, while "abc_123" fails here.
			pattern = Pattern.compile("[0-9,a-z,A-Z]*");
			matcherab = pattern.matcher(passwd);
			isValid = matcherab.matches();
			// 密码长度
			if (isValid) {
				// The length must be 6 to 16 inclusive: "abc12" (5) fails and a 16-character
				// password passes.
				if (passwd.length() < 6 || passwd.length() > 16) {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * 刷新完成按钮的可用状态
	 */
	private void refreshFinishBtStatus() {
		// This only tests for presence; the password rules are enforced when the button is
		// clicked.
		boolean canClick = StringUtil.isNotBlank(titleEt.getText().toString())
				&& StringUtil.isNotBlank(nameEt.getText().toString())
				&& StringUtil.isNotBlank(passwdEt.getText().toString())
				&& StringUtil.isNotBlank(rePasswdEt.getText().toString())
				&& serviceCb.isChecked();
		finishBt.setEnabled(canClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result is passed on. Because the success screen blocks the back key, its
		// finish button is the usual way that result arrives.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SHOW_REGIST_SUCCESS:
				// The typed password is added under "registed.passwd" only for the auto-login
				// action. The same Intent is then returned to this activity's caller, carrying
				// both the action and the password.
				if(data != null && RegistSuccessActivity.ACTION_AUTO_LOGIN.equals(data.getAction())){
					data.putExtra("registed.passwd", passwdEt.getText().toString());
				}
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
