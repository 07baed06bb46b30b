/*
 * Saves chat content as server-side "collections" and lists or deletes them. collectMsg picks a
 * kind for each message: text goes to newCollectText, pictures go to newCollectImage, and any
 * other kind gets a not-supported toast. The typed helpers all end in newCollect, which packs up
 * to four strings into a Collect and posts it. collecrResult reports the outcome of each add with
 * a toast through the stored context, while the list and delete calls report to a RequestResult
 * passed in by the caller.
 */
package com.zallevan.officehelper.message;

import android.content.Context;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.protocol.result.PublicAccountMsg;
import com.zallevan.officehelper.protocol.send.BaseById;
import com.zallevan.officehelper.protocol.send.Collect;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class CollectDataUpdate {

	/**
	 * Used by collecrResult to load toast strings, so it must stay valid for as long as add
	 * requests are pending.
	 */
	private Context mContext;
	
	public CollectDataUpdate(Context context) {
		this.mContext = context;
		MyApplication.getPref();
	}
	
	public void collectMsg(PublicAccountMsg songMsg) {

	}

	public void collectMsg(MessageData dataMsg) {
		if (dataMsg != null) {
			// The icon url is null when the sender is not in ContactsCache.
			Contacts contact = ContactsCache.getInstance().getContactsByUserId(dataMsg.getFrom());
			newCollectText(dataMsg.getContent(), contact != null ? contact.getPhotoUrl() : null, dataMsg.getName());

		}
	}

	/**
	 * The tests run in order, so a location message or an app link whose content holds ",," is
	 * refused before any text or picture check.
	 */
	public void collectMsg(Message message) {
		if (message != null) {
			String iconUrl = null;
			Contacts contact = ContactsCache.getInstance().getContactsByUserId(message.getSenderId());
			if (contact != null)
				iconUrl = contact.getPhotoUrl();
			
			if (message.isLocationMsg()) {
				// 地理位置信息
				newCollectOther();
			} else if (MsgContentType.APP_LINK.equals(message.getContentType())
					&& message.getContent() != null && message.getContent().contains(",,")) {
				// 分享文件
				newCollectOther();
			} else if (message.getContent() != null && (message.getContent().startsWith("(视频聊天)") || message.getContent().startsWith("(语音聊天)"))) {
				// Content starting with the video or voice call markers is not saved.
				newCollectOther();
			} else if (message.getCommenExt() != null
					&& StringUtil.isNotBlank(message.getCommenExt().getContent())
					&& StringUtil.isBlank(message.getCommenExt().getWavUrl())
					&& StringUtil.isBlank(message.getCommenExt().getPicUrl())) {
				// 添加文本消息
				String content = message.getContent();
				// The test is on commenExt content, but the text saved is message.getContent().
				newCollectText(content, iconUrl, message.getSenderName());
			} else if (message.getCommenExt() != null && StringUtil.isNotBlank(message.getCommenExt().getPicUrl())) {
				// 图片消息
				try {
					// A failure while saving a picture is printed and shows no toast.
					newCollectImage(message.getCommenExt().getPicUrl(), iconUrl, message.getSenderName());
				} catch (Exception e) {
					Util.print("收藏图片出现异常");
					e.printStackTrace();
				}
			} else if (message.getCommenExt() != null && StringUtil.isNotBlank(message.getCommenExt().getWavUrl())) {
				// 语音消息
				newCollectOther();
			} else {
				newCollectOther();
			}
		}
	}
	
	/**
	 * Type 0 with the text as the only content string.
	 */
	public void newCollectText(String content, String url, String name) {
		newCollect(0, url, name, content);
	}
	
	/**
	 * Type 1; the picture url goes in as the first content string.
	 */
	public void newCollectImage(String content, String url, String name) {
		newCollect(1, url, name, content);
	}
	
	/**
	 * Type 2; title, imageUrl, subTitle and pageUrl fill content strings 1 to 4 in that order.
	 */
	public void newCollectArticle(String title, String imageUrl, String subTitle, String pageUrl, String url, String name) {
		newCollect(2, url, name, title, imageUrl, subTitle, pageUrl);
	}

	public void newCollectOther() {
		Util.sendToast(R.string.message_collect_not_support);
	}
	
	
	/**
	 * type is 0 for text, 1 for image and 2 for article, as passed by the helpers above; url is
	 * the sender icon and userName the sender name.
	 */
	public void newCollect(int type, String url, String userName, String... others) {
		String collectContent1 = "", collectContent2 = "", collectContent3 = "", collectContent4 = "";
		
		// Cases fall through, so four values fill all four fields. With one value only
		// collectContent1 is set and the rest stay "". With zero or more than four values no case
		// matches and every field stays "".
		switch (others.length) {
		case 4:
			collectContent4 = others[3];
		case 3:
			collectContent3 = others[2];
		case 2:
			collectContent2 = others[1];
		case 1:
			collectContent1 = others[0];
		}
		
		Collect addCollect = new Collect(type, collectContent1, collectContent2, collectContent3, collectContent4, url, userName);
		
		// The add request is posted to the server URL from PrefName; the result arrives in
		// collecrResult.
		String messageUrl = PrefName.getServerUrl() + "/helper/mycollection/addColl";
		HttpProtocolService.sendProtocol(messageUrl, addCollect, "POST", ProtocolType.COLLECTADD,
				collecrResult);
	}
	
	/**
	 * Fetches the whole collection list; the caller's requestResult gets the reply.
	 */
	public void updateCollects(RequestResult requestResult) {
		String messageUrl = PrefName.getServerUrl() + "/helper/mycollection/listColl";
		HttpProtocolService.sendProtocol(messageUrl, null, "GET", ProtocolType.COLLECTALL,
				requestResult);
	}
	
	public void delCollect(int id,RequestResult requestResult) {
		
		BaseById send = new BaseById();
		// The server takes the id as text, so 42 is sent as "42".
		send.setId(id+"");
		
		String messageUrl = PrefName.getServerUrl() + "/helper/mycollection/delColl";
		HttpProtocolService.sendProtocol(messageUrl, send, "GET", ProtocolType.MSGBASE,
				requestResult);
	}

	/**
	 * Shared by every add request: a success toast on success, and the same failure toast for both
	 * failure and error results.
	 */
	private RequestResult collecrResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.COLLECTADD;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			Util.sendToast(mContext, mContext.getString(R.string.message_collect_alert));
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(mContext, mContext.getString(R.string.message_collect_fail));
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
			Util.sendToast(mContext, mContext.getString(R.string.message_collect_fail));
		}

	};
}
