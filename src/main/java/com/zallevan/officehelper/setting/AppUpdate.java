/*
 * Checks a server for a newer app build, prompts the user, downloads the package and hands it to
 * the installer once its package name and signing certificates match the running app.
 * checkNewVersion sends the request, and getNewVersionResult receives the reply and opens the
 * prompt. The start button first tries a package that was already downloaded, through localUpdate;
 * otherwise it starts a download whose progress comes back through onDownlaodUpdate. A forced
 * update blocks dismissal and turns any attempt to leave into a quit prompt. Static helpers
 * compare the stored last-run version with the installed one to detect the first launch after an
 * update.
 */
package com.zallevan.officehelper.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.AppVersionInfo;
import com.zallevan.officehelper.protocol.send.CheckNewVersion;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DownlaodNotify;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

public class AppUpdate {
    private static final String APP_FILE_TYPE = "apk";
    /**
     * Progress dialog used only for forced downloads; it stays null otherwise, so the progress
     * callbacks skip it.
     */
    private ProgressDialog forceUpdatePrgDlg;
    private Context mContext;
    /**
     * When false, the "no new version" message and failure messages are suppressed, which allows a
     * silent background check.
     */
    private boolean showToast = true;
    /** 新版本请求通知栏 */
    private DownlaodNotify downlaodNotify;

    public AppUpdate(Context context) {
        mContext = context;
        downlaodNotify = new DownlaodNotify(mContext);
    }

    public void setShowToast(boolean show) {
        this.showToast = show;
    }

    /**
     * get server version .
     */
    private RequestResult getNewVersionResult = new RequestResult() {
        // Any non-blank version in the reply opens the prompt. The download path is the server
        // base URL joined with the relative url from the reply.
        public void onSuccess(Object obj) {
            AppVersionInfo appVersionInfo = (AppVersionInfo) obj;
            if (isNeedUpdate(appVersionInfo.getVersion())) {
                popNewVersionDailog(appVersionInfo, PrefName.getServerUrl() + appVersionInfo.getUrl());
            } else {
                if (showToast) {
                    Util.sendToast(mContext, mContext.getString(R.string.setting_about_update_no_new_version));
                }
            }
        }

        public void onFailure(CharSequence errMessage) {
            if (showToast) {
                Util.sendToast(mContext, errMessage);
            }
        }

        // Error results are only printed, and only while showToast is on; the user never sees
        // them.
        public void OnErrorResult(CharSequence result) {
            if (showToast) {
                Util.print(result);
            }
        }
    };

    /** 检查新版本. */
    public void checkNewVersion() {
        // Cleared so that progress callbacks from this check drive only a progress dialog created
        // by this check's own forced download.
        forceUpdatePrgDlg = null;
        CheckNewVersion checkNewVersion = new CheckNewVersion();
        checkNewVersion.setClientType(APP_FILE_TYPE);
        checkNewVersion.setNowVersion(Util.getVersion());

        String url = PrefName.getServerUrl() + "/helper/version/last";
        HttpProtocolService.sendProtocol(url, checkNewVersion, "GET",
                ProtocolType.NEWVERSION, getNewVersionResult);
    }

