/*
 * Runs HTTP requests on a fixed pool of worker threads and delivers results to a RequestResult
 * callback on the main thread. sendProtocol picks an HttpRequest call from the method string,
 * reads the body as text and sorts the outcome. The outcomes are raw text, a Jackson-mapped object
 * of the ProtocolType's class, a server error message, a forced logout or an exception. It posts
 * the outcome code and payload to a main-looper Handler, which maps each code to a callback. The
 * static cancel flag is shared by all requests from this class.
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
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpProtocolService {
	/**
	 * At most five requests run at once, and further calls queue in the pool.
	 */
	private static final int MAX_HTTP_THREAD_COUNT = 5;

	public static final int SEND_SUCCESS = 10;
	public static final int SEND_FAILED = 20;
	/**
	 * 服务器返回了错误
	 */
	public static final int SEND_RECEIVE_ERROR = 30;
	public static final int SEND_EXCEPTION = 40;

	/**
	 * One flag for every request. cancel() stops delivery of pending results, but the next
	 * sendProtocol call resets the flag to false, which also lets earlier in-flight requests
	 * deliver again.
	 */
	private static volatile boolean isCanceled = false;

	private static ExecutorService mExecutorService = Executors
			.newFixedThreadPool(MAX_HTTP_THREAD_COUNT);

	@SuppressLint("HandlerLeak")
	public static void sendProtocol(final String protocol, final Object pram,
			final String method, final ProtocolType type,
			final RequestResult requestResult) {
		// A new mapper is made for each call because the success path changes its configuration.
		final ObjectMapper oMapper = new ObjectMapper();
		isCanceled = false;
		// Bound to the main looper, so every callback runs on the UI thread whatever worker
		// produced the result.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A null callback makes the request fire-and-forget, and its result is dropped
				// here.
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
				case SEND_RECEIVE_ERROR:
					// A server-reported error and a send failure both reach onFailure, so callers
					// cannot tell them apart.
					requestResult.onFailure((CharSequence) msg.obj);
					break;
				case SEND_EXCEPTION:
					// msg.obj stays null when the exception had no message, so OnErrorResult can
					// receive null.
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
					// The flag is checked before the request starts and again before posting, so a
					// cancel during the request still suppresses the callback.
					if (!isCanceled) {
						Util.print("isInterrupt 正常运行！");
						if (method.equals("GET")) {
							in = HttpRequest.GET(protocol, pram);
						} else if (method.equals("POST")) {
							in = HttpRequest.POST(protocol, pram);
						} else if (method.equals("POST.NOTOKEN")) {
							in = HttpRequest.POSTNOTOKEN(protocol, pram);
						} else if (method.equals("postLongTimeout")) {
							in = HttpRequest.postLongTimeOut(protocol, pram);
						} else if (method.equals("file")) {
							in = HttpRequest.postImage(protocol, pram);
						} else if (method.equals("filephoto")) {
							in = HttpRequest.uploadFile(protocol, pram);
						} else if (method.equals("GETWITHOUTRESULT")) {
							// In this mode the "result" field is not checked, and the whole body
							// is mapped directly.
							isHaveResult = false;
							in = HttpRequest.GET(protocol, pram);
						} else if (method.equals("postSign")) {
							in = HttpRequest.postSign(protocol, pram);
						} else if (method.equals("getString")) {
							// In this mode the body is returned as a plain string with no JSON
							// parsing.
							isGetString = true;
							in = HttpRequest.GET_WITHOUR_TOKEN(protocol, pram);
						} else if (method.equals("postWavFile")) {
							in = HttpRequest.postWavFile(protocol, pram);
						} else if (method.equals("postSignBride")) {
							in = HttpRequest.postSignBride(protocol, pram);
						}

						json = HttpRequest.InputStreamTOString(in);
						Util.print("json----------------" + json);
						msg = new Message();

						if (isGetString) {
							msg.what = SEND_SUCCESS;
							msg.obj = json;
						} else {
							// The body is parsed here even when it is not used further, so a body
							// that is not JSON goes to the exception path.
							JSONObject jsonObject = new JSONObject(json);
							if (!isHaveResult) {
								// This mapping uses the mapper's default settings, under which
								// Jackson fails on unknown properties.
								Object obj = oMapper.readValue(json,
										type.getCls());
								msg.what = SEND_SUCCESS;
								msg.obj = obj;
							} else {
								// A "result" of 0 means success. A body without "result" throws
								// and becomes SEND_EXCEPTION.
								if (jsonObject.getInt("result") == 0) {
									// Unknown fields are ignored and empty strings map to null
									// objects, so extra or blank server fields do not fail the
									// mapping.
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
									// "force" is optional, and when it is missing or not an int it
									// stays 0.
									int force = 0;
									try {
										force = jsonObject.getInt("force");
									} catch (Exception e) {
									}
									// A force value of 9 logs the user out with the server's
									// message. The method then returns without calling any
									// callback.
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
						if (!isCanceled) {
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				Util.print("isInterrupt 中断运行！");
					// Any failure on the way, whether network, parsing or a missing field, becomes
					// a SEND_EXCEPTION message carrying the exception text.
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
