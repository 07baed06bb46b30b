/*
 * Shows the details of one device from the row map that WorkSpaceDeviceActivity passes in the
 * "list" extra. onCreate binds the views first, then reads the map, then service writes each
 * field. The map must hold tel_type, deviceId, executionTime, deviceIp, portIndex, switchIp and
 * deviceMac, because toString is called on each. The type and on/off labels are not separate
 * fields; they come from the parts of image_url before and after its underscore.
 */
package com.zallevan.officehelper.activity.workspace;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Map;

public class WorkSpaceDeviceDetailActivity extends BaseActivityWithPattern {


    private TextView nameTextView, typeTextView, numberTextView, stateTextView, timeTextView, deviceIpTextView, portTextView, switchTextView, macTextView;
    /**
     * Single row map received from the device list screen.
     */
    Map<String, Object> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space_device_detail);

        init();
        list = (Map<String, Object>)getIntent().getSerializableExtra("list");
        service();
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);

        toolBar.setToolbarCentreText(getString(R.string.meeting_detail_title_string));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        nameTextView = (TextView) findViewById(R.id.work_space_detail_device_name_value);
        typeTextView = (TextView) findViewById(R.id.work_space_detail_device_type_value);
        numberTextView = (TextView) findViewById(R.id.work_space_detail_device_no_value);
        stateTextView = (TextView) findViewById(R.id.work_space_detail_state_type_value);
        timeTextView = (TextView) findViewById(R.id.work_space_detail_state_time_value);
        deviceIpTextView = (TextView) findViewById(R.id.work_space_detail_device_network_ip_value);
        portTextView = (TextView) findViewById(R.id.work_space_detail_device_network_port_value);
        switchTextView = (TextView) findViewById(R.id.work_space_detail_device_network_switch_value);
        macTextView = (TextView) findViewById(R.id.work_space_detail_device_network_mac_value);
    }

    private void service() {
        nameTextView.setText(list.get("tel_type").toString());
        Object image = list.get("image_url");
        // A missing image_url becomes "_", so both halves are empty and neither label matches. A
        // present value must contain an underscore; otherwise indexOf returns -1 and substring(0,
        // -1) throws.
        String imageUrl = image == null ? "_" : image.toString();
        String typename = "";
        int imageIndex = imageUrl.toString().indexOf("_");

        // For example, "tel_off" gives the prefix "tel" for the type label and the suffix "off"
        // for the state label.
        if(imageUrl.substring(0,imageIndex).equals("tel")){
            typename = "IP电话" ;
        }else if(imageUrl.substring(0,imageIndex).equals("switch")){
            typename = "交换价";
        }else if(imageUrl.substring(0,imageIndex).equals("pc")){
            typename = "服务器";
        }
        typeTextView.setText(typename);
        numberTextView.setText(list.get("deviceId").toString());
        if(imageUrl.substring(imageIndex + 1, imageUrl.length()).equals("on")){
            stateTextView.setText("打开");
        }else if(imageUrl.substring(imageIndex + 1, imageUrl.length()).equals("off")){
            stateTextView.setText("关闭");
        }
        timeTextView.setText(list.get("executionTime").toString());
        deviceIpTextView.setText(list.get("deviceIp").toString());
        portTextView.setText(list.get("portIndex").toString());

        String switchString = list.get("switchIp").toString();
        // Everything up to and including the first colon is dropped, so a label followed by ":"
        // and an address leaves just the address. With no colon the index is -1 and the whole
        // string is shown.
        int index = switchString.indexOf(":");
        switchTextView.setText(switchString.substring(index+1, switchString.length()));

        // Insert a colon after every second hex digit of the MAC
        String mac = list.get("deviceMac").toString();
        StringBuffer sf = new StringBuffer();
        for(int i=0;i<mac.length();i++){
            if(i==0){
                sf.append(mac.charAt(i));
            }else if(i%2==1){
                sf.append(mac.charAt(i)).append(":");
            }else {
                sf.append(mac.charAt(i));
            }
        }
        // For example, "001A2B" builds "00:1A:2B:", and cutting the last character gives
        // "00:1A:2B". An empty MAC makes the end index -1.
        macTextView.setText(sf.toString().substring(0,sf.length()-1));
    }
}
