/*
 * Serializable so that a whole list can travel in a Bundle, and the RulesModel list is
 * Serializable as well. The fields form two groups. The first holds the values from the service,
 * all kept as strings. The second holds the state on this device, which starts as false or null
 * and is set later, for example by DownloadMultipleAPKAsyncTask or by the tests' records.
 */
package in.lorrario.lnc.launcher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An app the user may use, as the sign-in service names it, with the state the dashboard finds
 * for it on this device.
 */
public class ApplicationDetail implements Serializable {

    private String appName;
    private String appPackage;
    private String appLauncherScreen;
    private String appVersionName;
    /**
     * The version code is held as a String like every other service field, so any numeric
     * comparison has to parse it first.
     */
    private String appVersionCode;
    private String appURL;
    private String appSize;
    private String appIconURL;
    /**
     * A colour string such as "#1E88E5". The dashboard tests show that a malformed code leaves the
     * tile header at the accent colour.
     */
    private String appColorCode;
    /**
     * Null until setRules runs. When set, the list is serialized along with the detail.
     */
    private ArrayList<RulesModel> rules;

    /**
     * Whether the package is present on this device.
     */
    private boolean applicationInstalled;
    private boolean applicationStable;
    /**
     * DownloadMultipleAPKAsyncTask sets both this offer and the update offer to false after a
     * successful download.
     */
    private boolean applicationAllowToDownload;
    private boolean applicationAllowToUpdate;
    /**
     * Set by DownloadMultipleAPKAsyncTask for each app it tries, and stored with the rest of the
     * detail through LogiCloudDatabase.updateOrAddApplicationDetail.
     */
    private boolean applicationDownloadedSuccessfully;
    /**
     * The absolute path of the stored APK. The download task sets it only on success and leaves it
     * as it was after a failure.
     */
    private String applicationStorageLocation;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppLauncherScreen() {
        return appLauncherScreen;
    }

    public void setAppLauncherScreen(String appLauncherScreen) {
        this.appLauncherScreen = appLauncherScreen;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppURL() {
        return appURL;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppIconURL() {
        return appIconURL;
    }

    public void setAppIconURL(String appIconURL) {
        this.appIconURL = appIconURL;
    }

    public String getAppColorCode() {
        return appColorCode;
    }

    public void setAppColorCode(String appColorCode) {
        this.appColorCode = appColorCode;
    }

    public ArrayList<RulesModel> getRules() {
        return rules;
    }

    public void setRules(ArrayList<RulesModel> rules) {
        this.rules = rules;
    }

    public boolean isApplicationInstalled() {
        return applicationInstalled;
    }

    public void setApplicationInstalled(boolean applicationInstalled) {
        this.applicationInstalled = applicationInstalled;
    }

    public boolean isApplicationStable() {
        return applicationStable;
    }

    public void setApplicationStable(boolean applicationStable) {
        this.applicationStable = applicationStable;
    }

    public boolean isApplicationAllowToDownload() {
        return applicationAllowToDownload;
    }

    public void setApplicationAllowToDownload(boolean applicationAllowToDownload) {
        this.applicationAllowToDownload = applicationAllowToDownload;
    }

    public boolean isApplicationAllowToUpdate() {
        return applicationAllowToUpdate;
    }

    public void setApplicationAllowToUpdate(boolean applicationAllowToUpdate) {
        this.applicationAllowToUpdate = applicationAllowToUpdate;
    }

    public boolean isApplicationDownloadedSuccessfully() {
        return applicationDownloadedSuccessfully;
    }

    public void setApplicationDownloadedSuccessfully(boolean applicationDownloadedSuccessfully) {
        this.applicationDownloadedSuccessfully = applicationDownloadedSuccessfully;
    }

    public String getApplicationStorageLocation() {
        return applicationStorageLocation;
    }

    public void setApplicationStorageLocation(String applicationStorageLocation) {
        this.applicationStorageLocation = applicationStorageLocation;
    }
}
