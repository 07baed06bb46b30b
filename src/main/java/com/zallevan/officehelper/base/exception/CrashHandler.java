/*
 * Process-wide handler for uncaught exceptions: init() installs the single instance as the default
 * handler and keeps the previous one. On a crash it formats the thread name, package and stack
 * trace, logs and uploads that text, and waits two seconds. It then passes the crash on to the
 * previous handler, or kills the process if there was none.
 */
package com.zallevan.officehelper.base.exception;

import android.content.Context;

import com.zallevan.officehelper.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录异常并上报服务器，稍等上报发出后交给系统默认处理（结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 等待上报请求发出的时间 */
	private static final long UPLOAD_WAIT_TIME = 2000;

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理，原处理留作后续处理
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps mDefaultHandler from pointing at this instance,
		// which would make uncaughtException call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while reporting, including an interrupted sleep, is swallowed so the crash
		// still reaches the default handling below.
		try {
			String content = getCrashContent(thread, ex);
			Util.print("CrashHandler", content);
			ExceptionUpload.uploadException(content);
			Thread.sleep(UPLOAD_WAIT_TIME);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private String getCrashContent(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("thread: " + thread.getName());
		if (mContext != null) {
			printWriter.println("package: " + mContext.getPackageName());
		}
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}
}
