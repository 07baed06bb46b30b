/*
 * Application object that sets up process-wide services in onCreate and exposes them through
 * static accessors. onCreate stores the application context, installs the crash handler, builds
 * image and voice caches, configures the image loader, creates map and location managers, starts
 * Bugly and the Agora engine, and creates a main-thread handler. The static getters return fields
 * that onCreate assigns, so they are usable only after it has run. The force-pattern flag lives on
 * the instance and is reached by casting the stored context back to MyApplication.
 */
package com.zallevan.officehelper.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.exception.CrashHandler;
import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;
import com.zallevan.officehelper.cache.VoiceFileCache;
import com.zallevan.officehelper.message.agora.BaseEngineHandlerActivity;
import com.zallevan.officehelper.message.agora.MessageHandler;
import com.zallevan.officehelper.util.FileUtil;

import io.agora.rtc.RtcEngine;

/**
 * 功能描述:全局的 Application<br>
 */
public class MyApplication extends MultiDexApplication {
	/**
	 * Passed as the vendor key to RtcEngine.create in initAgora.
	 */
	public static final String VENDOR_KEY = "YOUR_AGORA_VENDOR_KEY";
	private static ImageMemoryCache mImageMemCache;
	private static ImageFileCache mImageFileCache;
	private static VoiceFileCache mVoiFileCache;
	
	private static MapManage mapManage;
	private static Context mContext;
	
	private static LocManage locManage;
	private static Handler mHandler;
	
	/**
	 * Starts true so the first return to the foreground forces the pattern screen; endBackground
	 * in the tab activity clears it through cancelForceShowPattern.
	 */
	private boolean isForceShowPattern = true;
	
	/**
	 * mHandler is assigned at the end of onCreate, so posting needs onCreate to have finished;
	 * runnables run on the main looper.
	 */
	public static void doInMain(Runnable runnable){
		mHandler.post(runnable);
	}
	
    public static void doInMain(Runnable runnable, long delay){
    	mHandler.postDelayed(runnable, delay);
	}
 
	/**
	 * 功能描述：初始化
	 */
	@Override
	public void onCreate() {
		// mContext is set first because the later steps read it through mContext or getContext.
		super.onCreate();
		mContext = getApplicationContext();
		initCashHandler();
		startServices();
		createImageCache();
		instance = this;
		this.initImageDisplayer();
		initBaiduMap();
		initBugly();
		initAgora();
		mHandler = new Handler(Looper.getMainLooper());
		//应用启动的时候设为需要强制进入验证
		isForceShowPattern = true;
	}
	
	private MessageHandler messageHandler;
	private RtcEngine rtcEngine;
	
	private void initAgora() {
		messageHandler = new MessageHandler();
		// Engine events go to messageHandler; setEngineHandlerActivity later points that handler
		// at an activity.
		rtcEngine = RtcEngine.create(getContext(), VENDOR_KEY, messageHandler);
		// The log file name is the absolute value of the current milliseconds cast to int (the low
		// 32 bits), plus ".txt", placed in the cache directory.
		rtcEngine.setLogFile(FileUtil.getCacheFilePath() + "/" + Integer.toString(Math.abs((int) System.currentTimeMillis())) + ".txt");
	}
	
	public RtcEngine getRtcEngine() {
		return rtcEngine;
	}
	
	public void setEngineHandlerActivity(BaseEngineHandlerActivity activity) {
		// Works only after initAgora has created messageHandler in onCreate.
		messageHandler.setActivity(activity);
	}

	private void initBaiduMap() {
		// Any exception is swallowed, so getMapManage and getLocManage can return null if
		// construction fails.
		try {
			mapManage = new MapManage(getApplicationContext());
			locManage = new LocManage(getApplicationContext());
		} catch (Exception e) {

		}
	}
	
	/**
	 * 图片下载器初始化
	 */
	private void initImageDisplayer() {
		// Empty URIs and failed loads show fixed drawables; images are cached in memory and on
		// disk as ARGB_8888 bitmaps.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.view_message_image_loading)
                .showImageOnFail(R.drawable.view_message_image_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
		
		// The disk cache is capped at 50 × 1024 × 1024 = 52,428,800 bytes and 100 files, and only
		// one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheSize(50 * 1024 * 1024)
        .diskCacheFileCount(100)
        .writeDebugLogs()
        .build(); 
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * <p>
	 * 功能描述：初始化Bugly
	 */
	private void initBugly() {
        String appId = "YOUR_BUGLY_APP_ID";
		// The debug flag passed to Bugly is fixed at true.
		boolean isDebug = true;
        CrashReport.initCrashReport(mContext, appId, isDebug);
	}

	/**
	 * <p>
	 * 功能描述：创建图片缓存〈内存缓存、文件缓存〉
	 */
	private void createImageCache() {
		mImageMemCache = new ImageMemoryCache(mContext);
		mImageFileCache = new ImageFileCache();
		mVoiFileCache = new VoiceFileCache();
	}

	/**
	 * <p>
	 * 功能描述：获取图片内存缓存
	 * @return
	 */
	public static ImageMemoryCache getImgMemCache() {
		return mImageMemCache;
	}

	/**
	 * <p>
	 * 功能描述：获取文件缓存
	 * @return
	 */
	public static ImageFileCache getImgFileCache() {
		return mImageFileCache;
	}
	
	/**
	 * 功能描述：获取语音缓存
	 * @return
	 */
	public static VoiceFileCache getVoiFileCache() {
		return mVoiFileCache;
	}

	/**
	 * <p>
	 * 功能描述：启动全局服务
	 */
	private void startServices() {
	}

	/**
	 * 功能描述: 初始化异常处理
	 */
	private void initCashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * <p>
	 * 功能描述：获取全局的Context对象
	 * @return
	 */
	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * <p>
	 * 功能描述：获取偏好设置
	 * @return
	 */
	public static SharedPreferences getPref() {
		// Each call looks up the private "smartofficepreferences" file, so every caller shares one
		// store; mContext must already be set.
		return mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
	}
	
	public static MapManage getMapManage() {
		return mapManage;
	}
	
    public static LocManage getLocManage() {
        return locManage;
    }

    private static MyApplication instance;
	public static boolean isForceShowPattern() {
		// The cast works because mContext holds getApplicationContext(), which is this application
		// object.
		return ((MyApplication)mContext).isForceShowPattern;
	}
	
	public static void setForceShowPattern() {
		((MyApplication)mContext).isForceShowPattern = true;
	}
	
	public static void cancelForceShowPattern() {
		((MyApplication)mContext).isForceShowPattern = false;
	}

	private int channelTime;
	/**
	 * These setters store call state (in-channel flag, channel time, call id) on the application
	 * instance.
	 */
	public void setIsInChannel(boolean b) {
		this.isInChannel = b;
	}

	public void setChannelTime(int channelTime) {
		this.channelTime = channelTime;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setRecordDate(String callId, String currentTime) {
		
	}
	private String callId;
	private boolean isInChannel;
}
