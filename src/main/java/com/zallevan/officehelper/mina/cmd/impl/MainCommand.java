/*
 * Dispatches each pushed JSON message by inspecting its mc field. The control test parses mc as
 * nested JSON, and anything else is treated as a new-message alert.
 */
package com.zallevan.officehelper.mina.cmd.impl;

import android.content.Context;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.mina.cmd.ICommand;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.util.Util;

import org.json.JSONObject;

/**
 * 推送消息的总入口：mc为带md的JSON时是控制消息，交给ContralMsgCommand；
 * 否则是新消息提醒（us未读数、mc内容、sn发送者），更新消息数据，应用不在前台时显示通知。
 */
public class MainCommand implements ICommand {

	private ICommand contralMsgCommand = new ContralMsgCommand();

	@Override
	public void doCommand(JSONObject msg) {
		if (isContralMsg(msg)) {
			contralMsgCommand.doCommand(msg);
		} else {
			onNewMessage(msg);
		}
	}

	private boolean isContralMsg(JSONObject msg) {
		String mc = msg.optString("mc", "").trim();
		// A cheap prefix check skips parsing plain text; e.g. mc {"md":1} is control, while
		// "hello" or malformed JSON is a new message.
		if (!mc.startsWith("{")) {
			return false;
		}
		try {
			return new JSONObject(mc).has("md");
		} catch (Exception e) {
			return false;
		}
	}

	private void onNewMessage(JSONObject msg) {
		Context context = MyApplication.getContext();
		boolean notShow = Util.isNotShowRun(context);
		Util.print("MainCommand", "收到新消息推送：" + msg);
		// The same notShow flag drives both the data refresh and the notification, which carries
		// the whole push JSON as its content.
		MessageDataUpdate.getInstance().updateMessageData(notShow);
		if (notShow) {
			NewMessageNotify newMessageNotify = new NewMessageNotify(context);
			newMessageNotify.setMsgContent(msg.toString());
			newMessageNotify.show();
		}
	}
}
