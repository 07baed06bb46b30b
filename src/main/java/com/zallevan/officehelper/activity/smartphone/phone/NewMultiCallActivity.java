/*
 * Screen for setting up a multi-party call. It fills in a default meeting name and sets the caller
 * to the current user; the caller can be changed with a contact picker. Called parties come from
 * contacts and from numbers typed into an input field. Tapping start checks the fields in a fixed
 * order, builds a StartMultiCall with the display-number mode from the radio buttons, and hands it
 * to the base class's startCall. The list view, caller view, radio buttons and called-party
 * helpers are fields and methods inherited from NewCallBaseActivity.
 */
package com.zallevan.officehelper.activity.smartphone.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.activity.smartphone.NewCallBaseActivity;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHelper;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.send.StartMultiCall;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class NewMultiCallActivity extends NewCallBaseActivity implements View.OnClickListener {

    public static final String EXT_INT_CALL_START_TYPE = "callStartType";

    /**
     * Upper limit on chosen contacts and typed numbers together. Nine or more are rejected before
     * the request is built.
     */
    private static final int MAX_CALLED_COUNT = 8;

    /**
     * Sent with the caller picker so its result can be told apart from other activity results.
     */
    public static final int REQUEST_CODE_CHANGE_CALLER = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_multi_call);

        // The list view and caller view are looked up before the init methods run.
        mListView = (ListView) findViewById(R.id.called_lv);

        callerTextView = (TextView) findViewById(R.id.caller_value_tv);
        callerTextView.setOnClickListener(this);
        initDataList();
        initViews();
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolbar = new ToolBar(this);
        toolbar.setToolbarCentreText(this.getString(R.string.new_multi_call_title));
        // Toolbar buttons are static fields of ToolBar. Their clicks reach onClick and are routed
        // by view id.
        ToolBar.left_btn.setOnClickListener(this);
        toolbar.showRightButton();
        ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_history));
        ToolBar.right_btn.setOnClickListener(NewMultiCallActivity.this);
    }

    private EditText nameEditText;

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.name_value_et);
        nameEditText.setText(SmartPhoneHelper.getDefaultMeetingName());

        // The current user's contact is the default caller.
        showCaller(ContactDataUpdate.getInstance().getContacts(PrefName.getCurrUserId()));
        findViewById(R.id.start_call_bt).setOnClickListener(this);
        findViewById(R.id.called_action).setOnClickListener(this);
        findViewById(R.id.caller_action).setOnClickListener(this);

        findViewById(R.id.input_num_tv).setOnClickListener(this);

        AutoCompleteTextView inpNumEdit = (AutoCompleteTextView) findViewById(R.id.input_num_et);
        inpNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button is visible only while the field holds text, so an empty number
                // cannot be added.
                if (s != null && !"".equals(s.toString())) {
                    findViewById(R.id.input_num_tv).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.input_num_tv).setVisibility(View.INVISIBLE);
                }
            }
        });

        initDisplayNumModeLayout();
        initInputNumberAutoComplate(inpNumEdit);
    }

    private void initDisplayNumModeLayout() {

        entRb = (RadioButton) findViewById(R.id.ent_rb);
        persRb = (RadioButton) findViewById(R.id.pers_rb);
        // Personal mode is the default, which sends display mode 1 unless the user picks the
        // enterprise option.
        persRb.setChecked(true);
    }

    /**
     * Checks the name, then the caller, then that at least one called party exists, then the
     * limit. Only the first failure is shown as a toast, and no request is built.
     */
    private void atempStartCall() {
        Contacts callerContacts = (Contacts) callerTextView.getTag();
        String callName = nameEditText.getText().toString();
        // Blank is used instead of null, so the checks and the comma split below never get null.
        String called = StringUtil.null2blank(getCalleds());
        String calledTypes = StringUtil.null2blank(getCalledTypes());
        String unknowNumbers = getUnknowNumbers();
        String numberCaller = getNumCaller();
        if (StringUtil.isBlank(callName)) {
            Util.sendToast(R.string.call_name_null_error);
        } else if (callerContacts == null) {
            Util.sendToast(R.string.caller_null_error);
        } else if (StringUtil.isBlank(called) && StringUtil.isBlank(unknowNumbers)) {
            Util.sendToast(R.string.called_null_error);
        } else if (isMoreCalledCount(called, unknowNumbers)) {
            Util.sendToast(getString(R.string.called_count_error, MAX_CALLED_COUNT));
        } else {
            StartMultiCall startMultiCall = new StartMultiCall();
            startMultiCall.setCalled(called);
            startMultiCall.setNumTypes(calledTypes);
            startMultiCall.setNumCaller(numberCaller);
            startMultiCall.setCaller(callerContacts.getId());
            startMultiCall.setCallerNumType(getCallerNumType());
            startMultiCall.setCallName(callName);
            startMultiCall.setCallType(StartMultiCall.CALL_TYPE_MULTI_CALL);
            // The display-caller flag is always sent as 0 from this screen.
            startMultiCall.setDisplayCaller(0);
            startMultiCall.setNumCalled(unknowNumbers);
            // The radio buttons are looked up again. If neither is checked, setDisplayNbrMode is
            // not called at all.
            entRb = (RadioButton) findViewById(R.id.ent_rb);
            persRb = (RadioButton) findViewById(R.id.pers_rb);
            if (entRb != null && persRb != null) {
                if (entRb.isChecked()) {
                    startMultiCall.setDisplayNbrMode(0);
                }
                if (persRb.isChecked()) {
                    startMultiCall.setDisplayNbrMode(1);
                }
            }
            startCall(startMultiCall);
        }
    }

    /**
     * Counts non-blank comma-separated entries in both strings. For example, "a,,b" and "c" give
     * 3. Exactly 8 still passes.
     */
    private boolean isMoreCalledCount(String called, String unknowNumbers) {
        // 被叫号码个数
        int countNum = 0;
        if (called != null) {
            for (String part : called.split(",")) {
                if (StringUtil.isNotBlank(part)) {
                    countNum++;
                }
            }
        }
        // 预录被叫号码个数
        if (unknowNumbers != null) {
            for (String part : unknowNumbers.split(",")) {
                if (StringUtil.isNotBlank(part)) {
                    countNum++;
                }
            }
        }

        // 总数
        if (countNum > MAX_CALLED_COUNT) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            case R.id.caller_value_tv:
                // The caller view's tag holds the current caller contact, and the popup offers
                // that contact's numbers.
                popupNumberSelect((Contacts) v.getTag());
                break;
            case R.id.caller_action:
                Intent intent = new Intent();
                intent.setClass(NewMultiCallActivity.this, ContactSelectOneActivity.class);
                intent.setAction("action.select.by.caas");
                startActivityForResult(intent, REQUEST_CODE_CHANGE_CALLER);
                break;
            //添加录入手机号码
            case R.id.input_num_tv:
                EditText numEditText = (EditText) findViewById(R.id.input_num_et);
                String newNumber = numEditText.getText().toString();
                // The typed number is added first and the field is cleared after. Clearing it
                // makes the watcher hide the add button.
                addNewNumber(newNumber);
                numEditText.setText("");
                break;
            case R.id.called_action:
                openContacts();
                break;
            case R.id.start_call_bt:
                atempStartCall();
                break;
            case R.id.toolbar_right_btn:
                Intent toHistoryIntent = new Intent(this, CallHistoryActivity.class);
                startActivity(toHistoryIntent);
                break;
        }
    }

    /**
     * Gives the base class the text still in the input field that has not been added with the add
     * button.
     */
    @Override
    protected String getNotAddNum() {
        // 录入号码
        return ((EditText) findViewById(R.id.input_num_et)).getText().toString();
    }
}
