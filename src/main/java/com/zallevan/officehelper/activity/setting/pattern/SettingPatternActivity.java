/*
 * Settings screen that turns the unlock pattern on or off and opens pattern editing, each only
 * after the user re-enters the account password. The switch listener undoes the user's toggle and
 * calls popupInputPasswd, which checks the typed text against the stored password before it acts.
 * Turning the pattern on goes through PatternModifyActivity for a result, and onActivityResult
 * then stores the enabled flag and moves the switch. Turning it off clears the stored pattern at
 * once, and resetting just opens the editor.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

public class SettingPatternActivity extends BaseActivityWithPattern implements
		View.OnClickListener {
	/**
	 * Request code for the PatternModifyActivity launch from action 1; onActivityResult only
	 * reacts to this code.
	 */
	private static final int REQUEST_CODE_ENABLE_PATTERN_SWITCH = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pattern);
		initToolBar();
		initViews();
	}

	/**
	 * The title is refreshed on every resume, so it reflects a pattern saved or cleared in
	 * PatternModifyActivity while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		updateModifyTitle();
		super.onResume();
	}

	/**
	 * Shows the "modify" title when PatternUtil reports a stored pattern, otherwise the "set"
	 * title.
	 */
	private void updateModifyTitle() {
		TextView modifyTitle = (TextView) findViewById(R.id.setting_pattern_title);
		if (PatternUtil.hasPassword()) {
			modifyTitle.setText(R.string.pattern_modify_title);
		} else {
			modifyTitle.setText(R.string.pattern_setting_title);
		}
	}

	/**
	 * Sets the switch from the stored state and installs the real listener; it is called again
	 * after each programmatic switch change to put that listener back.
	 */
	private void initViews() {
		final SlideSwitch sw = (SlideSwitch) findViewById(R.id.enabel_switch);
		sw.setStatus(PatternUtil.needShowPattern());
		sw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(SlideSwitch sb, int status) {
				// The toggle is reverted at once, so the switch changes only after the password
				// check and follow-up step succeed: turning on runs action 1 and turning off runs
				// action 3.
				if (status == SlideSwitch.SWITCH_ON) {
					sb.setStatus(false);
					popupInputPasswd(1);
				} else {
					sb.setStatus(true);
					popupInputPasswd(3);
				}
			}
		});

		findViewById(R.id.setting_pattern_ly).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupInputPasswd(2);
					}
				});
	}

	/**
	 * 
	 * @param action
	 *            1 for enable pattern; 2 for reset pattern; 3 for clear pattern
	 */
	protected void popupInputPasswd(final int action) {
		// Each call builds a new dialog. A wrong password keeps the dialog open and clears the
		// field. Action values other than 1, 2 and 3 just close the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		final LinearLayout layout = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.alert_verify_passwd, null);
		layout.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String passwd = PrefName.getCurrUserPasswd();
						String input = ((EditText) layout
								.findViewById(R.id.passwd_et)).getText()
								.toString();
						// A plain equality check against the current user's stored password; an
						// empty entry matches only an empty stored password.
						if (passwd.equals(input)) {
							alertDialog.dismiss();
							switch (action) {
							case 1:
								startActivityForResult(new Intent(
										SettingPatternActivity.this,
										PatternModifyActivity.class),
										REQUEST_CODE_ENABLE_PATTERN_SWITCH);
								break;
							case 2:
								startActivity(new Intent(
										SettingPatternActivity.this,
										PatternModifyActivity.class));
								break;
							case 3:
								// An empty listener is installed before the status change so that
								// any callback from this programmatic change is not taken as a
								// user toggle; initViews then restores the real listener and
								// re-reads the now-cleared state.
								PatternUtil.clearPasswd();
								SlideSwitch sw = (SlideSwitch) findViewById(R.id.enabel_switch);
								sw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
									@Override
									public void onSwitchChanged(
											SlideSwitch sb, int state) {
									}
								});
								((SlideSwitch)findViewById(R.id.enabel_switch)).setStatus(false);
								initViews();
								break;
							}
						} else {
							Util.sendToast(R.string.pattern_input_passwd_error);
							((EditText) layout.findViewById(R.id.passwd_et))
									.setText("");
						}
					}
				});
		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.setView(layout);
		alertDialog.show();
		// Called after show() so the password field is already attached when the keyboard is
		// requested for it.
		Util.showKeyboard(layout.findViewById(R.id.passwd_et),
				SettingPatternActivity.this);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.pattern_title));
		// left_btn is a static field of ToolBar, set up when the ToolBar instance is constructed
		// on the line above.
		ToolBar.left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.setting_pattern_ly:
			startActivity(new Intent(this, PatternModifyActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The enable flag is saved only when the editor returns RESULT_OK; a cancelled edit leaves
		// the switch off.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ENABLE_PATTERN_SWITCH:
				PatternUtil.setPatternEnableStatus(true);
				SlideSwitch sw = (SlideSwitch) findViewById(R.id.enabel_switch);
				// Same listener swap as in action 3: the switch is set on without running the real
				// listener, and initViews restores it.
				sw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
					@Override
					public void onSwitchChanged(SlideSwitch sb, int state) {
					}
				});
				((SlideSwitch)findViewById(R.id.enabel_switch)).setStatus(true);
				initViews();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
