package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's PushMessageReceiver: the base of the app's own receiver. A
 * broadcast with ACTION_RECEIVE_MESSAGE carrying a MiPushCommandMessage (extra "key_command")
 * reaches onReceiveRegisterResult (for "register") and onCommandResult; carrying a MiPushMessage
 * (extra "key_message") it reaches onNotificationMessageClicked when the message was notified,
 * otherwise onReceivePassThroughMessage. ACTION_MESSAGE_ARRIVED reaches
 * onNotificationMessageArrived.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String EXTRA_COMMAND = "key_command";
	public static final String EXTRA_MESSAGE = "key_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Serializable command = intent.getSerializableExtra(EXTRA_COMMAND);
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (ACTION_RECEIVE_MESSAGE.equals(action)) {
			if (command instanceof MiPushCommandMessage) {
				MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
				if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
					onReceiveRegisterResult(context, commandMessage);
				}
				onCommandResult(context, commandMessage);
			} else if (message instanceof MiPushMessage) {
				MiPushMessage pushMessage = (MiPushMessage) message;
				if (pushMessage.isNotified()) {
					onNotificationMessageClicked(context, pushMessage);
				} else {
					onReceivePassThroughMessage(context, pushMessage);
				}
			}
		} else if (ACTION_MESSAGE_ARRIVED.equals(action) && message instanceof MiPushMessage) {
			onNotificationMessageArrived(context, (MiPushMessage) message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
