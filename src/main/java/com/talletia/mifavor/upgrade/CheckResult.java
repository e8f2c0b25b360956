/*
 * Holds one parsed update-check reply and turns its result code into a callback.
 * UpdateRequester.parseCheckResult fills it through the setters, and dispatch then routes to one
 * of the three ResultCallback methods. UpdateDownloader later reads the download URL, size, MD5
 * and force flag from the same object while it downloads and verifies the package.
 */
package com.talletia.mifavor.upgrade;

/*
    解析返回的数据
 */
public class CheckResult {

    /**
     * The parser sets this to 1 or 2 for an available update (2 when forced), 0 for none, -1 for a
     * server-side error, -2 when no reply arrived and -3 when the reply could not be parsed.
     */
    private int resultCode;

    private String resultMsg;

    private int recordId;

    private String iconUrl;

    /**
     * Size in bytes. UpdateDownloader requires the downloaded file's length to equal it exactly
     * and scales its progress labels from it.
     */
    private int apkSize;

    private String version;

    private int versionCode;

    private String downloadUrl;

    private String pkgName;

    private String appName;

    /**
     * Expected hex digest of the package. An empty value makes verification fail.
     */
    private String apkMd5;

    private boolean isNewInstall;

    private boolean isNotification;

    private String oneWordsAppDesc;

    private String releaseNotes;

    private int status;

    /**
     * Parsed as the negation of isNotificationInstall, so it is false when that key is missing.
     */
    private boolean isForceUpdate;


    /**
     * Exactly one callback runs per call. Every code other than 0, 1 and 2, including the negative
     * error codes, goes to onError.
     */
    public void dispatch(ResultCallback callback) {
        switch (resultCode) {
            case  1:
            case  2:
               callback.onUpdateAvailable();
               break;
            case  0:
                callback.onNoUpdate();
                break;
            default:
                callback.onError();
                break;
        }
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOneWordsAppDesc(String oneWordsAppDesc) {
        this.oneWordsAppDesc = oneWordsAppDesc;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getVersion() {
        return version;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CheckResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", id=" + recordId +
                ", iconURL='" + iconUrl + '\'' +
                ", apkSize=" + apkSize +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", downloadURL='" + downloadUrl + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", apkMD5='" + apkMd5 + '\'' +
                ", isNewInstall=" + isNewInstall +
                ", isNotification=" + isNotification +
                ", oneWordsAppDesc='" + oneWordsAppDesc + '\'' +
                ", releaseNotes='" + releaseNotes + '\'' +
                ", status=" + status +
                ", isForceUpdate=" + isForceUpdate +
                '}';
    }

    public String getApkSizeText() {
        // Converts bytes to megabytes with one decimal: 5,242,880 bytes gives 5,242,880 / 1024 /
        // 1024 = 5.0, shown as "5.0MB".
        return String.format("%.1fMB", (float) apkSize / 1024 / 1024);
    }

    public String getDownloadUrl(){
        return downloadUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getOneWordsAppDesc() {
        return oneWordsAppDesc;
    }

    public void setNewInstall(boolean newInstall) {
        isNewInstall = newInstall;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public interface ResultCallback {
        void onNoUpdate();
        void onError();
        void onUpdateAvailable();
    }

}
