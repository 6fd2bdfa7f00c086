/*
 * Holds the three values a sign-in sends, the user name, password and device id, each null until
 * set. Unlike the output model, it is not Serializable.
 */
package in.lorrario.lnc.launcher.model;

public class LoginInputModel {

    private String userName;
    private String password;
    private String deviceId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
