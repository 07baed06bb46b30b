/*
 * Keeps one long-lived MINA TCP session to a server whose host and port come from shared
 * preferences, but only while a token is stored. init starts a single-thread executor for
 * immediate attempts and a scheduled executor that repeats the attempt every 30 seconds after a
 * 10-second delay. Both run the synchronized buildSession, so only one attempt runs at a time.
 * Network changes arrive through changeNetworkStatus, and disconnect stops both executors and
 * closes the session.
 */
package com.zallevan.officehelper.mina;

import android.content.SharedPreferences;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

public enum MinaConnectionMgr {
	INSTANCE;
	/**
	 * Seconds, passed to setIdleTime for BOTH_IDLE, so ten minutes without any traffic triggers
	 * sessionIdle in ConnectionHandler.
	 */
	private static final int IDLE_RECONNECT_TIME_OUT = 600;
	
	private NioSocketConnector connector;
	/**
	 * Volatile because the executor threads write it while disconnect reads it from the caller's
	 * thread.
	 */
	private volatile IoSession session = null;
	private SharedPreferences sharedPreferences = MyApplication.getPref();
	private ExecutorService executorService;
	private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Starts false, so before any network change is reported, a failed attempt returns instead of
	 * retrying in a loop.
	 */
	private volatile boolean networkStatus;

	/**
	 * true sets the flag and queues a new attempt through init. false only clears the flag: an
	 * open session stays open, and a retry loop already running stops at its next failure.
	 */
	public void changeNetworkStatus(boolean state){
		networkStatus = state ;
		if(state){
			init();
		}
	}
	public void init(){
		// The executors are recreated only when they are missing or terminated, which lets init
		// restart the manager after disconnect has shut them down.
		if(executorService == null || executorService.isTerminated()){
			executorService= Executors.newSingleThreadExecutor();
		}
		if(scheduledExecutorService == null || scheduledExecutorService.isTerminated()){
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The periodic task is scheduled only when its executor is created, so repeated init
			// calls do not stack extra schedules.
			scheduledExecutorService.scheduleWithFixedDelay(getBuildSessionTask(), 10, 30, TimeUnit.SECONDS);
		}
		// Every call queues an immediate attempt. buildSession exits quickly if the session is
		// already connected.
		executorService.submit(getBuildSessionTask());
	}
	
	private Runnable getBuildSessionTask(){
		return new Runnable(){
			@Override
			public void run() {
				buildSession();
			}
			
		};
	}
	
	private synchronized void buildSession(){
		if(!isNeedConnectMina()){
			Util.print("不需要连接mina服务器");
			return;
		}
		// A fresh connector is built when there is none or the old one is disposed or not active.
		if(connector == null || !connector.isActive() || connector.isDisposed() || connector.isDisposing()){
			buildConnector();
		}
		// Keep retrying while the network is up and a token is present
		while(session == null || !session.isConnected()){
			try {
				// connect uses the default remote address from buildConnector. If the connection
				// failed, getSession throws, which lands in the catch. The login line is written
				// and awaited before success is logged.
				ConnectFuture future = connector.connect().awaitUninterruptibly();
				session = future.getSession();
				session.write(buildLogInfo()).await();
				Util.print("mina connect success ,current session: "+session);
			} catch (Exception e) {
				// Each failure discards the connector and session, so the next loop pass connects
				// with a new connector that has re-read the address.
				buildConnector();
				session = null;
				Util.print("mina connect failed");
				// Retries every 3 seconds only while the network flag is set, a token exists and
				// the thread is not interrupted. Otherwise it returns and leaves reconnection to
				// the scheduled task. The shutdownNow calls in disconnect interrupt the executor
				// threads, which ends this loop.
				if(networkStatus && isNeedConnectMina() && !Thread.currentThread().isInterrupted()){
					sleep(3);
				}else{
					System.out.println("网络状态："+networkStatus+" 暂停buildSession");
					return ;
				}
			}
		} 
	}
	
	private static boolean isNeedConnectMina(){
		return StringUtil.isNotBlank(PrefName.getToken());
	}
	
	/**
	 * Restores the interrupt flag so the check in buildSession sees it and stops retrying.
	 */
	private void sleep(int sleepSecond){
		try {
			TimeUnit.SECONDS.sleep(sleepSecond);
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			e1.printStackTrace();
		}
	}
	
	private String buildLogInfo() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("userId", sharedPreferences.getString("userid", ""));
		json.put("domain", sharedPreferences.getString("lastdomain", ""));
		// The result has the form PhoneConn{"userId":"u1","domain":"d1"}. Missing preferences
		// become empty strings.
		return "PhoneConn"+json.toString();
		
	}
	
	private void buildConnector() {
		if(connector != null){
			// The old connector is disposed before it is replaced.
			connector.dispose();
		}
		connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(buildCodecFactory()));
		connector.setHandler(new ConnectionHandler());				
		connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_RECONNECT_TIME_OUT);
		String minaIP = sharedPreferences.getString("minaServer", "");
		// An unset port reads as 0.
		int minaPort = sharedPreferences.getInt("minaPort", 0);
		connector.setDefaultRemoteAddress(new InetSocketAddress(minaIP, minaPort));	
	}

	private TextLineCodecFactory buildCodecFactory() {
		TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8")
				,LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
		factory.setDecoderMaxLineLength(Integer.MAX_VALUE);
		factory.setEncoderMaxLineLength(Integer.MAX_VALUE);
		return factory;
	}
	
	/**
	 * Requires init to have run first, because the executors are dereferenced without null checks.
	 * dispose(true) waits until the connector has terminated.
	 */
	public void disconnect(){ 
		Util.print("disconnect Mina session ..."+session);
		executorService.shutdownNow();
		scheduledExecutorService.shutdownNow();
		if(session != null){
			session.close(true);
		}
		if(connector != null){
			connector.dispose(true);
		}
	}
}
