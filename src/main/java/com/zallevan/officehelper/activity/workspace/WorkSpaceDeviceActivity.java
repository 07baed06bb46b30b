/*
 * Shows the user's workspace devices as a list with on/off switches, plus this month's energy
 * figures, and sends on/off control requests for them. onCreate fires two requests. The device
 * list result fills list through updateDeviceInfo, which then calls service to bind the adapter
 * and click handlers; the energy result fills the summary text views. A single-device toggle
 * arrives as a workspaceControl broadcast, and close-all arrives as a click. Both build flipped
 * copies of the rows in listMap, set deviceId and isCheck, then call requestDevice.
 * controlDeviceResult copies listMap into list only when the server answers "0", so the displayed
 * rows change only after a successful control response.
 */
package com.zallevan.officehelper.activity.workspace;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.DeviceInfo;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.protocol.result.DeviceInfoResult;
import com.zallevan.officehelper.protocol.send.ControlDevice;
import com.zallevan.officehelper.protocol.send.EnergyConsume;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AdapterForLinearLayout;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WorkSpaceDeviceActivity extends BaseActivityWithPattern {

    /**
     * Device count shown in the header. It is read from the "deviceTotal" intent extra in onCreate
     * and used by service once the device list response arrives.
     */
    String deviceTotal = "";
    /**
     * Adapter built in service over list; it stays null until the first device list response has
     * been handled.
     */
    AdapterForLinearLayout Layoutadpater;
    private RelativeLayout allColse;
    private TextView deviceTextView, closeTextView, titleTextView, powerTextView,
            carbonTextView, saveTextView, rankTextView, avgTextView,
            maxTextView, minTextView;
    private NoScrollListView listView;
    private String json = "";
    private JSONObject jsonObjectDeviceInfo = null;
    /**
     * Rows currently displayed, one map per device. Each map is keyed by the names the adapter
     * binds (image_url, tel_type, type, tel, ip_address, switchIp, ckeck), plus raw fields that
     * the detail screen reads. The adapter holds this same list object, so the list is changed in
     * place rather than replaced.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Staging rows with the flipped state. They are copied into list when a control request
     * returns "0", and cleared after every control response.
     */
    List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    /**
     * Chooses the control level in requestDevice: true sends 11 (on), false sends 1 (off). Only
     * the broadcast receiver sets it; close-all resets it to false.
     */
    public boolean isCheck = false;
    /**
     * Device ids for the next control request: one id from a broadcast, or every row's id joined
     * by commas from close-all.
     */
    public String deviceId = "";
    private WorkSpaceUpdateReceiver workSpaceUpdateReceiver;
    /**
     * Action the receiver filters on. Senders put a boolean "flag" extra and the device id as a
     * string "position" extra.
     */
    public static final String WORKSPACE_CHANGE_BROADCAST = "workspaceControl";
    /**
     * Replaced by each showProgress call, so dismiss acts on the most recently shown dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Handles the device list request and dismisses the spinner on every outcome. A "0" result
     * builds the rows; any other result code shows the server message instead.
     */
    private RequestResult deviceInfoResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.MYWORKSPACE;
        }

        @Override
        public void onSuccess(Object o) {
            DeviceInfoResult resultData = (DeviceInfoResult) o;
            if (resultData.getResult().equals("0")) {
                List<DeviceInfo> data = resultData.getData();
                updateDeviceInfo(data);
            } else {

                Util.alertError(WorkSpaceDeviceActivity.this, resultData.getMsg());
            }
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
        }
    };
    /**
     * On "0" the staged rows replace the contents of list, then listMap is emptied for the next
     * request. On a non-zero code, a failure or an error, the staged rows are discarded and the
     * adapter is refreshed, so the rows redraw from the unchanged list.
     */
    private RequestResult controlDeviceResult = new RequestResult() {
        @Override
        public void onSuccess(Object o) {
            BaseResult resultData = (BaseResult) o;
            if (resultData.getResult().equals("0")) {
                list.clear();
                list.addAll(listMap);
                Layoutadpater.notifyDataSetChanged();
                listView.setAdapter(Layoutadpater);
                listMap.clear();
            } else {
                listMap.clear();
                Layoutadpater.notifyDataSetChanged();
                Util.alertError(WorkSpaceDeviceActivity.this, resultData.getMsg());
            }
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(CharSequence failure) {
            listMap.clear();
            Layoutadpater.notifyDataSetChanged();
            progressDialog.dismiss();
            Util.alertError(WorkSpaceDeviceActivity.this,failure.toString());
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            listMap.clear();
            Layoutadpater.notifyDataSetChanged();
            progressDialog.dismiss();
            Util.alertError(WorkSpaceDeviceActivity.this,error.toString());
        }
    };
    /**
     * Fills the summary text views from the first item of the energy response, whatever the result
     * code. A null or empty data list leaves the views untouched, and none of these callbacks
     * dismiss the spinner.
     */
    RequestResult energyResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.WORKSPACEENERGY;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            DeviceInfoResult resultData = (DeviceInfoResult) o;
            resultData.getResult();
            List<DeviceInfo> data = resultData.getData();
            if (data == null || data.isEmpty()) {
                return;
            }
            DeviceInfo info = data.get(0);
            try {
                // All seven views are filled only when savingCorbon is non-blank. A value that
                // does not parse as a float throws NumberFormatException, which the catch
                // swallows; because the parse runs before any setText, every view then stays
                // unchanged.
                if (StringUtil.isNotBlank(info.getSavingCorbon())) {
                    float corbon = Float.parseFloat(info.getSavingCorbon());
                    // The carbon value is multiplied by 1000 before display. For example, "0.25"
                    // parses to 0.25f and shows as 250.0 between the two label strings.
                    carbonTextView.setText(getString(R.string.workspace_device_corbon) + corbon * 1000 + getString(R.string.workspace_device_corbon_type));
                    saveTextView.setText(getString(R.string.workspace_device_saving) + info.getSavingPower() + getString(R.string.workspace_device_saving_type));
                    powerTextView.setText(getString(R.string.workspace_device_power) + info.getDeviceSumPower() + getString(R.string.workspace_device_power_type));
                    rankTextView.setText(getString(R.string.workspace_device_rank) + info.getRanking() + getString(R.string.workspace_device_rank_type));

                    avgTextView.setText(getString(R.string.workspace_device_compang) + info.getDeviceAvgPower() + getString(R.string.workspace_device_type));
                    minTextView.setText(getString(R.string.workspace_device_min) + info.getDeviceMinPower() + getString(R.string.workspace_device_type));
                    maxTextView.setText(getString(R.string.workspace_device_max) + info.getDeviceMaxPower() + getString(R.string.workspace_device_type));
                }
            } catch (Exception e) {
                e.printStackTrace();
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
     * init must run before either request, so the text views exist when the callbacks write to
     * them. deviceTotal is read here, before any response can reach service.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space_device);
        initToolBar();
        init();
        registerWorkSpaceUpdateReceiver();
        deviceTotal = getIntent().getStringExtra("deviceTotal");
        // One spinner covers both requests; only the device list callbacks dismiss it.
        showProgress();
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/wse/getDeviceInfo", null, "GET",
                ProtocolType.MYWORKSPACE, deviceInfoResult);
        EnergyConsume consume = new EnergyConsume();
        consume.setToken(token);
        consume.setLang(langString);
        // The energy window runs from the first day of the current month to today.
        consume.setStartTime(TimeUtil.getMonthFirstDay());
        consume.setEndTime(TimeUtil.getToDay());
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/wse/getEnergyConsume", consume, "GET",
                ProtocolType.WORKSPACEENERGY, energyResult);
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset keep unregisterReceiver from running twice for the same
        // receiver.
        if (workSpaceUpdateReceiver != null) {
            unregisterReceiver(workSpaceUpdateReceiver);
            workSpaceUpdateReceiver = null;
        }
        super.onDestroy();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);

        toolBar.setToolbarCentreText(getString(R.string.workspace_my_title_string));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a non-cancelable spinner, so the user must wait for a callback to call dismiss.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.workspace_device_alert));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Appends one row map per DeviceInfo to list, then calls service once. deviceInfos must be
     * non-null, and each device type must parse as an integer, or parseInt throws.
     */
    protected void updateDeviceInfo(List<DeviceInfo> deviceInfos) {
        DeviceInfo info1 = new DeviceInfo();
        // info1 ends up as the last device, or as a blank DeviceInfo when the list is empty.
        // service still runs in that case and binds an empty list.
        for (DeviceInfo info : deviceInfos) {
            info1 = info;
            Map<String, Object> map = new HashMap<String, Object>();
            // Device type picks the icon; state "11" is on, "1" is off
            switch (Integer.parseInt(info.getDeviceType())) {
                case 10000:
                    if (info.getDeviceState().equals("11")) {
                        map.put("image_url", "switch_on");
                    } else if (info.getDeviceState().equals("1")) {
                        map.put("image_url", "switch_off");
                    }
                    break;

                case 10001:
                    if (info.getDeviceState().equals("11")) {
                        map.put("image_url", "pc_on");
                    } else if (info.getDeviceState().equals("1")) {
                        map.put("image_url", "pc_off");
                    }
                    break;
                case 10002:
                    if (info.getDeviceState().equals("11")) {
                        map.put("image_url", "tel_on");
                    } else if (info.getDeviceState().equals("1")) {
                        map.put("image_url", "tel_off");
                    }
                    break;
                case 10003:
                    if (info.getDeviceState().equals("11")) {
                        map.put("image_url", "pc_on");
                    } else if (info.getDeviceState().equals("1")) {
                        map.put("image_url", "pc_off");
                    }
                    break;
                // Types 10001 and 10003 share the pc icons. An unlisted type, or a state other
                // than "11" or "1", leaves the image_url key absent.
                default:
                    break;
            }
            map.put("tel_type", info.getDeviceName());
            map.put("type", getString(R.string.workspace_device_type_title) + info.getDeviceName());
            map.put("tel", getString(R.string.workspace_device_iphone_title) + info.getPhoneNumber());
            map.put("ip_address", getString(R.string.workspace_device_type_ip) + info.getDeviceIp());
            map.put("switchIp", getString(R.string.workspace_device_switch_ip) + info.getSwitchIp());
            // ckeck drives the row checkbox: 1 for on, 0 for off. Any other state leaves the key
            // absent. The receiver compares that key against "1", so a row without it is turned on
            // when toggled.
            if (info.getDeviceState().equals("11")) {
                map.put("ckeck", 1);
            } else if (info.getDeviceState().equals("1")) {
                map.put("ckeck", 0);
            }
            // The adapter does not bind the fields from here on; they travel with the row to
            // WorkSpaceDeviceDetailActivity.
            map.put("deviceId", info.getDeviceId());
            map.put("deviceIp", info.getDeviceIp());
            map.put("executionTime", info.getExecutionTime());
            map.put("portIndex", info.getPortIndex());
            map.put("deviceMac", info.getDeviceMac());
            list.add(map);
        }
        service(info1);
    }


    private void init() {
        deviceTextView = (TextView) findViewById(R.id.workspace_device_info);
        closeTextView = (TextView) findViewById(R.id.workspace_device_close);
        titleTextView = (TextView) findViewById(R.id.workspace_device_title);
        carbonTextView = (TextView) findViewById(R.id.workspace_device_carbon);
        saveTextView = (TextView) findViewById(R.id.workspace_device_save);
        powerTextView = (TextView) findViewById(R.id.workspace_device_power);
        rankTextView = (TextView) findViewById(R.id.workspace_device_rank);
        avgTextView = (TextView) findViewById(R.id.workspace_device_avg);
        minTextView = (TextView) findViewById(R.id.workspace_device_min);
        maxTextView = (TextView) findViewById(R.id.workspace_device_max);
        allColse = (RelativeLayout) findViewById(R.id.workspace_device_close_layout);
    }

    /**
     * Fills the header, builds the adapter over list, and wires row clicks and close-all. The info
     * argument is not read.
     */
    private void service(DeviceInfo info) {
        titleTextView.setText(TimeUtil.getYearMonth() + getString(R.string.workspace_device_title));
        deviceTextView.setText("您有" + deviceTotal + "台关联设备");

        listView = (NoScrollListView) findViewById(R.id.workspace_device_list);
        // The key array and the view-id array pair up by position, so the key at index n is shown
        // in the view at index n. Both arrays must keep the same length and order.
        Layoutadpater = new AdapterForLinearLayout(this, list, R.layout.activity_work_space_device_row, new String[]{
                "image_url", "tel_type", "type", "tel", "ip_address", "switchIp","ckeck"}, new int[]{R.id.work_space_device_row_image, R.id.work_space_device_tel_type, R.id.work_space_device_type, R.id.work_space_device_tel, R.id.work_space_device_ip, R.id.work_space_device_switches, R.id.work_space_device_row_checkbox});

        listView.setAdapter(Layoutadpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The row's map goes to the detail screen under the "list" extra. The Serializable
                // cast holds because every path in this class fills list with HashMaps.
                intent.putExtra("list", (Serializable) list.get(i));
                intent.setClass(WorkSpaceDeviceActivity.this, WorkSpaceDeviceDetailActivity.class);
                startActivity(intent);
            }
        });
        // Close-all stages every row as off in listMap and sends all device ids in one request
        // with the off level.
        allColse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuffer sf = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    sf.append(list.get(i).get("deviceId")).append(",");
                    Map<String, Object> map = new HashMap<String, Object>();
                    Object image = list.get(i).get("image_url");
                    if (image != null) {
                        String imageUrl = image.toString();
                        // The prefix up to and including "_" is kept and "off" is appended, so
                        // "tel_on" becomes "tel_off". Without an underscore, indexOf gives -1 and
                        // the result is just "off".
                        int imageIndex = imageUrl.indexOf("_");
                        map.put("image_url", imageUrl.substring(0, imageIndex + 1) + "off");
                    }
                    map.put("ckeck", 0);
                    map.put("tel_type", list.get(i).get("tel_type").toString());
                    map.put("type", list.get(i).get("type").toString());
                    map.put("tel", list.get(i).get("tel").toString());
                    map.put("ip_address", list.get(i).get("ip_address").toString());
                    map.put("switchIp", list.get(i).get("switchIp").toString());
                    map.put("deviceId", list.get(i).get("deviceId"));
                    map.put("deviceIp", list.get(i).get("deviceIp"));
                    map.put("executionTime", list.get(i).get("executionTime"));
                    map.put("portIndex", list.get(i).get("portIndex"));
                    map.put("deviceMac", list.get(i).get("deviceMac"));
                    listMap.add(map);
                }
                // deviceId takes the whole buffer, trailing comma included; two rows with ids 7
                // and 9 give "7,9,".
                deviceId = sf.substring(0, sf.length());
                // false selects level 1 in requestDevice, which turns every device off.
                isCheck = false;
                requestDevice();
            }
        });
    }

    /**
     * Sends deviceId with level 11 or 1, matching the "11" and "1" states that updateDeviceInfo
     * reads. The caller must stage the new rows in listMap first, because the response applies or
     * discards whatever listMap holds.
     */
    public void requestDevice() {
        ControlDevice controlDevice = new ControlDevice();
        controlDevice.setDeviceIds(deviceId);
        if (isCheck) {
            controlDevice.setLevel(11);
        } else {
            controlDevice.setLevel(1);
        }
        showProgress();
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/wse/controlDevice", controlDevice, "GET",
                ProtocolType.SETDEVICERESULT, controlDeviceResult);

    }

    private void registerWorkSpaceUpdateReceiver() {
        // Register broadcast receiver for workspace device control requests
        workSpaceUpdateReceiver = new WorkSpaceUpdateReceiver();
        IntentFilter contactIntentFilter = new IntentFilter();
        contactIntentFilter.addAction(WORKSPACE_CHANGE_BROADCAST);

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(workSpaceUpdateReceiver, contactIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(workSpaceUpdateReceiver, contactIntentFilter);
        }
    }

    private class WorkSpaceUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WORKSPACE_CHANGE_BROADCAST)) {
                // The "flag" extra is only printed. The new state comes from the row's current
                // ckeck value: 1 becomes 0 and off, and anything else becomes 1 and on.
                Boolean flag = intent.getBooleanExtra("flag",false);
                String position = intent.getStringExtra("position");

                System.out.println("flag:   "+flag);
                System.out.println("position:   "+position);
                for(int i=0;i<list.size();i++){
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only the row whose deviceId equals position gets a new map. Every other row
                    // is staged as the same map object already in list, so listMap mirrors list
                    // with one row flipped.
                    if(list.get(i).get("deviceId").equals(position)){
                        Object image = list.get(i).get("image_url");
                        String imageUrl = String.valueOf(image);
                        int imageIndex = imageUrl.toString().indexOf("_");
                        if ("1".equals(String.valueOf(list.get(i).get("ckeck")))) {
                            // For example, "switch_on" with ckeck 1 becomes "switch_off". A null
                            // image stays null rather than becoming "null_off".
                            map.put("image_url", image == null ? null : imageUrl.substring(0, imageIndex + 1) + "off");
                            map.put("ckeck", 0);
                            // isCheck follows the matched row, so requestDevice sends level 1 to
                            // turn it off or level 11 to turn it on.
                            isCheck=false;
                        } else {
                            map.put("image_url", image == null ? null : imageUrl.substring(0, imageIndex + 1) + "on");
                            map.put("ckeck", 1);
                            isCheck=true;
                        }
                        map.put("tel_type", list.get(i).get("tel_type").toString());
                        map.put("type", list.get(i).get("type").toString());
                        map.put("tel", list.get(i).get("tel").toString());
                        map.put("ip_address", list.get(i).get("ip_address").toString());
                        map.put("switchIp", list.get(i).get("switchIp").toString());
                        map.put("deviceId", list.get(i).get("deviceId"));
                        map.put("deviceIp", list.get(i).get("deviceIp"));
                        map.put("executionTime", list.get(i).get("executionTime"));
                        map.put("portIndex", list.get(i).get("portIndex"));
                        map.put("deviceMac", list.get(i).get("deviceMac"));
                        listMap.add(map);
                    }else {
                        listMap.add(list.get(i));
                    }
                }
                // Only the toggled device id is sent, while listMap holds every row for the
                // response to apply.
                deviceId = position;
                requestDevice();
            }

        }
    }

}
