/*
 * Serializable, and its apps are Serializable ApplicationDetail objects, so the whole answer,
 * including the apps, fits in a Bundle. CommonMethodsClass.saveValuesInSP copies rememberMe,
 * userId and password from it into the Authentication preferences.
 */
package in.lorrario.lnc.launcher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer of the sign-in service, handed to DashboardActivity in a Bundle.
 */
public class LoginOutputModel implements Serializable {

    /**
     * Defaults to false until set, and errorMessage stays null until set.
     */
    private boolean successful;
    private String errorMessage;
    private String userId;
    /**
     * Kept next to the user id so that saveValuesInSP can store both in the preferences.
     */
    private String password;
    private boolean rememberMe;
    private String userProfileURL;
    /**
     * The apps the user may use. Each ApplicationDetail is later updated in place with its state
     * on this device.
     */
    private ArrayList<ApplicationDetail> appAllowed;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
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

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getUserProfileURL() {
        return userProfileURL;
    }

    public void setUserProfileURL(String userProfileURL) {
        this.userProfileURL = userProfileURL;
    }

    public ArrayList<ApplicationDetail> getAppAllowed() {
        return appAllowed;
    }

    public void setAppAllowed(ArrayList<ApplicationDetail> appAllowed) {
        this.appAllowed = appAllowed;
    }
}
