/*
 * Runs file downloads on a fixed pool of two threads and reports each URL's state to one listener
 * per URL on the main thread. TASKS and LISTENERS are static maps guarded by the class lock.
 * downloadFile adds a task, the worker moves it through states via setStatus, and post delivers
 * each state, removing both entries once a final state reaches a listener. A finished task stays
 * in TASKS until some listener receives it, so requestUpdateProgress may come before or after
 * completion.
 */
package com.zallevan.officehelper.server.impl;

import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 文件下载：按url排队下载到指定文件（未指定时放到缓存目录），进度和结果通过OnDownlaodUpdate在主线程回调。
 * <p>
 * 回调的状态：0 开始，1 下载中，2 下载完成，3 下载中被取消，5 等待中被取消，6 失败，7 等待中。
 * 同一url只下载一次；完成时如还没有监听者，结果保留到requestUpdateProgress时再交给监听者。
 */
public class DownlaodFile {

	public static final int STATUS_START = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISH = 2;
	public static final int STATUS_CANCEL = 3;
	public static final int STATUS_CANCEL_WAITING = 5;
	public static final int STATUS_ERROR = 6;
	public static final int STATUS_WAITING = 7;

	/** 同时下载的任务数，其余排队等待 */
	private static final int MAX_DOWNLOAD_COUNT = 2;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(MAX_DOWNLOAD_COUNT);
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/** url -> 下载任务 */
	private static final Map<String, Task> TASKS = new HashMap<String, Task>();
	/** url -> 监听者 */
	private static final Map<String, OnDownlaodUpdate> LISTENERS = new HashMap<String, OnDownlaodUpdate>();

	/**
	 * 下载进度及结果的回调，在主线程执行
	 */
	public interface OnDownlaodUpdate {
		/**
		 * @param status  下载状态，见STATUS_*
		 * @param percent 下载百分比 0-100
		 * @param url     下载地址
		 */
		void progressUpdate(int status, int percent, String url);

		/**
		 * @param file 下载完成的文件
		 * @param url  下载地址
		 */
		void downloadFinish(File file, String url);
	}

	/**
	 * 下载到缓存目录
	 */
	public static void downloadFile(String url) {
		downloadFile(url, cacheFileOf(url), null);
	}

	public static void downloadFile(String url, File file) {
		downloadFile(url, file, null);
	}

	/**
	 * 下载到指定文件，cookies不为空时作为请求的Cookie
	 */
	public static synchronized void downloadFile(String url, File file, String cookies) {
		// A task in a final state, even one not yet delivered, is replaced. The old task's pending
		// callbacks are then dropped by the identity check in post.
		Task old = TASKS.get(url);
		if (old != null && (old.status == STATUS_WAITING || old.status == STATUS_START
				|| old.status == STATUS_DOWNLOADING)) {
			Util.print("DownlaodFile", "已在下载：" + url);
			return;
		}
		Task task = new Task(url, file, cookies);
		TASKS.put(url, task);
		// run blocks on the class lock until this method returns, so future is assigned before the
		// task can start.
		task.future = EXECUTOR.submit(task);
		post(task, STATUS_WAITING);
	}

	/**
	 * 设置url的监听者，并立即通知其当前状态
	 */
	public static synchronized void requestUpdateProgress(String url, OnDownlaodUpdate onDownlaodUpdate) {
		// Only one listener per URL is kept; a replaced listener gets no further callbacks.
		LISTENERS.put(url, onDownlaodUpdate);
		Task task = TASKS.get(url);
		if (task != null) {
			// Replays the current status, including a finished result that no earlier listener
			// received.
			post(task, task.status);
		}
	}

	/**
	 * 取消下载（等待中或下载中）
	 */
	public static synchronized void cancelInstall(String url) {
		Task task = TASKS.get(url);
		if (task == null) {
			return;
		}
		if (task.status == STATUS_WAITING) {
			// cancel(false) does not interrupt. If a pool thread already took the task, run sees
			// the changed status under the lock and returns.
			task.future.cancel(false);
			task.status = STATUS_CANCEL_WAITING;
			post(task, STATUS_CANCEL_WAITING);
		} else if (task.status == STATUS_START || task.status == STATUS_DOWNLOADING) {
			// A running download stops cooperatively: the worker checks the flag after each read
			// and reports CANCEL itself.
			task.canceled = true;
		}
	}

