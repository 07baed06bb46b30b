/*
 * Task list fragment for sign tasks that adds a quick-sign action on long press. Quick sign is a
 * chain of callbacks that all fill the shared sendSign object. It gets the device location,
 * converts the coordinates and stores them, then looks up the address of the raw location. It
 * stamps the current time and finally posts to taskSign. The result callback shows a toast,
 * reloads the list on success and dismisses the progress dialog opened at the start. Tapping a row
 * opens the detail screen through the host activity.
 */
package com.zallevan.officehelper.activity.sign;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.task.TaskListFragment;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.send.SendSign;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class SignTaskListFragment extends TaskListFragment {

    /**
     * Fetched from MyApplication in onCreateView, so it is set before any long-press action can
     * start a quick sign.
     */
    private LocManage mLocManage;

    private MapManage mMapManage;

    /**
     * A single request object is reused for every quick sign; each run overwrites its id,
     * coordinates, address and time.
     */
    private SendSign sendSign = new SendSign();

    /**
     * The raw location as received, kept for the address lookup, while the converted values go
     * into sendSign.
     */
    private double bdlat;

    private double bdlng;

    private ProgressDialog progress;

    private int signType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapManage = MyApplication.getMapManage();
        mLocManage = MyApplication.getLocManage();
        signType = 1;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void taskClick(int position) {
        // Positions outside 0 to size minus 1 are ignored.
        if (position >= 0 && position < taskList.size()) {
            Intent intent = new Intent(getActivity(), SignTaskDetailActivity.class);
            intent.putExtra("taskId", taskList.get(position).gettId());
            // Started from the activity rather than the fragment, so the result goes to
            // SignListActivity under REQUEST_CODE_RESP_SIGN_TASK.
            getActivity().startActivityForResult(intent, SignListActivity.REQUEST_CODE_RESP_SIGN_TASK);
        }
    }

    @Override
    protected boolean taskLongClick(int position) {
        final Task clickTask = getTaskByIndex(position);
        // 设置标题，功能
        new AlertDialog.Builder(getActivity()).setTitle(clickTask.gettN()).setItems(new String[]{getString(R.string.quick_sign)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The dialog has one item, so index 0 is the only one that does
                            // anything.
                            case 0: // 快速签到
                                quicklySign(clickTask.gettId());
                                break;
                            default:
                                break;
                        }
                    }

                }).show();
        return true;
    }

    protected void quicklySign(int id) {
        // The dialog is dismissed only by signRequestResult, after the location, conversion and
        // address steps have all called back.
        showProgress();
        sendSign.settId(id);
        mLocManage.getLocation(gotLocCallBack);
    }

    private CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {

        @Override
        public void onConverted(double lat, double lng, String desc) {
            // The converted coordinates are what is sent; the desc argument is not used.
            sendSign.setsLa(lat);
            sendSign.setsLo(lng);
            getAddress();
        }
    };

    private void getAddress() {
        // Searches with the raw bdlat/bdlng saved in onGotLoc, not with the converted values.
        mMapManage.searchAddress(bdlat, bdlng, getAddressCallback);
    }

    private LocManage.GotLocCallBack gotLocCallBack = new LocManage.GotLocCallBack() {

        @Override
        public void onGotLoc(double lat, double lng) {
            // Stored before conversion because getAddress reads these fields later, from inside
            // onConverted.
            bdlat = lat;
            bdlng = lng;
            CrodinateConvert.convert(lat, lng, onConverted);
        }

        @Override
        public void onGotLocalAddress(double latitude, double longitude, String address) {

        }
    };

    private MapManage.GetAddressCallback getAddressCallback = new MapManage.GetAddressCallback() {

        @Override
        public void gotAddress(String address) {
            sendSign.setsDes(address);
            // The time is taken when the address arrives, in milliseconds since the epoch.
            sendSign.setsTm(Calendar.getInstance().getTimeInMillis());
            SingIn(sendSign);
        }

        @Override
        public void gotPoiInfo(List<PoiInfo> list) {

        }
    };

    private RequestResult signRequestResult = new RequestResult() {

        @Override
        public void onSuccess(Object result) {
            Util.sendToast(R.string.send_sign_success);
            // A successful sign reloads the list so the task's new state is shown.
            getData();
            dismissProgress();
        }

        @Override
        public void onFailure(CharSequence error_desc) {
            Util.sendToast(error_desc);
            dismissProgress();
        }

        @Override
        public void OnErrorResult(CharSequence error_desc) {
            Util.sendToast(R.string.send_sign_failed);
            Util.print(error_desc);
            dismissProgress();
        }
    };

    /**
     * 发起签到
     */
    private void SingIn(SendSign sign) {
        HttpProtocolService.sendProtocol(
                PrefName.getServerUrl() + "/helper/task/taskSign", sign, "postSign",
                ProtocolType.AUDITSIGNRESULT, signRequestResult);
    }

    private void showProgress() {
        // A new dialog is created for each quick sign, and the field keeps only the latest one for
        // dismissProgress.
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.send_message_progress));
        progress.show();
    }

    private void dismissProgress() {
        progress.dismiss();
    }

}
