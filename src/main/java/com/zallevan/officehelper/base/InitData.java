/*
 * Runs a chain of asynchronous refreshes from the server after login or on demand, each step
 * started from the previous step's callback. Server configs are fetched first, then iBeacon
 * devices, then optionally groups, then optionally contacts, then messages. After messages the
 * caller's InitDataCallBack is notified and device info is posted. A server-config failure or a
 * group error result ends the chain early and calls onFinish. The callback and isLogin flag are
 * instance fields shared by all the callbacks, so they hold whatever the latest startUpdate call
 * set.
 */
package com.zallevan.officehelper.base;

import android.content.Context;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.SignNoticeService;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.protocol.result.GroupsResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.SendDeviceType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;

/**
 * <p>
 * 功能描述：登录时获取一些数据<br>
 */

public class InitData {
	private Context mContext;
	/**
	 * May be null; every use is guarded, and with null the final device-info report is also
	 * skipped.
	 */
	private InitDataCallBack mInitDataCallBack;
	/**
	 * Read later by updateMessage's steps to pick full initialisation and loading of earlier
	 * messages over a plain refresh.
	 */
	private boolean isLogin = false;

	public InitData(Context context) {
		this.mContext = context;
	}

	/**
	 * Non-login refresh: isLogin is passed as false.
	 */
	public void startUpdate(InitDataCallBack mInitDataCallBack, boolean updateContactForce, boolean updateGroup) {
		startUpdate(mInitDataCallBack, updateContactForce, updateGroup, false);
	}

	/**
	 * <p>
	 * 功能描述：从服务器获取数据. <br>
	 * updateContactForce 是否强制更新联系人数据
	 * updateGroup 是否更新群组数据
	 * isLogin 是否为登录时初始化数据，为true时刷新消息，并启动获取申请消息获取线程
	 */
	public void startUpdate(InitDataCallBack mInitDataCallBack, boolean updateContactForce, boolean updateGroup, boolean isLogin) {
		// Both fields must be set before the chain starts, because the asynchronous callbacks read
		// them later.
		this.isLogin = isLogin;
		this.mInitDataCallBack = mInitDataCallBack;
		updateSeverConfigs(updateContactForce, updateGroup);
	}

	/**
	 * <p>
	 * 功能描述：更新服务内容列表
	 * @param updateContactForce
	 * @param updateGroup 
	 */
	protected void updateSeverConfigs(final boolean updateContactForce, final boolean updateGroup) {
		// On success the chain continues with iBeacon devices, and SignNoticeService rest data is
		// refreshed in parallel. On failure the chain stops and onFinish is called, so groups,
		// contacts and messages are not updated.
		ServerConfigCache.getInstance().updateConfigs(new ServerConfigCache.OnUpdateFinish() {
			@Override
			public void onFinish() {
				updateIBeaconDevices(updateContactForce, updateGroup);
				Util.print(MyApplication.getContext().getString(R.string.update_server_config_success));
				SignNoticeService.updateRestData(null);
			}

			@Override
			public void onFailed(String error) {
				Util.print(error);
				if (mInitDataCallBack != null)
					mInitDataCallBack.onFinish();
			}
		});
	}

	/**
	 * <p>
	 * 功能描述：Ibeacon设备配置
	 * @param updateContactForce
	 * @param updateGroup 
	 */
	private void updateIBeaconDevices(final boolean updateContactForce, final boolean updateGroup) {
		// A failure here is only logged; both outcomes continue to the group step, so iBeacon
		// devices never block the rest.
		IBeaconDevicesCache.getInstance().updateConfigs(new IBeaconDevicesCache.OnUpdateFinish() {
			@Override
			public void onFinish() {
				updateGroup(updateContactForce, updateGroup);
			}

			@Override
			public void onFailed(String error) {
				Util.print(error);
				updateGroup(updateContactForce, updateGroup);
			}
		});
	}

	/**
	 * With updateGroup true, groups are fetched and contacts follow from that request's callbacks;
	 * otherwise the chain goes straight to contacts.
	 */
	private void updateGroup(boolean updateContactForce, boolean updateGroup) {
		if (updateGroup) {
			getGroups(updateContactForce);
		} else {
			updateContact(updateContactForce);
		}
	}