	/**
	 * url是否在等待下载
	 */
	public static synchronized boolean isWaiting(String url) {
		Task task = TASKS.get(url);
		return task != null && task.status == STATUS_WAITING;
	}

	private static File cacheFileOf(String url) {
		File dir = new File(MyApplication.getContext().getCacheDir(), "download");
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String ext = "";
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		if (dot >= 0) {
			ext = last.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		}
		// The hex hash of the full URL keeps URLs that differ only in their query apart, while the
		// sanitized extension, for example .PDF, is kept from the path.
		return new File(dir, Integer.toHexString(url.hashCode()) + ext);
	}

	private static synchronized void setStatus(Task task, int status) {
		task.status = status;
		post(task, status);
	}

	/**
	 * 在主线程把任务状态交给监听者；完成、失败、取消的任务交给监听者后移除
	 */
	private static void post(final Task task, final int status) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				OnDownlaodUpdate listener;
				synchronized (DownlaodFile.class) {
					listener = LISTENERS.get(task.url);
					// With no listener the callback is dropped but the task stays, so a later
					// requestUpdateProgress replays it. A task that a newer one for the same URL
					// has replaced is ignored.
					if (listener == null || TASKS.get(task.url) != task) {
						return;
					}
					if (status == STATUS_FINISH || status == STATUS_ERROR || status == STATUS_CANCEL
							|| status == STATUS_CANCEL_WAITING) {
						if (task.status != status) {
							return;
						}
						// Entries are removed before the listener runs, so a final state is
						// delivered at most once even when it was also replayed.
						TASKS.remove(task.url);
						LISTENERS.remove(task.url);
					}
				}
				if (status == STATUS_FINISH) {
					listener.progressUpdate(STATUS_FINISH, 100, task.url);
					listener.downloadFinish(task.file, task.url);
				} else {
					// Sends the percent current when this runs, which may be newer than when it
					// was posted.
					listener.progressUpdate(status, task.percent, task.url);
				}
			}
		});
	}

	private static class Task implements Runnable {
		final String url;
		final File file;
		final String cookies;
		/**
		 * Volatile because the worker writes these while the main thread and cancelInstall read
		 * them.
		 */
		volatile int status = STATUS_WAITING;
		volatile int percent = 0;
		volatile boolean canceled = false;
		Future<?> future;

		Task(String url, File file, String cookies) {
			this.url = url;
			this.file = file;
			this.cookies = cookies;
		}

		@Override
		public void run() {
			synchronized (DownlaodFile.class) {
				// A task cancelled while waiting can still reach a pool thread; this check makes
				// it exit before touching the network.
				if (status != STATUS_WAITING) {
					return;
				}
			}
			setStatus(this, STATUS_START);
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (cookies != null && cookies.length() > 0) {
					conn.setRequestProperty("Cookie", cookies);
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("server error " + code);
				}
				// When the length is unknown (-1), no DOWNLOADING updates are sent.
				long total = conn.getContentLength();
				File dir = file.getParentFile();
				if (dir != null && !dir.exists() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						if (canceled) {
							break;
						}
						out.write(buffer, 0, len);
						done += len;
						if (total > 0) {
							// Integer division, so 5000 of 20000 bytes gives 25; an update is
							// posted only when the whole percent changes.
							int newPercent = (int) (done * 100 / total);
							if (newPercent != percent) {
								percent = newPercent;
								setStatus(this, STATUS_DOWNLOADING);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (canceled) {
					// The partial file is deleted and percent reset before CANCEL is reported.
					file.delete();
					percent = 0;
					setStatus(this, STATUS_CANCEL);
				} else {
					percent = 100;
					setStatus(this, STATUS_FINISH);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Util.print("DownlaodFile", "下载失败：" + url + " " + e.getMessage());
				file.delete();
				percent = 0;
				setStatus(this, STATUS_ERROR);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
