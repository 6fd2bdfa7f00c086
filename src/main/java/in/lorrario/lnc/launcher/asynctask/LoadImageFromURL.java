/*
 * Fetches a user's profile picture into the app's image directory as "<userId>.jpg", skipping the
 * network when the database already marks it downloaded and the file still exists. The background
 * step reads the stored flag, prepares the file, downloads if needed and deletes the file on
 * failure. It then writes a record holding the user name and the outcome. The File goes back to
 * DashboardActivity, which receives its absolute path to display.
 */
package in.lorrario.lnc.launcher.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.UserProfileModel;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageFromURL extends AsyncTask<String, Void, File> {
    private final Activity activity;
    private final String userProfileDownloadURL;
    private final String userId;

    public LoadImageFromURL(Activity activity, String userId, String userProfileDownloadURL) {
        this.activity = activity;
        this.userId = userId;
        this.userProfileDownloadURL = userProfileDownloadURL;
    }

    @Override
    protected File doInBackground(String... params) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean isAlreadyDownloaded = false;
        // The same helper is opened and closed twice, once to read the flag and once to write it,
        // each close in finally; if the read fails, detail stays null and the picture counts as
        // not downloaded.
        LogiCloudDatabase database = new LogiCloudDatabase(activity);
        UserProfileModel detail = null;
        try {
            database.open();
            detail = database.getUserProfileDetail(userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        if (detail != null) {
            isAlreadyDownloaded = detail.isProfileDownloadedSuccessfully();
        }
        File file = null;
        try {
            file = new File(CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_IMAGE_DIRECTORY, activity, true), userId + ".jpg");
            if (file.exists()) {
                try {
                    // A file with no recorded success is treated as stale or partial and removed,
                    // so the download starts from an empty file.
                    if (!isAlreadyDownloaded)
                        file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!file.exists())
                try {
                    // A picture recorded as downloaded whose file is gone is downloaded again
                    isAlreadyDownloaded = false;
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The response is copied in 1024-byte chunks, and the flag turns true only after the whole
        // body is written and flushed, so any exception leaves it false.
        if (!isAlreadyDownloaded) {
            try {
                URL url = new URL(userProfileDownloadURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                outputStream = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count = -1;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                isAlreadyDownloaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed download removes the file, but the same File object is still returned below.
        if (!isAlreadyDownloaded) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh model carries only the user name and this run's outcome, so the next run's skip
        // decision depends on this write.
        UserProfileModel userProfileDetail = new UserProfileModel();
        userProfileDetail.setUserName(userId);
        userProfileDetail.setProfileDownloadedSuccessfully(isAlreadyDownloaded);
        try {
            database.open();
            database.updateOrAddUserProfileDetail(userProfileDetail);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // Only a DashboardActivity receives the picture's path.
        if (activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).DisplayUserProfile(file.getAbsolutePath());
        }
    }
}