	/**
	 * <p>
	 * 功能描述：获取组群
	 */
	private void getGroups(final boolean updateContactForce) {
		// Success casts the result to GroupsResult and stores group names before moving on. An
		// error result ends the chain with onFinish, and contacts are not updated.
		RequestResult groupRequestResult = new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.GROUPS;
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				GroupsResult groupResult = (GroupsResult) result;
				GroupDataUpdate groupDataUpdate = new GroupDataUpdate(mContext);
				groupDataUpdate.updateGroupName(groupResult.getGroups());
				updateContact(updateContactForce);
			}

			@Override
			public void onFailure(CharSequence stringContent) {
				//无论是否请求成功，都进行联系人更新
				updateContact(updateContactForce);
			}

			@Override
			public void OnErrorResult(CharSequence stringContent) {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
				}
			}

		};
		// The request carries only the fields of a plain BaseSend.
		BaseSend baseSend = new BaseSend();
		Util.print("loginInitData", "start get group:  " + Calendar.getInstance().getTimeInMillis());
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/group/getMyGroups", baseSend, "POST", ProtocolType.GROUPS, groupRequestResult);
	}

	/**
	 * <p>
	 * 功能描述：联系人更新
	 * @param updateContactForce 联系人更新
	 */
	private void updateContact(final boolean updateContactForce) {
		try {
			Util.print("loginInitData", "start update contact:  " + Calendar.getInstance().getTimeInMillis());
			ContactDataUpdate.ContactsUpdated contactUpdate = new ContactDataUpdate.ContactsUpdated() {

				@Override
				public void updated() {
					updateMessage();
				}
			};
			ContactDataUpdate contactDataUpdate = ContactDataUpdate.getInstance();
			// Forced updates reach updateMessage through the updated() callback once contacts are
			// stored; otherwise messages are updated at once without touching contacts.
			if (updateContactForce) {
				contactDataUpdate.updateContacts(contactUpdate);
			} else {
				updateMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 功能描述：更新消息数据
	 */
	private void updateMessage() {
		Util.print("loginInitData", "start update message:  " + Calendar.getInstance().getTimeInMillis());
		// On completion a login run also starts loading earlier messages; onFinish and the
		// device-info post then happen only when a callback was given.
		MessageDataUpdate.OnMsgUpdateComplete updateComplete = new MessageDataUpdate.OnMsgUpdateComplete() {
			
			@Override
			public void onComplate(boolean texted) {
				if (isLogin)
					MessageDataUpdate.getInstance().startLoadMoreFormerMsgs();
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
					Util.print("loginInitData", "all finish:  " + Calendar.getInstance().getTimeInMillis());
					startAsynProcess();
				}
			}
			
		};
		MessageDataUpdate messUpdate = MessageDataUpdate.getInstance();
		messUpdate.setOnUpdateComplete(updateComplete);
		// Login runs initialise messages from scratch; other runs call updateMessageData(false).
		if (isLogin) {
			messUpdate.initMessages();
		} else {
			messUpdate.updateMessageData(false);
		}
	}

	/**
	 * <p>
	 * 功能描述：启动异步线程
	 */
	private void startAsynProcess() {
		sendDeviceType();
	}
	
	/**
	 * <p>
	 * 功能描述：向服务器更新设备信息
	 */
	private void sendDeviceType() {
		// 设备类型信息
		SendDeviceType sendDeviceType = new SendDeviceType();
		// Runs after onFinish, and nothing waits for it; every handler only defers to
		// RequestResult.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/login/recordDeviceInfo", sendDeviceType, "POST", ProtocolType.BASE, new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
			}

			@Override
			public void onFailure(CharSequence stringContent) {
				super.onFailure(stringContent);
			}

			@Override
			public void OnErrorResult(CharSequence stringContent) {
				super.OnErrorResult(stringContent);
			}

		});
		
	}

	/**
	 * Called when the chain ends, whether all steps completed or it stopped early.
	 */
	public interface InitDataCallBack {
		/**
		 * <p>
		 * 功能描述：数据初始化完成回调
		 */
		void onFinish();

	}

}
