/*
 * Downloads an update package from the URL in the start intent and shows its progress in an
 * ongoing notification. onStartCommand builds the notification and a handler on the current
 * looper, then downFile writes the HTTP response to a cache file on a worker thread. The worker
 * and the handler share download_precent, tempFile and the notification views. The worker posts
 * what-code 3 for progress, 2 for done or 4 for failure, and the handler updates or cancels the
 * notification. On completion Instanll starts LogoutDevToken, which clears the stored login, then
 * opens the package installer, and the service stops itself.
 */
package com.zallevan.officehelper.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdateService extends Service{
	/**
	 * Layout inside the notification; the handler rewrites its tvProcess text and pbDownload bar
	 * on each progress message.
	 */
	private RemoteViews views;
	private NotificationManager nm ;
	private Notification notification;
	private MyHandler myHandler;  
	
	/**
	 * Set by the worker thread and handed to the handler in the what-2 message.
	 */
	private File tempFile = null;
	
	/**
	 * Checked once per buffer; when true, writing stops and the partial file is deleted instead of
	 * being installed.
	 */
	private boolean cancelUpdate = false;
	
	
	/**
	 * Last reported percentage. The worker thread writes it and handler case 3 displays it, so the
	 * number inside the progress message is not what gets shown.
	 */
	private int download_precent = 0;//文件下载进度
	/**
	 * notify and cancel both use this id, so every update replaces the same notification.
	 */
	private int notificationId = 1234;
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no url, so no notification or download is set up.
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);
			
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);   
		notification = new Notification();       
		notification.icon = android.R.drawable.stat_sys_download;           
		notification.tickerText = this.getString(R.string.app_name) + "更新";       
		notification.when = System.currentTimeMillis();       
		notification.defaults = Notification.DEFAULT_LIGHTS;       
		// An ongoing notification cannot be swiped away; it only goes when case 2 or 4 calls
		// cancel.
		notification.flags = Notification.FLAG_ONGOING_EVENT;   

		
		views = new RemoteViews(getPackageName(), R.layout.app_update);     
		notification.contentView = views;   
		
		
		Intent returnToMsg = new Intent(this,MainActivity.class);
		//定义一个PendingIntent，当用户点击通知时，跳转到某个Activity(也可以发送广播等)
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, returnToMsg, 0);   
		notification.contentIntent = contentIntent;
		nm.notify(notificationId, notification);
		// onStartCommand runs on the main thread, so this handler delivers the worker's messages
		// on the main thread, where notify, Toast and startActivity are called.
		myHandler  = new MyHandler(Looper.myLooper(),this);     
		// Draws the bar at download_precent, 0 on a first start, before any bytes arrive.
		Message message=myHandler.obtainMessage(3, 0);  
		myHandler.sendMessage(message);
		//获取信息
		String url = intent.getStringExtra("url");
		// Returns at once; the download continues on its own thread.
		downFile(url);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class MyHandler extends Handler {
		
		private Context context;

		public MyHandler(Looper looper, Context context){
			super(looper);
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			if(msg != null){
			switch (msg.what) {
				case 2://下载完成
					download_precent = 0;
					nm.cancel(notificationId);           
					// msg.obj is the downloaded file; the notification is gone before the
					// installer opens.
					Instanll((File)msg.obj, context);	
					stopSelf();//关闭service
					break;
				case 3://下载进度
					views.setTextViewText(R.id.tvProcess, "已下载" + download_precent + "%");
					views.setProgressBar(R.id.pbDownload, 100, download_precent, false);
					notification.contentView = views;   
					nm.notify(notificationId, notification);
					break;
				case 4://下载失败
					// msg.obj is the failure text sent by the worker's catch blocks.
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					nm.cancel(notificationId);  
					stopSelf();//关闭service
					break;
				case 0://显示提示信息
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

			}
			
			}
		}
	}

	private void downFile(final String url) {
		// With a null url no thread starts, so no done or failure message ever follows.
		if(url != null){
			new Thread() {
				public void run() {
					try {
						// 定义HttpClient
						HttpClient client = new DefaultHttpClient();
						// 实例化get方法
						HttpGet get = new HttpGet(url);
						// 请求httpget，返回get
						HttpResponse response = client.execute(get);
						// 获取entity
						HttpEntity entity = response.getEntity();
						// Can be -1 when the server sends no length.
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						if (is != null) {
							// 创建文件
							ImageManager mImageManager = new ImageManager(AppUpdateService.this);
							File rootFile = new File(mImageManager.getCachePath(),"/newversion");
							if (!rootFile.exists() && !rootFile.isDirectory()) {
								 // mkdir creates one level only; if the cache path itself is
								 // missing, createNewFile below throws and the failure path runs.
								 rootFile.mkdir();
							}
							// The name is the text after the last "/", so a url ending in
							// /update.apk gives newversion/update.apk.
							tempFile = new File(mImageManager.getCachePath(),"/newversion/"+ url.substring(url.lastIndexOf("/") + 1));		
							//判断文件是否存在，如果存在则删除
							if(tempFile.exists())
							{
								// Any file left by an earlier download is deleted, so the new one
								// starts empty.
								tempFile.delete();
							}		
							// 创建临时文件
							tempFile.createNewFile();
							BufferedInputStream bis = new BufferedInputStream(is);
							FileOutputStream fos = null;
							BufferedOutputStream bos = null;
							try {
							fos = new FileOutputStream(tempFile);
							bos = new BufferedOutputStream(fos);
							long count = 0;
							byte[] buffer = new byte[1024];
							int readCount = 0;

							while ((readCount = bis.read(buffer)) != -1) {

								if (cancelUpdate)
									break;
								bos.write(buffer, 0, readCount);
								count += readCount;
								// Example: length 2,000,000 and count 102,400 give 5; 5 minus 0 is
								// at least 5, so a message is sent, and the next one comes at 10.
								// If length is -1 the result is negative and no progress is sent.
								int precent = (int) (((double) count / length) * 100);
								if (precent - download_precent >= 5) {
									download_precent = precent;

									Message message = myHandler
											.obtainMessage(
													3,
													precent);
									myHandler.sendMessage(message);
								}
							}

							bos.flush();
							fos.flush();
							} finally {
								// Closes bos, then fos and is, and the inner finally still closes
								// bis if one of those throws.
								try {
									if (bos != null) bos.close();
									if (fos != null) fos.close();
									is.close();
								} finally {
									bis.close();
								}
							}
						}

						if (!cancelUpdate) {
							Message message = myHandler
									.obtainMessage(
											2,
											tempFile);
							myHandler.sendMessage(message);
						} else {
							tempFile.delete();
						}
					} catch (ClientProtocolException e) {

						// Each caught exception type sends the same what-4 failure text.
						Message message = myHandler.obtainMessage(
								4, "下载更新文件失败");
						myHandler.sendMessage(message);

					} catch (IOException e) {

						Message message = myHandler.obtainMessage(
								4, "下载更新文件失败");
						myHandler.sendMessage(message);
					} catch (Exception e) {
						Message message = myHandler.obtainMessage(
								4, "下载更新文件失败");
						myHandler.sendMessage(message);
					}

				}

			}.start();
		}
	}
	
	/***
	 * 直接安装文件
	 * @param file
	 * @param context
	 */
	private void Instanll(File file,Context context)
	{
		// Only the first install creates and runs the logout task.
		if(logoutTask==null){//注销用户Token
			logoutTask = new LogoutDevToken();
			logoutTask.execute((Void) null);	
		  }
		Intent intent=new Intent(Intent.ACTION_VIEW);
        // A Service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        intent.setAction(android.content.Intent.ACTION_VIEW);   
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);	
	}
	private LogoutDevToken logoutTask;
	/**
	 * doInBackground returns false, so onPostExecute logs the error and then does the cleanup
	 * anyway.
	 */
	private class LogoutDevToken extends AsyncTask<Void, Void, Boolean> {
		SharedPreferences mSharedPreferences = AppUpdateService.this.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
        ImageManager mImageManager = new ImageManager(AppUpdateService.this);
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return false;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if(!success){
				Log.e("error", "cannot logout device token");
			}
			
			String serverurl = mSharedPreferences.getString("serverURL", "");
			Log.i("modifyurl", serverurl);
			// The pattern is a regex, and each "http:" becomes "https:"; a value starting with
			// http: ends up starting with https:.
			serverurl = serverurl.replaceAll("http\\:", "https\\:");
			Log.i("modifyurl", serverurl);
			mSharedPreferences.edit().putString("serverURL", serverurl).commit();
			// An empty token, together with the cleared idoc keys below, means the user must sign
			// in again.
			mSharedPreferences.edit().putString("currenttoken", "").commit();
			mImageManager.deleteLocalImage(mSharedPreferences.getString("userphotolocal", ""));
			//关闭数据同步服务
			Intent sevice = new Intent(AppUpdateService.this,DataUpdateService.class);
			// Stops the periodic message sync while no user is logged in.
			AppUpdateService.this.stopService(sevice);
			
			//已经登录过一次后，要重新登录，这个变更可以让它控制新用户登录
			mSharedPreferences.edit().putBoolean("idocloginsign", false).commit();
			mSharedPreferences.edit().remove("idocuser").commit();
			mSharedPreferences.edit().remove("idocpasswd").commit();
			mSharedPreferences.edit().remove("idocserverurl").commit();

		}
	}
}
