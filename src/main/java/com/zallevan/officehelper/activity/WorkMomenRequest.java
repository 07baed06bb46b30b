/*
 * Static helpers that fill a request object and hand it to the given activity's sendRequest,
 * together with a server path and a ProtocolType; the outcome is delivered to the supplied
 * RequestResult.
 */
package com.zallevan.officehelper.activity;

import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.WorkMomentMsg;
import com.zallevan.officehelper.protocol.send.WorkMomentReviewSend;
import com.zallevan.officehelper.server.RequestResult;

public class WorkMomenRequest {
	public static void sendMsg(BaseActivityWithPattern mBaseActivityWithPattern,String words,
			int type,String addr,String lat,String lng,String token,String lang,String file,
			RequestResult result) {
		WorkMomentMsg workMomentMsg=new WorkMomentMsg();
		workMomentMsg.setWords(words);
		workMomentMsg.setType(type);
		workMomentMsg.setAddr(addr);
		workMomentMsg.setLat(lat);
		workMomentMsg.setLng(lng);
		workMomentMsg.setToken(token);
		workMomentMsg.setLang(lang);
		workMomentMsg.setFile(file);
		
		// The caller supplies the token here; the base URL comes from PrefName.getServerUrl() and
		// the request is sent with the "morefile" mode string.
		mBaseActivityWithPattern.sendRequest(PrefName.getServerUrl()+"/helper/workhome/sendNews", workMomentMsg,
				"morefile", ProtocolType.WORKMOMENTSEND, result);
	}
	
	public static void sendReviewMsg(BaseActivityWithPattern mMsg, String content,
			int favour, int msgId, int type, String userId,RequestResult mResult){
		WorkMomentReviewSend mReview=new WorkMomentReviewSend();
		mReview.setContent(content);
		mReview.setFavour(favour);
		mReview.setMsgId(msgId);
		// Unlike sendMsg, the reviewer id, token and language come from the activity's preferences
		// and the static langString rather than from parameters; a missing token becomes "notoken"
		// and a missing server URL falls back to the default host.
		mReview.setReviewer(mMsg.mSharedPreferences.getString("userid", ""));
		mReview.setType(type);
		mReview.setUserId(userId);
		mReview.setLang(BaseActivityWithPattern.langString);
		mReview.setToken(mMsg.mSharedPreferences.getString("currenttoken", "notoken"));
		mMsg.sendRequest(mMsg.mSharedPreferences.getString("serverURL","https://m.product.example")+"/helper/workhome/review", mReview, "POST", ProtocolType.WORKMOMENTREVIEW, mResult);
	}
}