    /**
     * 弹出更新提示框（有新版本） .
     *
     * @param appVersionInfo app版本信息
     */
    protected void popNewVersionDailog(final AppVersionInfo appVersionInfo, final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.setting_about_update_found_new_version)
                + appVersionInfo.getVersion());
        builder.setMessage(mContext.getString(R.string.setting_about_update_description_title)
                + appVersionInfo.getDescription());
        builder.setPositiveButton(mContext.getString(R.string.setting_about_update_start),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A package that was already downloaded and verified is installed directly; a new
                // download starts only when none qualifies.
                if (!localUpdate()) {
                    startDownloadNewVewsion(appVersionInfo, path);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.setting_about_update_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (appVersionInfo.isForce()) {
                            // 强制更新时阻止对话框关闭
                            try {
                                // Clears the private showing flag held by the dialog's superclass;
                                // any failure is only printed.
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only a forced update opens the quit prompt; for an optional update
                            // this listener does nothing and the dialog closes normally.
                            showStopAlert();
                        }
                    }
                });
        AlertDialog alerdlg = builder.create();
        // A forced dialog ignores back and outside touches. Every key-down event also opens the
        // quit prompt. Returning false leaves the event to default handling, which the
        // non-cancelable setting already blocks.
        if (appVersionInfo.isForce()) {
            alerdlg.setCancelable(false);
            alerdlg.setCanceledOnTouchOutside(false);
            alerdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        showStopAlert();
                    }
                    return false;
                }
            });
        } else {
            alerdlg.setCancelable(true);
            alerdlg.setCanceledOnTouchOutside(true);
        }
        // Exceptions from show are caught and dropped, so in that case no prompt appears and
        // nothing is reported.
        try {
            alerdlg.show();
        } catch(Exception e) {
}
    }

    /**
     * 开始下载新版本文件.
     */
    private void startDownloadNewVewsion(final AppVersionInfo appVersionInfo, final String path) {
        // Cleared first so that localUpdate ignores the cache until downloadFinish marks this
        // download complete.
        PrefName.setNewVersionHasDownlaod(false);
        downlaodNotify.addDownloadNotify(mContext.getString(R.string.app_name));
        // The progress listener is registered for this path before the download begins.
        DownlaodFile.requestUpdateProgress(path, onDownlaodUpdate);
        File downloadFile = FileUtil.getAppUpdateFile(path);
        DownlaodFile.downloadFile(path, downloadFile);
        if (appVersionInfo.isForce()) {
            // Forced updates also get a blocking progress dialog; optional ones rely on the
            // notification alone.
            showForceProgress(appVersionInfo);
        }
    }

    private void showForceProgress(AppVersionInfo appVersionInfo) {
        forceUpdatePrgDlg = new ProgressDialog(mContext);
        forceUpdatePrgDlg.setTitle(appVersionInfo.getVersion());
        forceUpdatePrgDlg.setCancelable(false);
        forceUpdatePrgDlg.setCanceledOnTouchOutside(false);
        forceUpdatePrgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        forceUpdatePrgDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only a back key-down opens the quit prompt and is consumed; every other key
                // falls through to default handling.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    showStopAlert();
                    result = true;
                }
                return result;
            }

        });
        forceUpdatePrgDlg.show();
    }

    /**
     * Confirming ends the process; cancel only closes this alert and leaves the update dialog
     * underneath.
     */
    private void showStopAlert() {
        new AlertDialog.Builder(mContext)
            .setMessage(R.string.stop_force_upgrade_alert)
            .setPositiveButton(mContext.getText(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitApp();
                        }
            })
            .setNegativeButton(mContext.getText(android.R.string.cancel), null)
            .show();
    }

    public DownlaodFile.OnDownlaodUpdate onDownlaodUpdate = new DownlaodFile.OnDownlaodUpdate() {

        @Override
        public void progressUpdate(int len, int percent, String path) {
            // The same percent drives both the notification and, for forced updates, the progress
            // dialog.
            downlaodNotify.updateDownloadNotify(percent);
            if (forceUpdatePrgDlg != null) {
                forceUpdatePrgDlg.setProgress(percent);
            }
        }

        @Override
        public void downloadFinish(File file, String path) {
            // Marks the cached package as complete so that a later localUpdate may reuse it
            // instead of downloading again.
            PrefName.setNewVersionHasDownlaod(true);
            downlaodNotify.removeDownloadNotify();
            if (forceUpdatePrgDlg != null) {
                forceUpdatePrgDlg.dismiss();
            }
            // A package whose name or certificates differ from the running app is left on disk and
            // not installed.
            if (isSignedAsThisApp(file)) {
                AppUtil.instanllFile(file, mContext);
            }
        }
    };

    /**
     * 校验安装包与当前应用的包名及签名是否一致.
     */
    private boolean isSignedAsThisApp(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            // The archive must yield a non-empty signature list and the same package name as this
            // app; otherwise it is rejected before the installed app is queried.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both certificate lists must
            // match in count and in sequence.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void quitApp() {
        try {
            // Killing the current process ends the app at once.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            MainActivity.exitApp(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * 服务端返回的版本号非空即需要更新 .
     *
     * @param newVersionStr String
     * @return
     */
    private boolean isNeedUpdate(String newVersionStr) {
        return StringUtil.isNotBlank(newVersionStr);
    }

    /**
     * 标记下次启动需要自动登录
     *
     */
    protected void signAutoLogin() {
        // commit writes synchronously, so the flag is on disk before the logoff callback kills the
        // process.
        MyApplication.getPref().edit()
                .putBoolean("needAutoLogin", true).commit();
    }

    private LogOff.OnLogoffFinish mOnLogoffFinish = new LogOff.OnLogoffFinish() {
        /**
         * 注销完成后的接口
         */
        @Override
        public void logoffFinish() {
            signAutoLogin();
            quitApp();
        }
    };

    /**
     * 检查是否是版本更新后的第一次登录操作
     *
     * @return boolean
     */
    public static boolean isFirstLoginAfterUpdate() {
        boolean updated = false;
        SharedPreferences pref = MyApplication.getPref();
        // Both conditions are needed. With lastVersion "1.0", installed "1.1" and needAutoLogin
        // true, it returns true and clears the flag, so a second call returns false. lastVersion
        // itself is left unchanged; updateSavedVersion is what advances it.
        if (isVersionChanged()) {
            boolean isAfterUpdate = pref.getBoolean("needAutoLogin", false);
            if (isAfterUpdate) {
                pref.edit().putBoolean("needAutoLogin", false).commit();
                updated = true;
            }
        }
        return updated;
    }

    /**
     * 版本是否有变化
     * return boolean
     */
    public static boolean isVersionChanged() {
        boolean changed = false;
        Context context = MyApplication.getContext();
        SharedPreferences pref = MyApplication.getPref();
        String currentVersion = "";
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String lastVersion = pref.getString("lastVersion", "");
        // Any difference counts, not only an upgrade; a stored "1.2" against an installed "1.1" is
        // also a change.
        if (!lastVersion.equals(currentVersion)) {
            changed = true;
        }
        return changed;
    }

    /**
     * 更新保存的版本号
     */
    public static void updateSavedVersion() {
        Context context = MyApplication.getContext();
        SharedPreferences pref = MyApplication.getPref();
        String currentVersion = "";
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A blank version is never stored, so a failed lookup keeps the last good value.
        if (StringUtil.isNotBlank(currentVersion)) {
            pref.edit().putString("lastVersion", currentVersion).commit();
        }
    }

    /**
     * 检查本地是否有更新的包.
     */
    public boolean localUpdate() {
        // The cache is scanned only after a download has been marked finished.
        if (PrefName.isNewVersionDownload()) {
            File file = new File(FileUtil.getCacheFilePath() + "/apkUpdate/");
            try {
                String oldVersion = Util.getVersion(mContext);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    for (File file2 : files) {
                        String path = file2.getPath();
                        // The version is the text between the last underscore and ".apk";
                        // ".../app_2.3.1.apk" gives "2.3.1". A name without ".apk" makes indexOf
                        // return -1 and substring throw. A null listFiles result also throws.
                        // Either way the catch ends the whole scan with false.
                        String newVersion = path.substring(path.lastIndexOf("_") + 1, path.indexOf(".apk"));
                        boolean isNewVersion = StringUtil.isNotBlank(newVersion) && Util.isNewVersion(oldVersion, newVersion);
                        // The first file that is both newer and signed like this app is installed,
                        // and the remaining files are not examined.
                        if (isNewVersion && isSignedAsThisApp(file2)) {
                            AppUtil.instanllFile(file2, mContext);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
