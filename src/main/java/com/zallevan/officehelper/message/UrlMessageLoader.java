/*
 * Returns a link message's parsed page info at once when the local cache holds it. On a miss it
 * posts the message text as the URL to the server's parsePage endpoint and returns null right
 * away, so the caller gets the data only later, through OnGetUrlInfo. A successful reply is linked
 * to its message and stored under the message id, so the next call for that id returns
 * synchronously.
 */
package com.zallevan.officehelper.message;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.GetUrlInfo;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.UrlMessageResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

/**
 * Loads the parsed page info of a URL message, from the cache or from the server.
 */

public class UrlMessageLoader {

    /** Called when the parsed page info has been fetched from the server. */
    public interface OnGetUrlInfo {
        void onGet(UrlMessageResult result);
    }

    /**
     * Returns null for a null message, and also on every cache miss, even though a request is
     * started in that case.
     */
    public static UrlMessageResult loadUrlInfo(final Message msg, final OnGetUrlInfo onGetUrlInfo) {
        if (msg == null)
            return null;

        final MsgUrlCache cache = new MsgUrlCache();
        // A new MsgUrlCache is made on each call, and the success callback below writes through
        // this same instance.
        UrlMessageResult result = cache.getUrlInfo(msg.getId());
        if (result == null) {
            GetUrlInfo rb = new GetUrlInfo();
            rb.setUrl(msg.getContent());
            HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/assist/parsePage",
                    rb, "POST", ProtocolType.URLINFORESULT, new RequestResult() {
                @Override
                public void onSuccess(Object obj) {
                    UrlMessageResult tmp = (UrlMessageResult) obj;
                    tmp.setMessage(msg);
                    cache.addCache(msg.getId(), tmp);
                    if (onGetUrlInfo != null) {
                        onGetUrlInfo.onGet((UrlMessageResult) obj);
                    }
                }

                @Override
                public void onFailure(CharSequence s) {

                }

                @Override
                public void OnErrorResult(CharSequence s) {

                }
            });
        }

        return result;
    }
}
