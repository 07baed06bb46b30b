/*
 * Handles events on the MINA sessions that MinaConnectionMgr opens. Each incoming text line is
 * routed by content: connection acknowledgements and heartbeats are only logged, and any other
 * non-blank line is parsed as JSON and passed to a MainCommand. Open, send, close and error events
 * are only logged, and an idle session is closed.
 */
package com.zallevan.officehelper.mina;

import com.zallevan.officehelper.activity.setting.LogActivity;
import com.zallevan.officehelper.mina.cmd.ICommand;
import com.zallevan.officehelper.mina.cmd.impl.MainCommand;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class ConnectionHandler extends IoHandlerAdapter {
	/**
	 * One command object per handler serves every message; buildConnector creates a new handler
	 * for each connector, so this is not shared across connectors.
	 */
	private ICommand cmd = new MainCommand();

	public ConnectionHandler() {
		super();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Util.print(session.getRemoteAddress()+"  is sessionOpened");
	}
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Util.print("ConnectionHandler","客户端接收到的信息"+message);
		String msg = message.toString();
		// Any line containing "PhoneConn@" counts as the connection acknowledgement and is never
		// dispatched as a command.
		if (msg.contains("PhoneConn@")) {
			Util.print("ConnectionHandler","APP 连接Mina成功 session："+session);
		} else if (msg.equals("heartbeat")) {
			LogActivity.showLog(session +"---"+message);
		} else {
			if (!msg.equals("heartbeat")) {
				if (StringUtil.isNotBlank(msg)) {
					// Text that is not valid JSON makes the JSONObject constructor throw, and the
					// exception leaves this method, so MINA reports it to exceptionCaught.
					cmd.doCommand(new JSONObject(msg));
				}
			}
		}
	}
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Util.print("发送信息:  " + message);
	}
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Util.print(session + "is exceptionCaught");
		cause.printStackTrace();

	}
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Util.print(session + "is closed");
	}
	
	@Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Util.print("sessionIdlesessionIdlesessionIdlesessionIdle: " + status);
        // Closing immediately leaves the session unconnected, so the manager's next scheduled
        // buildSession pass opens a new one. Idle means 600 seconds with no reads and no writes
        // (BOTH_IDLE).
        session.close(true);
        
    }
	
}
