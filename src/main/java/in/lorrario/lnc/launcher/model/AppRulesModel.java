/*
 * A plain bean of eight String properties, each null until its setter runs: an app's name and
 * package, a user name, id and password, a remember type, a device id, and the app's rules. It
 * holds no logic, and nothing here checks or converts the values.
 */
package in.lorrario.lnc.launcher.model;

public class AppRulesModel {

    private String appName;
    private String userName;
    private String rememberType;
    private String userId;
    private String password;
    private String deviceId;
    private String appPackageName;
    /**
     * The rules are held as one String, unlike ApplicationDetail, which keeps a list of
     * RulesModel.
     */
    private String appRules;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRememberType() {
        return rememberType;
    }

    public void setRememberType(String rememberType) {
        this.rememberType = rememberType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppRules() {
        return appRules;
    }

    public void setAppRules(String appRules) {
        this.appRules = appRules;
    }
}
