/*
 * Reports exception text to the server. The one-argument form supplies a default type. The
 * two-argument form puts the text, app version, client platform version, device info and current
 * language into a SaveException and sends it as a POST through NewHttpProtocolService. A
 * successful response is ignored, and a failure only shows a toast, so a report that does not get
 * through is neither stored nor retried.
 */
package com.zallevan.officehelper.base.exception;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.exception.mode.SaveException;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.server.impl.NewHttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.Util;

/**
 * Crash上报
 *
 */
public class ExceptionUpload {
    /**
     * Type sent when the caller gives none; the one-argument overload passes it on.
     */
    private static final String DEFAULT_TYPE = "crash_exit";

    public static void uploadException(String expContent) {
        uploadException(DEFAULT_TYPE, expContent);
    }


    public static void uploadException(String type, String expContent) {
        SaveException saveException = new SaveException();
        saveException.setExpContent(expContent);
        saveException.setType(type);
        saveException.setAppVersion(AppUtil.getCurrentVersion());
        saveException.setSystemVersion(PlatformUtil.getClientVersion());
        saveException.setDeviceName(PlatformUtil.getClientInfo());
        saveException.setLocale(LanguageSetting.getCurrLangStr());

        // The server URL is read when each report is sent, so a changed server setting takes
        // effect on the next report.
        NewHttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/exception/save",
                saveException, "POST", ProtocolType.BASE, new RequestResultInterface() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    // The failure and error-result callbacks show the same toast, and the report
                    // is then dropped.
                    @Override
                    public void onFailure(CharSequence e) {
                        Util.sendToast(R.string.save_exception_failed);
                    }


                    @Override
                    public void OnErrorResult(CharSequence errorResult) {
                        Util.sendToast(R.string.save_exception_failed);
                    }
                });
    }
}
