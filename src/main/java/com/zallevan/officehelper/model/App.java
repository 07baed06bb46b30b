/*
 * Holds one application entry as a Serializable bean that Jackson can fill from JSON, skipping
 * unknown properties. Most accessors read or write only their own field, but three setters keep
 * fields linked: setAndroidInstallUrl and setInstallUrl each write both androidInstallUrl and
 * installUrl, and setFeatureCode also overwrites packageName. Because of that, the order in which
 * setters run decides the final packageName and install URL. The int constants name values for
 * sourceType, isAuth, isDef and integrateType, though the class itself never checks them.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Properties in the JSON that match no setter are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class App implements Serializable {

    /**
     * Fixed so that serialized App instances stay readable across compatible edits of the class.
     */
    private static final long serialVersionUID = 8935053181927909247L;

    /**
     * Values for sourceType are 1, 2 and 4, not consecutive; nothing in this class compares
     * sourceType against them.
     */
    public static final int SOURCE_TYPE_MOUDLE = 1;//模块
    public static final int SOURCE_TYPE_APP = 2;//应用
    public static final int SOURCE_TYPE_WEB_APP = 4;//网页应用

    /**
     * AUTH_NO is 0, the default of an int field, so a new App reports AUTH_NO until setIsAuth is
     * called.
     */
    public static final int AUTH_YES = 1;//授权
    public static final int AUTH_NO = 0;//未授权

    /**
     * A new App has isDef 0, which matches neither DEFAULT_YES (1) nor DEFAULT_NO (2) until
     * setIsDef runs.
     */
    public static final int DEFAULT_YES = 1;//默认
    public static final int DEFAULT_NO = 2;//非默认

    /**
     * INTEGERATE_TYPE_BASE is 0, so an App whose integrateType was never set reads as the base
     * type.
     */
    public static final int INTEGERATE_TYPE_BASE = 0;
    public static final int INTEGERATE_TYPE_INTEGERATE = 1;//集成

    private String uid;
    private String name;
    private String icon;
    private String size;
    private int downloadTimes;
    private String intro;
    /**
     * Lists are stored and returned as given, without a copy, so callers that change them change
     * this App.
     */
    private List<String> snapShots;
    private List<AppComment> comments;
    private int isDisplay;//是否在应用中心展示 是、否
    private int sourceType;      //源类型
    private String versionNo;        //版本号
    private String packageName;      //包名
    private String schemaInfo;    //scheme剩余部分
    private String androidInstallUrl;    //android端安装地址
    private String iosInstallUrl;        //ios端安装地址
    private String updateNote;		//更新说明
    private String updateTime;	//更新时间
    private String appStoreId;		//appStore上的Id
    private String systemRequire;	//系统要求
    private String featureCode;		//功能编码
    private String plistInstallUrl; //plist文件下载url
    private String webappInstallUrl; //webapp安装url
    private int integrateType;    //是否集成
    private int inputType;    //是否支持输入
    private int isAuth;    //是否配置
    private int isDef;    //是否属于配置项的默认
    private int installType;//下载方式(OL,OFL)
    /**
     * Exposed through isInstall() and setInstall, so under bean naming the property is install,
     * not isInstall; it starts false.
     */
    private boolean isInstall = false ; //是否已安装过此应用
    /**
     * Mirror of androidInstallUrl: setInstallUrl and setAndroidInstallUrl each write both fields,
     * so after either call both hold the same value.
     */
    private String installUrl ;

    public int getIntegrateType() {
        return integrateType;
    }

    public void setIntegrateType(final int integrateType) {
        this.integrateType = integrateType;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(final int isAuth) {
        this.isAuth = isAuth;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }

    public int getIsDef() {
        return isDef;
    }

    public void setIsDef(final int isDef) {
        this.isDef = isDef;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(final String versionNo) {
        this.versionNo = versionNo;
    }

    public int getInstallType() {
        return installType;
    }


    public void setInstallType(final int installType) {
        this.installType = installType;
    }

    public String getAndroidInstallUrl() {
        return androidInstallUrl;
    }

    public void setAndroidInstallUrl(final String androidInstallUrl) {
        this.androidInstallUrl = androidInstallUrl;
        // Keeps installUrl in step, e.g. setAndroidInstallUrl("a") makes getInstallUrl() return
        // "a" as well.
        this.installUrl = androidInstallUrl ;
    }

    public String getPlistInstallUrl() {
        return plistInstallUrl;
    }

    public void setPlistInstallUrl(final String plistInstallUrl) {
        this.plistInstallUrl = plistInstallUrl;
    }

    public String getIosInstallUrl() {
        return iosInstallUrl;
    }

    public void setIosInstallUrl(final String iosInstallUrl) {
        this.iosInstallUrl = iosInstallUrl;
    }

    public String getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(final String schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * A later setFeatureCode call replaces what is stored here.
     */
    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getUpdateNote() {
        return updateNote;
    }

    public void setUpdateNote(final String updateNote) {
        this.updateNote = updateNote;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(final String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public String getSystemRequire() {
        return systemRequire;
    }

    public void setSystemRequire(final String systemRequire) {
        this.systemRequire = systemRequire;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<String> getSnapShots() {
        return snapShots;
    }

    public void setSnapShots(List<String> snapShots) {
        this.snapShots = snapShots;
    }

    public List<AppComment> getComments() {
        return comments;
    }

    public void setComments(List<AppComment> comments) {
        this.comments = comments;
    }

    public int getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(int isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public void setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
        // Overwrites packageName: setPackageName("p") then setFeatureCode("f") leaves
        // getPackageName() as "f", while the reverse order leaves "p".
        this.packageName = featureCode;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getWebappInstallUrl() {
        return webappInstallUrl;
    }

    public void setWebappInstallUrl(final String webappInstallUrl) {
        this.webappInstallUrl = webappInstallUrl;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
        // Writes androidInstallUrl too, so the later of this and setAndroidInstallUrl decides both
        // fields.
        this.androidInstallUrl = installUrl;
    }
}
