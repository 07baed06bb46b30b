/*
 * Implements the "control" bridge that page scripts call to authorize and log in. config stores
 * the debug flag and client credentials and starts AuthorHelper; its success callback keeps the
 * result, sets the shared config flag and calls the page's configReady, and its failure callback
 * calls configReady with an error code. login then reports user details as JSON to loginResult, or
 * reports failure when config has not succeeded.
 */
package com.zallevan.officehelper.webapp.webinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.activity.author.AuthorHelper;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.AuthorParam;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;
import com.zallevan.officehelper.protocol.result.H5AuthorInfo;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.BaseWebView;

public class ControlInterface extends BaseInterface {

    /**
     * Set only by a successful authorization; login reads it.
     */
    private AuthorParam mAuthorParam;
    private boolean mDebug = false;
    private String mClientId = null;
    private String mClientSecret = null;

    public ControlInterface(Activity activity, BaseWebView webview) {
        super(activity, webview);
    }

    @Override
    public String jsModeName() {
        return "control";
    }

    private static final String CONFIG_READY_FUNCTION_NAME = "configReady";
    private AuthorHelper authorHelper;

    @JavascriptInterface
    public void config(boolean debug, String clientId, String clientSecret) {
        Util.print(debug + "-" + clientId);
        setDebugMode(debug);
        mDebug = debug;
        mClientId = clientId;
        mClientSecret = clientSecret;

        // Each config call creates a fresh helper; the result arrives later through the listener,
        // not as a return value.
        authorHelper = new AuthorHelper();
        authorHelper.author(mActivity, new AuthorHelper.OnAuthorListener() {

            @Override
            public void onSuccess(AuthorParam param) {
                // The user's language is overwritten with the app's current language before being
                // stored.
                param.getUser().setLang(LanguageSetting.getCurrLangStr());
                mAuthorParam = param;
                configSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                configError(errorCode);
            }
        }, mClientId, mClientSecret);
    }

    private void configSuccess() {
    	setHadConfig();
        callJs(CONFIG_READY_FUNCTION_NAME);

    }


    /**
     * Shares the success function's name, so the page tells the outcomes apart by the first
     * argument: error 5 becomes configReady('1','','','5','').
     */
    private static final String CONFIG_ERROR_FUNCTION_NAME = "configReady";

    private void configError(int errorCode) {

        callJs(CONFIG_ERROR_FUNCTION_NAME, "1", "", "", ""+errorCode, "");
    }

    @JavascriptInterface
    public void login() {
        // The full record needs both the user and an access token; without a token the next branch
        // sends only the user.
        if (isHadConfig() && mAuthorParam != null && mAuthorParam.getUser() != null && mAuthorParam.getToken() != null) {
            try {
                AuthorUserInfo userInfo = mAuthorParam.getUser();
                // Combines the authorized user's fields with the app session token and the access
                // token from authorization.
                H5AuthorInfo h5Info = new H5AuthorInfo(
                        userInfo.getUserid(), userInfo.getUsername(),
                        userInfo.getUserPhoto(), userInfo.getDomain(),
                        userInfo.getLang(), PrefName.getToken(),
                        mAuthorParam.getToken().getAccess_token());
                ObjectMapper objectMapper = new ObjectMapper();
                String str = objectMapper.writeValueAsString(h5Info);
                loginSuccess(str);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                loginFail(0, "");
            }
        } else if (isHadConfig() && mAuthorParam != null) {
    		// Serialization failure in this branch prints the stack trace without calling
    		// loginResult.
    		ObjectMapper objectMapper = new ObjectMapper();
    		try {
                String str = objectMapper.writeValueAsString(mAuthorParam.getUser());
                loginSuccess(str);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
    	}else{
    		// Reached when config has not succeeded or no authorization result is stored, giving
    		// loginResult('1','','','200','').
    		loginFail(ERROR_CODE_TIME_OUT, "");
    	}
    }

    private static final String LOGIN_RESULT_FUNCTION_NAME = "loginResult";

    private void loginSuccess(String userInfo) {
        callJs(LOGIN_RESULT_FUNCTION_NAME, "0", userInfo, "0", "");
    }

    private void loginFail(int errCode, String errorStr) {
        // The failure layout is flag, two empty slots, error code, then message.
        callJs(LOGIN_RESULT_FUNCTION_NAME, "1", "", "", ""+errCode, errorStr);
    }


}
