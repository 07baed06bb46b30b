/*
 * Shows log lines sent from anywhere in the app while this screen is open. showLog packs a message
 * and a per-process random token into a broadcast limited to the app's own package. The receiver
 * registered in onCreate drops any intent whose token differs, stamps the rest with the current
 * time and appends them to the scrolling text view. Messages sent while the receiver is not
 * registered are not stored anywhere, so they never appear.
 */
package com.zallevan.officehelper.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 显示日志
 */
public class LogActivity extends BaseActivityWithPattern {
  public static final String ACTION_LOG_RECEIVER = "action.log.receiver"; //日志广播的action
  public static final String EXT_LOG_RECEIVER = "ext.log.receiver"; //日志内容的extra键
  private static final String EXT_LOG_TOKEN = "ext.log.token"; //进程内标识的extra键
  /**
   * Generated once per process when the class loads, so only intents built by showLog in this same
   * process carry the matching value.
   */
  private static final String LOG_TOKEN = UUID.randomUUID().toString(); //进程内标识
  private LogReceiver logReceiver;
  private Handler handler = new Handler(Looper.getMainLooper());//主线程handler

  /**
   * 显示日志
   */
  public static void showLog(String message) {
    Intent logIntent = new Intent(ACTION_LOG_RECEIVER);
    logIntent.putExtra(EXT_LOG_RECEIVER, message);
    logIntent.putExtra(EXT_LOG_TOKEN, LOG_TOKEN);
    // Restricts delivery to receivers in this app's package.
    logIntent.setPackage(MyApplication.getContext().getPackageName());
    MyApplication.getContext().sendBroadcast(logIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_log);
    super.onCreate(savedInstanceState);

    TextView tv = (TextView) findViewById(R.id.log_tv);
    // Lets the TextView scroll on its own as appended text grows past its height.
    tv.setMovementMethod(ScrollingMovementMethod.getInstance());

    initReceiver();
  }

  /**
   * 初始化接收者
   */
  private void initReceiver() {
    logReceiver = new LogReceiver();
    IntentFilter intentFilter = new IntentFilter(ACTION_LOG_RECEIVER);
    registerReceiver(logReceiver, intentFilter);
  }

  /**
   * 活动被销毁
   */
  @Override
  protected void onDestroy() {
    // Skips unregistering when onCreate never reached registration, since unregistering an unknown
    // receiver throws.
    if (null != logReceiver) {
      unregisterReceiver(logReceiver);
    }
    super.onDestroy();
  }

  /**
   * 接收者
   */
  public class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!LOG_TOKEN.equals(intent.getStringExtra(EXT_LOG_TOKEN))) {
        return;
      }
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      String time = format.format(new Date());
      // Each entry becomes the timestamp, a space, the message and a newline, so entries stack one
      // per line.
      final String logLine = time + " " + intent.getStringExtra(EXT_LOG_RECEIVER) + "\n";
      handler.post(new Runnable() {
        @Override
        public void run() {
          TextView tv = (TextView) findViewById(R.id.log_tv);
          // The whole text is rebuilt for every new line, so the cost grows with the size of the
          // log.
          tv.setText(tv.getText() + logLine);
        }
      });
    }
  }
}
