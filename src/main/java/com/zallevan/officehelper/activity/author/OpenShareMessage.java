/*
 * Passes a message to another app's activity through AppUtil.launchActivityForResult, either as a
 * JSON string or as a Message that is first serialized with Jackson.
 */
package com.zallevan.officehelper.activity.author;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.util.AppUtil;

public class OpenShareMessage {
	public static void shareMessage(Context context, String packageName,
			String className, String targetid, Message message) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// If serialization fails, the stack trace is printed and nothing is launched.
			String jsonMsg = mapper.writeValueAsString(message);
			shareMessage(context, packageName, className, targetid, jsonMsg);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	public static void shareMessage(Context context, String packageName,
			String className, String targetid, String message) {
		// Activity.RESULT_CANCELED is passed as the second argument, alongside the target id, the
		// message text and the package and class names.
		AppUtil.launchActivityForResult(context, Activity.RESULT_CANCELED, targetid,
				message, packageName, className);
	}
}
