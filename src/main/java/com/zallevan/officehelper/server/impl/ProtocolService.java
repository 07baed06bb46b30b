/*
 * Runs HTTP requests on a shared pool of five threads and hands each outcome back through one
 * static Handler. sendProtocol forwards to sendProtocolImpl. Its anonymous implementation picks an
 * HttpRequest call from the method string and reads the reply as JSON. When "result" is 0, Jackson
 * maps the reply to type.getCls(); otherwise the server's "msg" is passed on. The Handler finds
 * the RequestResult for the ProtocolType stored in the message Bundle under "type" and calls
 * onSuccess (what 10), onFailure (20 or 30) or OnErrorResult (40). An interrupt flag, set through
 * isInterrupt and consumed by takeInterrupt, makes a request skip the network and report what 20.
 */
package com.zallevan.officehelper.server.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.SendMsgPro;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.SendProtocolImpl;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolService {

    /**
     * All requests share these five threads; once five are running, further calls to sendProtocol
     * wait in the executor's queue.
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every callback below runs on that thread rather than on a pool thread.
     */
    private static final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 10:

                    // Every case resolves its callback the same way, from the ProtocolType that
                    // the worker put into the Bundle before sending.
                    RequestResult result = BaseActivityWithPattern.getResult((ProtocolType) bundle.getSerializable("type"));
                    result.onSuccess(msg.obj);
                    break;
                case 20:
                    RequestResult result2 = BaseActivityWithPattern.getResult((ProtocolType) bundle.getSerializable("type"));
                    result2.onFailure((CharSequence) msg.obj);
                    break;
                case 30:
                    RequestResult result3 = BaseActivityWithPattern.getResult((ProtocolType) bundle.getSerializable("type"));
                    result3.onFailure((CharSequence) msg.obj);
                    break;
                case 40:
                    RequestResult result4 = BaseActivityWithPattern.getResult((ProtocolType) bundle.getSerializable("type"));
                    // For what 40, obj holds either a fixed error text or, for MSGSEND requests,
                    // the message id from SendMsgPro.
                    result4.OnErrorResult((CharSequence) msg.obj);
                    break;
                default:
                    break;
            }

        }

    };

    public static void sendProtocol(final String protocol, final Object pram,
                                    final String method, final ProtocolType type)
            throws InvocationTargetException, NoSuchMethodException,
            InstantiationException, IllegalAccessException {


        // The call goes to whatever SendProtocolImpl is stored in the public static field when it
        // is made, so replacing that field changes every later request.
        sendProtocolImpl.sendProtocol(protocol, pram, method, type);

    }

    public static SendProtocolImpl sendProtocolImpl = new SendProtocolImpl() {

        // One flag is shared by all requests of this instance, and both methods that touch it are
        // synchronized.
        private boolean isInterrupt = false;
        // A single mapper is shared by all pool threads; it is configured on each successful reply
        // just before reading.
        private ObjectMapper oMapper = new ObjectMapper();

        @SuppressWarnings("unchecked")
        @Override
        public void sendProtocol(final String protocol, final Object pram,
                                 final String method, final ProtocolType type) {
            // Returns at once; the network call, parsing and callback message all happen later on
            // a pool thread.
            mExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    InputStream in = null;
                    Message msg = null;
                    // The Bundle is created before the try so that every catch branch can attach
                    // it to its error message.
                    Bundle bundle = new Bundle();
                    JSONObject jsonObject = null;
                    try {
                        // takeInterrupt reads and clears the flag in one step, so each
                        // isInterrupt(true) cancels only the first request to reach this check
                        // afterwards.
                        if (!takeInterrupt()) {
                            Util.print("isInterrupt 正常运行！");
                            bundle.putSerializable("type", type);
                            // An unknown method string leaves in null and ends as a what 40
                            // "server error"; a null method throws NullPointerException, which the
                            // final catch turns into what 40.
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
                            } else if (method.equals("morefile")) {
                                in = HttpRequest.postMoreFile(protocol, pram);
                            } else if (method.equals("postSign")) {
                                in = HttpRequest.postSign(protocol, pram);
                            }
                            // Resetting the flag here also drops any interrupt requested while
                            // this call was in flight.
                            if (in == null) {
                                Util.print("server error");
                                sendProtocolImpl.isInterrupt(false);
                                msg = new Message();
                                msg.what = 40;
                                msg.setData(bundle);
                                // The MSGSEND branches cast pram to SendMsgPro without checking,
                                // so a different pram type ends in the final catch.
                                if (ProtocolType.MSGSEND.equals(type)) {
                                    msg.obj = ((SendMsgPro) pram).getMsgId();
                                } else {
                                    msg.obj = "server error";
                                }

                                handler.sendMessage(msg);
                            } else {
                                String json = HttpRequest.InputStreamTOString(in);
                                Util.print("json----------------" + json);

                                msg = new Message();
                                jsonObject = new JSONObject(json);
                                // If "result" is missing, getInt throws JSONException, and the
                                // request is reported as what 40.
                                int result = jsonObject.getInt("result");
                                if (result == 0) {

                                    // Unknown JSON fields are ignored, and empty strings become
                                    // null for object-typed properties, so extra or blank server
                                    // fields do not fail the mapping.
                                    oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    oMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
                                    // A mapping failure from Jackson is an IOException, so it
                                    // lands in the IOException branch and reports what 40 with
                                    // that branch's text.
                                    Object object = oMapper.readValue(json, type.getCls());

                                    msg.what = 10;
                                    msg.obj = object;
                                } else {
                                    // Stays 0 when the reply has no "force" field, which counts as
                                    // an ordinary failure.
                                    int force = 0;
                                    try {
                                        force = jsonObject.getInt("force");
                                    } catch (Exception e) {
                                        // "force" 字段可选，缺省为0
                                    }
                                    // For force 9 the method returns without sending a Handler
                                    // message, so no RequestResult callback fires for this
                                    // request; LogOff handles it instead.
                                    if (force == 9) {
                                        // 被踢下线，程序下线登陆界面重写登陆
                                        LogOff.byKickoff(jsonObject.getString("msg"));
                                        Util.print("force logout");
                                        return;
                                    }
                                    // Any other nonzero result becomes what 30 with the server's
                                    // "msg", replaced by the message id for MSGSEND.
                                    msg.what = 30;
                                    msg.obj = jsonObject.getString("msg");
                                    if (ProtocolType.MSGSEND.equals(type)) {
                                        msg.obj = ((SendMsgPro) pram).getMsgId();
                                    }
                                }
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } else {
                            Util.print("isInterrupt 中断运行！");
                            bundle.putSerializable("type", type);
                            // takeInterrupt has already cleared the flag, so this reset does not
                            // change its value.
                            sendProtocolImpl.isInterrupt(false);
                            msg = new Message();
                            msg.what = 20;
                            msg.obj = "获取数据异常";
                            if (ProtocolType.MSGSEND.equals(type)) {
                                msg.obj = ((SendMsgPro) pram).getMsgId();
                            }
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (IllegalArgumentException e) {
                        // Each catch branch below follows the same pattern: log, clear the
                        // interrupt flag, then send what 40 with the type Bundle so the caller is
                        // always notified.
                        e.printStackTrace();
                        Util.print("IllegalArgumentException");

                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                        Util.print("timeout");
                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "请求超时";
                        }
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Util.print("IOException");
                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "请求超时";
                        }
                        handler.sendMessage(msg);

                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        Util.print("InvocationTargetException");

                        sendProtocolImpl.isInterrupt(false);

                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        Util.print("NoSuchMethodException");

                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        msg.obj = "获取数据异常";
                        handler.sendMessage(msg);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        Util.print("InstantiationException");

                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        Util.print("IllegalAccessException");

                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.print("json Exception");
                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type)) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    } catch (Exception e) {

                        e.printStackTrace();
                        sendProtocolImpl.isInterrupt(false);
                        msg = new Message();
                        msg.what = 40;
                        msg.setData(bundle);
                        if (ProtocolType.MSGSEND.equals(type) && pram instanceof SendMsgPro) {
                            msg.obj = ((SendMsgPro) pram).getMsgId();
                        } else {
                            msg.obj = "获取数据异常";
                        }
                        handler.sendMessage(msg);
                    }
                }
            });


        }

        // Kept synchronized with takeInterrupt so that a set cannot fall between its read and its
        // clear and be lost.
        @Override
        public synchronized void isInterrupt(boolean isInterrupt) {

            this.isInterrupt = isInterrupt;
        }

        // Returns the flag as it was and leaves it false; for example, after isInterrupt(true) the
        // first call returns true and the next returns false.
        private synchronized boolean takeInterrupt() {
            boolean was = isInterrupt;
            isInterrupt = false;
            return was;
        }
    };
}
