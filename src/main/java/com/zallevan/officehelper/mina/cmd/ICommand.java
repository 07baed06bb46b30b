/*
 * Handler for one JSON message from the push server.
 */
package com.zallevan.officehelper.mina.cmd;

import org.json.JSONObject;

/**
 * 推送服务器下发的一条消息的处理命令
 */
public interface ICommand {

	void doCommand(JSONObject msg);
}
