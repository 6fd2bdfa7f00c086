/*
 * Pairs a user name with whether that user's profile picture was downloaded. The dashboard test
 * reads it through LogiCloudDatabase.getUserProfileDetail.
 */
package in.lorrario.lnc.launcher.model;

public class UserProfileModel {

    private String userName;
    private boolean profileDownloadedSuccessfully;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isProfileDownloadedSuccessfully() {
        return profileDownloadedSuccessfully;
    }

    public void setProfileDownloadedSuccessfully(boolean profileDownloadedSuccessfully) {
        this.profileDownloadedSuccessfully = profileDownloadedSuccessfully;
    }
}
