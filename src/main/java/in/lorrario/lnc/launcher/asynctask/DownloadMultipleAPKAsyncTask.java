/*
 * Runs a batch of APK downloads off the main thread behind a horizontal progress dialog whose
 * maximum is the list size. onPreExecute shows the dialog. doInBackground takes the entries in
 * order: it downloads each one, updates it, writes it to LogiCloudDatabase and publishes the count
 * done so far. onPostExecute dismisses the dialog and passes the same list to the activity when
 * that activity is a DashboardActivity. The ApplicationDetail objects are changed in place, so the
 * caller's list carries the results.
 */
package in.lorrario.lnc.launcher.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the APK of each app in the list into the app directory as `<AppName>.apk`, records
 * each result, and hands the list back to DashboardActivity for the downloaded-apps overlay.
 */
public class DownloadMultipleAPKAsyncTask extends AsyncTask<String, Integer, Void> {
    private Activity activity;
    private ArrayList<ApplicationDetail> downloadAvailArrayList;
    private ProgressDialog progressDialog;

    public DownloadMultipleAPKAsyncTask(Activity activity, ArrayList<ApplicationDetail> downloadAvailArrayList) {
        this.activity = activity;
        this.downloadAvailArrayList = downloadAvailArrayList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected Void doInBackground(String... params) {
        LogiCloudDatabase database = new LogiCloudDatabase(activity);
        // The cancel check runs between items, so after a cancel the remaining entries keep their
        // earlier flags and are not recorded.
        for (int i = 0; i < downloadAvailArrayList.size() && !isCancelled(); i++) {
            ApplicationDetail detail = downloadAvailArrayList.get(i);
            // The target is <AppName>.apk in the APK folder, which is created here if it is
            // missing. An existing file of that name is overwritten, because FileOutputStream does
            // not append.
            File applicationStoragePath = new File(CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_APPLICTTION_DIRECTORY, activity, true), detail.getAppName() + ".apk");
            boolean appDownloadSuccessfully = downloadAPK(detail.getAppURL(), applicationStoragePath);
            detail.setApplicationDownloadedSuccessfully(appDownloadSuccessfully);
            if (appDownloadSuccessfully) {
                detail.setApplicationStorageLocation(applicationStoragePath.getAbsolutePath());
                // A finished download clears both the download offer and the update offer for this
                // app.
                detail.setApplicationAllowToDownload(false);
                detail.setApplicationAllowToUpdate(false);
            } else {
                // A failed or cancelled download may leave a partial or empty file, so it is
                // removed, and no half-written APK stays in the folder.
                applicationStoragePath.delete();
            }
            // The record is written whether or not the download worked. A database error is only
            // printed, and the loop goes on to the next app.
            try {
                database.open();
                database.updateOrAddApplicationDetail(detail);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close();
            }
            // Reports the number of items finished, counted from one, to match the dialog maximum
            // of the list size. With three apps the bar reads 1, 2, 3.
            publishProgress(i + 1);
        }
        return null;
    }

    /**
     * Streams the response body into the file in 1 KB chunks, with 30-second connect and read
     * timeouts. It returns false on any exception, such as an HTTP error status thrown by
     * getInputStream, or when the task is cancelled mid-stream. Deleting the file is left to the
     * caller.
     */
    private boolean downloadAPK(String appURL, File applicationStoragePath) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(appURL).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(applicationStoragePath);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                output.write(data, 0, count);
            }
            output.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here whatever the outcome, and a failure to close is only
            // printed.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread; progress[0] is the count passed to publishProgress.
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        cancelProgressDialog();
        // Only a DashboardActivity receives the list; any other activity gets nothing beyond the
        // dialog being dismissed.
        if (activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).applicationListDownloadedSuccessfully(downloadAvailArrayList);
        }
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // A dialog left over from an earlier call is dismissed first, so only one is ever shown.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getResources().getString(R.string.progress_title));
        progressDialog.setMessage(activity.getResources().getString(R.string.progress_msg_multiple));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(downloadAvailArrayList.size());
        // The user cannot dismiss the dialog; the task closes it in onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
