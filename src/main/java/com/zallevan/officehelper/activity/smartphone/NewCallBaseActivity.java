/*
 * Base activity for starting a multi-party call from a chosen caller contact and one of that
 * contact's numbers. The caller contact is kept as the tag of callerTextView. getCallerId,
 * getNumCaller, isNumberDuplication and isSameAsCaller all read it back from there.
 * callerNumberType holds the chosen number type, which showCaller, popupNumberSelect and
 * getCallerNumType share. changeCaller opens a contact picker, and onActivityResult checks the
 * picked contact against the called list, shows it, then asks which number to use. startCall posts
 * the request to the CaaS server and, on success, opens the multi-call panel with the returned
 * history record.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallPanelActivity;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasCallerStatus;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.send.StartMultiCall;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.Util;

public class NewCallBaseActivity extends NewBaseActivity {
    /**
     * 修改主叫标志
     */
    public static final int REQUEST_CODE_CHANGE_CALLER = 20;

    // 加载对象引用定义
    /**
     * 私人 radiobutton
     */
    protected RadioButton persRb;
    /**
     * 企业 radiobutton
     */
    protected RadioButton entRb;
    /**
     * 主叫textview
     */
    protected TextView callerTextView;

    /**
     * Holds a NumberSelectType constant. showCaller and popupNumberSelect overwrite it,
     * getCallerNumType sends it, and isNumberDuplication uses it to pick the caller's number.
     */
    protected int callerNumberType = NumberSelectType.MOBILEPHONE;// 1为私人，2为家庭电话，0为ipphone

    /**
     * 显示主叫
     */
    protected void showCaller(Contacts contacts) {
        // A null contact leaves the current label and tag unchanged, so the previous caller stays
        // selected.
        if (contacts != null) {
            // The current type is passed through checkNumberType, and its result is stored before
            // the number is looked up, so the label and callerNumberType stay in step.
            callerNumberType = ContactDataUpdate.checkNumberType(contacts, callerNumberType);
            String num = ContactDataUpdate.getNumberByType(contacts, callerNumberType);
            callerTextView.setText(contacts.getName() + " (" + num + ")");
            // The tag is the single store of the caller contact; every caller lookup in this class
            // reads it back from here.
            callerTextView.setTag(contacts);
        }
    }

    @Override
    protected String getCallerId() {
        Contacts call = (Contacts) callerTextView.getTag();
        // When no caller has been picked yet, the parent's caller id is used.
        return call != null ? call.getId() : super.getCallerId();
    }

    // 发起呼叫
    protected void startCall(StartMultiCall startMultiCall) {
        // All three callbacks hide the progress bar that is shown just after the request is sent.
        // The success cast matches the ProtocolType.CAASHISTORY passed with the request.
        RequestResult requestResult = new RequestResult() {
            @Override
            public void onSuccess(Object object) {
                CaasHistroyRecordResult result = (CaasHistroyRecordResult) object;
                CaasHistoryRecord record = result.getData().getResObj();
                startPanelActivity(record);
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence msg) {
                Util.sendToast(msg);
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence msg) {
                Util.sendToast(R.string.start_call_error);
                hideProgBar();

            }
        };
        // The fixed startCall path is appended to the configured CaaS server URL and sent as a
        // POST.
        HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl()
                        + "/caashelper/caasAbility/startCall", startMultiCall, "POST",
                ProtocolType.CAASHISTORY, requestResult);
        showProgBar(getString(R.string.start_call_progress));

    }

    private void startPanelActivity(CaasHistoryRecord record) {
        Intent intent = new Intent(NewCallBaseActivity.this,
                MultiCallPanelActivity.class);
        intent.putExtra("callInfo", record);
        // Request code 100 has no case in onActivityResult here, so its result falls through to
        // the parent.
        startActivityForResult(intent, 100);
    }

    /**
     * Builds a status whose callee is the given value and whose call state is the literal "START".
     */
    private CaasCallerStatus createStartStatus(String me) {
        CaasCallerStatus callerStatus = new CaasCallerStatus();
        callerStatus.setCallee(me);
        callerStatus.setCallState("START");
        return callerStatus;
    }

    /**
     * 弹出框选择对应的号码
     */
    protected void popupNumberSelect(final Contacts contacts) {
        // These are parallel arrays: the dialog's item i maps to numberTypes[i], so both must come
        // from the same contact.
        String[] numbers = ContactDataUpdate.getValidNumbers(contacts);
        final Integer[] numberTypes = ContactDataUpdate.getValidNumberTypes(contacts);
        // 如果没有号码
        if (numbers == null || numbers.length == 0) {
            Util.sendToast(R.string.contact_no_number);
            return;
        }
        // With a single number, its type is taken without a dialog. For example, a contact with
        // only a home phone sets the type to 2 and checks entRb.
        if (numbers.length == 1) {// 如果只有一个号码，就不弹出框
            callerNumberType = numberTypes[0];
            // Both radio buttons must exist before either is touched. A mobile number maps to the
            // personal button; home and IP phone both map to the enterprise button.
            if (entRb != null && persRb != null) {
                if (callerNumberType == NumberSelectType.MOBILEPHONE) {
                    persRb.setChecked(true);
                } else if (callerNumberType == NumberSelectType.HOMEPHONE) {
                    entRb.setChecked(true);
                } else if (callerNumberType == NumberSelectType.IPPHONE) {
                    entRb.setChecked(true);
                }
            }
        } else { // 只有多个号码，才弹出框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.select_numbers_title)
                    .setItems(numbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index) {
                            callerNumberType = numberTypes[index];
                            if (entRb != null && persRb != null) {
                                if (callerNumberType == NumberSelectType.MOBILEPHONE) {
                                    persRb.setChecked(true);
                                } else if (callerNumberType == NumberSelectType.HOMEPHONE) {
                                    entRb.setChecked(true);
                                } else if (callerNumberType == NumberSelectType.IPPHONE) {
                                    entRb.setChecked(true);
                                }
                            }
                            // Re-renders the label from the contact in the tag, so showCaller must
                            // already have stored the picked contact before this dialog opens.
                            showCaller((Contacts) callerTextView.getTag());
                        }
                    }).show();
        }
    }

    /**
     * 修改主叫
     */
    protected void changeCaller() {
        Intent intent = new Intent();
        intent.setClass(this, ContactSelectOneActivity.class);
        // The action string tells ContactSelectOneActivity which selection mode to use; the picked
        // contact returns under "selectContact".
        intent.setAction("action.select.by.caas");
        startActivityForResult(intent, REQUEST_CODE_CHANGE_CALLER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_CODE_CHANGE_CALLER is handled here; anything else goes to
        // the parent. The handled case returns even when the extra is missing, so the parent never
        // sees it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_CALLER:// 修改主叫
                    if (data.hasExtra("selectContact")) {
                        Contacts contacts = (Contacts) data
                                .getSerializableExtra("selectContact");
                        // isInCalledList gives 0 for a new contact, 1 when it is already a caller,
                        // and -1 when it matches a callee. Any other value does nothing.
                        switch (isInCalledList(contacts)) {
                            case 0: // 不重复
                                // showCaller runs first so the tag holds the new contact when the
                                // dialog callback re-renders it.
                                showCaller(contacts);
                                popupNumberSelect(contacts);
                                break;
                            case 1: // 2个主叫
                                Util.sendToast(R.string.caller_has_be_add_in_list);
                                break;
                            case -1: // 与被叫重复
                                Util.sendToast(R.string.number_has_be_add_in_list);
                                break;
                        }
                    }
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 获得呼叫人的号码类型
     */
    protected String getCallerNumType() {
        // Returns the type as a decimal string, for example "1" for a mobile number.
        return callerNumberType + "";
    }

    /**
     * 主叫的号码
     */
    protected String getNumCaller() {
        // Picks the number by the contact's own getSelectType, not by callerNumberType. AD-type
        // contacts and unknown types yield null, and any exception (including a missing tag) is
        // printed and also yields null.
        String ipPhone = null;
        try {
            Contacts callContact = (Contacts) callerTextView.getTag();
            if (!callContact.isAdType()) {
                switch (callContact.getSelectType()) {

                    case NumberSelectType.IPPHONE:
                        ipPhone = callContact.getIpPhone();
                        break;
                    case NumberSelectType.MOBILEPHONE:
                        ipPhone = callContact.getMobileNumber();
                        break;
                    case NumberSelectType.HOMEPHONE:
                        ipPhone = callContact.getHomePhone();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return ipPhone;
    }

    /**
     * 对于主叫号码不进行重复判断
     */
    @Override
    protected boolean isNumberDuplication(String num) {
        Contacts callContact = (Contacts) callerTextView.getTag();
        // Expects a caller in the tag. The caller's number for the current type is compared with
        // PhoneUtil.isSamePhoneNumber before the parent's check runs.
        String selectNum = callContact.getSelectNumber(callerNumberType);
        return PhoneUtil.isSamePhoneNumber(selectNum, num) || super.isNumberDuplication(num);
    }

    /**
     * 是否是主叫本身（判断重复）
     */
    @Override
    protected boolean isSameAsCaller(Contacts contacts) {
        Contacts callContact = (Contacts) callerTextView.getTag();
        // For AD-type callers the ids are compared. Otherwise the caller's mobile number must
        // equal the other contact's selected number. With no caller set, this returns false.
        return callContact != null && (callContact.isAdType() ? callContact.getId().equals(contacts.getId())
                : callContact.getMobileNumber() != null && callContact.getMobileNumber().equals(contacts.getSelectNumber()));
    }
}
