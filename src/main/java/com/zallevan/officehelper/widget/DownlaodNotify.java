/*
 * Shows one ongoing download notification with a custom progress layout, addressed by a random id
 * from 0 to 99,999 chosen per instance. addDownloadNotify must run first, because it creates the
 * notification and views that updateDownloadNotify reuses. removeDownloadNotify cancels the
 * notification by the same id.
 */
package com.zallevan.officehelper.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.zallevan.officehelper.R;

public class DownlaodNotify {
	private Context mContext;
	private NotificationManager nm;
	private Notification notification;
	private RemoteViews views;
	private int notifyId;
	
	public DownlaodNotify(final Context context) {
		mContext = context;
		nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyId = (int)(Math.random()*100000);
	}
	
	public void addDownloadNotify(final String name) {
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = name+" "+mContext.getString(R.string.downloading);
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		views = new RemoteViews(mContext.getPackageName(),R.layout.app_update);
		notification.contentView = views;
		nm.notify(notifyId, notification);
	}
	
	public void updateDownloadNotify(final int percent) {
		views.setTextViewText(R.id.tvProcess, percent + "%");
		// The progress max is 100, so percent is read as 0 to 100, and the same value is shown as
		// text.
		views.setProgressBar(R.id.pbDownload, 100, percent, false);
		notification.contentView = views;
		// Notifying again with the same id replaces the shown notification with the updated views.
		nm.notify(notifyId, notification);
	}
	
	public void removeDownloadNotify() {
		nm.cancel(notifyId);
	}
	
}
