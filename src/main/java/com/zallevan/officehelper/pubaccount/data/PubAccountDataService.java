/*
 * Fetches one public account's detail from the server and passes it to a caller-supplied callback.
 * getInstance creates a single shared instance on its first call and returns that same one
 * afterwards. getAccountDetail builds an anonymous RequestResult that routes success, failure and
 * error replies to the callback. It then posts a PublicaccountSend carrying the id to the server
 * URL followed by "/helper/pubaccount/getpubaccountdetail".
 */
package com.zallevan.officehelper.pubaccount.data;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PublicAccountDetailResult;
import com.zallevan.officehelper.protocol.send.PublicaccountSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

public class PubAccountDataService {
	private static PubAccountDataService mPubAccountDataService;

	public static PubAccountDataService getInstance() {
		if (mPubAccountDataService == null) {
			mPubAccountDataService = new PubAccountDataService();
		}
		return mPubAccountDataService;
	}

	public void getAccountDetail(String id,
			final OnGetAccountDetailCallBack callBack) {
		// A null id sends no request, so the callback is never called.
		if (id != null) {
			RequestResult result = new RequestResult() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					PublicAccountDetailResult result = (PublicAccountDetailResult) t;
					if (callBack != null) {
						// Any exception while unwrapping the reply is reported as onFailed with an
						// empty message, for example when getData() returns null.
						try {
							callBack.onGetDetail(result.getData().getResObj());
						} catch (Exception e) {
							callBack.onFailed("");
						}
					}
				}

				@Override
				public void onFailure(CharSequence errorMsg) {
					super.onFailure(errorMsg);
					if (callBack != null) {
						callBack.onFailed(errorMsg.toString());
					}
				}

				@Override
				public void OnErrorResult(CharSequence errorMsg) {
					super.OnErrorResult(errorMsg);
					if (callBack != null) {
						callBack.onFailed("");
					}
				}

				@Override
				public ProtocolType getType() {
					return ProtocolType.PUBLICACCOUNTDETAIL;
				}
			};
			PublicaccountSend pu = new PublicaccountSend();
			pu.setPubAccount(id);
			HttpProtocolService.sendProtocol(PrefName.getServerUrl()
					+ "/helper/pubaccount/getpubaccountdetail", pu, "POST",
					ProtocolType.PUBLICACCOUNTDETAIL, result);
		}
	}

	public interface OnGetAccountDetailCallBack {
		void onGetDetail(PublicAccount resultList);

		void onFailed(String msg);
	}
}
