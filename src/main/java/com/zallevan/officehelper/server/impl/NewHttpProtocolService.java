/*
 * Works the same way as HttpProtocolService but reports to a RequestResultInterface callback. It
 * accepts fewer method strings, and it has its own thread pool and cancel flag. sendProtocol runs
 * the chosen HttpRequest call on a worker, turns the body into raw text, a mapped object, an error
 * message or a forced logout, and posts the outcome to a main-looper Handler that calls the
 * callback.
 */
package com.zallevan.officehelper.server.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.util.Util;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NewHttpProtocolService {
	private static final int MAX_HTTP_THREAD_COUNT = 5;

	public static final int SEND_SUCCESS = 10;
	public static final int SEND_FAILED = 20;
	/**
	 * 服务器返回了错误
	 */
	public static final int SEND_RECEIVE_ERROR = 30;
	public static final int SEND_EXCEPTION = 40;

	/**
	 * This flag is separate from HttpProtocolService's, so cancel() here does not affect requests
	 * sent through that class. Each new sendProtocol call clears it for every request still
	 * running.
	 */
	private static volatile boolean isCanceled = false;

	private static ExecutorService mExecutorService = Executors
			.newFixedThreadPool(MAX_HTTP_THREAD_COUNT);

	@SuppressLint("HandlerLeak")
	public static void sendProtocol(final String protocol, final Object pram,
			final String method, final ProtocolType type,
			final RequestResultInterface requestResult) {
		// The mapper is created per call because the success branch reconfigures it.
		final ObjectMapper oMapper = new ObjectMapper();
		isCanceled = false;
		// Callbacks are handled on the main thread through this handler.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (null == requestResult) {
					return;
				}
				switch (msg.what) {
				case SEND_SUCCESS:
					requestResult.onSuccess(msg.obj);
					break;
				case SEND_FAILED:
					requestResult.onFailure((CharSequence) msg.obj);
					break;
				// Server errors are reported through onFailure, just like SEND_FAILED.
				case SEND_RECEIVE_ERROR:
					requestResult.onFailure((CharSequence) msg.obj);
					break;
				case SEND_EXCEPTION:
					// The argument is null if the exception carried no message.
					requestResult.OnErrorResult((CharSequence) msg.obj);
					break;
				default:
					break;
				}
			}
		};
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {

				String json;
				InputStream in = null;
				Message msg;
				Bundle data = new Bundle();
				boolean isHaveResult = true;
				boolean isGetString = false;
				try {
					// The request is skipped entirely if cancel() ran after this call was queued
					// and before it started.
					if (!isCanceled) {
						Util.print("isInterrupt 正常运行！");
						// A method string not listed here leaves in as null, and that null is
						// passed to InputStreamTOString.
						if (method.equals("GET")) {
							in = HttpRequest.GET(protocol, pram);
						} else if (method.equals("POST")) {
							in = HttpRequest.POST(protocol, pram);
						} else if (method.equals("postLongTimeout")) {
							in = HttpRequest.postLongTimeOut(protocol, pram);
						} else if (method.equals("file")) {
							in = HttpRequest.postImage(protocol, pram);
						} else if (method.equals("filephoto")) {
							in = HttpRequest.uploadFile(protocol, pram);
						} else if (method.equals("GETWITHOUTRESULT")) {
							// The mapped object is returned without checking the "result" field.
							isHaveResult = false;
							in = HttpRequest.GET(protocol, pram);
						} else if (method.equals("postSign")) {
							in = HttpRequest.postSign(protocol, pram);
						} else if (method.equals("getString")) {
							// The raw body text is the success payload, and it is never parsed.
							isGetString = true;
							in = HttpRequest.GET_WITHOUR_TOKEN(protocol, pram);
						} else if (method.equals("postWavFile")) {
							in = HttpRequest.postWavFile(protocol, pram);
						}

						json = HttpRequest.InputStreamTOString(in);
						Util.print("json----------------" + json);
						msg = new Message();

						if (isGetString) {
							msg.what = SEND_SUCCESS;
							msg.obj = json;
						} else {
							// Parsing the body before branching means a non-JSON body ends in
							// SEND_EXCEPTION.
							JSONObject jsonObject = new JSONObject(json);
							if (!isHaveResult) {
								Object obj = oMapper.readValue(json,
										type.getCls());
								msg.what = SEND_SUCCESS;
								msg.obj = obj;
							} else {
								// Only a "result" of 0 counts as success, and a missing field
								// throws.
								if (jsonObject.getInt("result") == 0) {
									oMapper
											.configure(
													DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
													false);
									oMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
									Object obj = oMapper.readValue(json,
											type.getCls());
									msg.what = SEND_SUCCESS;
									msg.obj = obj;
								} else {
									// An absent or non-int "force" leaves this at 0.
									int force = 0;
									try {
										force = jsonObject.getInt("force");
									} catch (Exception e) {
									}
									// A value of 9 triggers the kickoff logout, and the caller's
									// callback is never called.
									if (force == 9) {
										LogOff.byKickoff(jsonObject
												.getString("msg"));
										Util.print("force logout");
										return;
									}
									msg.what = SEND_RECEIVE_ERROR;
									msg.obj = jsonObject.getString("msg");
								}
							}
						}
						msg.setData(data);
						// This is re-checked so that a cancel issued while the request ran
						// suppresses delivery.
						if (!isCanceled) {
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				Util.print("isInterrupt 中断运行！");
					// Exceptions thrown anywhere in the try block are turned into a SEND_EXCEPTION
					// result.
					msg = new Message();
					msg.what = SEND_EXCEPTION;
					msg.setData(data);
					if (e.getMessage() != null) {
						msg.obj = e.getMessage();
					} else {
						e.printStackTrace();
					}
					if (!isCanceled) {
						handler.sendMessage(msg);
					}
					e.printStackTrace();

				}
			}
		});
	}

	public static void cancel() {
		isCanceled = true;
	}

}
