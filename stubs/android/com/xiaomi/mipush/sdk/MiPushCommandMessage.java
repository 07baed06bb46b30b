package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Xiaomi MiPush's command result (e.g. "register" with the regId as its first
 * argument, result code 0 for success).
 */
public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final long resultCode;
	private final ArrayList<String> commandArguments;

	MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.commandArguments = new ArrayList<String>(commandArguments);
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}
}
