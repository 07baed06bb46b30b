/*
 * Handles control messages whose "mc" field holds a JSON string. That inner object's "md" value
 * chooses the module that receives its "ob" string: calendar, IM or contacts. Any other "md" value
 * is rebroadcast unchanged to the app.
 */
package com.zallevan.officehelper.mina.cmd.impl;

import android.content.Intent;

import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.mina.cmd.ICommand;

import org.json.JSONObject;

public class ContralMsgCommand implements ICommand {
	public static final String ACTION_RECEIVE_CONTRAL_MSG = "action.receive.contral.msg";
	public static final String EXT_CONTRAL_MSG = "ext.contral.msg";
	public static final String ACTION_RECEIVE_CAL_MSG = "action.receive.cal.msg";// 更新日历的广播

	@Override
	public void doCommand(JSONObject msg) {
		try {
			// "mc" must be a string. Any other type throws ClassCastException, which is caught
			// below.
			String mc = (String) msg.get("mc");
			System.out.println("mc " + mc);
			JSONObject cal = new JSONObject(mc);
			// For example, mc = {"md":"CAL","ob":"x"} passes "x" to CalenderDataUpdate.
			if("CAL".equals(cal.getString("md"))){
				CalenderDataUpdate.getInstance().gotCalCtrlMsg(cal.getString("ob"));
			} else if("IM".equals(cal.getString("md"))) {
				LogOff.gotIMMsg(cal.getString("ob"));
			} else if ("AD".equals(cal.getString("md"))) {
				ContactDataUpdate.getInstance().gotCtrlMsg(cal.getString("ob"));
			} else {
				// Reached only when "md" is present but matches none of the three. A missing "md"
				// makes getString throw first, so nothing is broadcast.
				Intent intent = new Intent();
				intent.setAction(ACTION_RECEIVE_CONTRAL_MSG);
				intent.putExtra(EXT_CONTRAL_MSG, mc);
				MyApplication.getContext().sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
