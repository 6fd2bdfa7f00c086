/*
 * Downloads one application package from the URL in an ApplicationDetail into the app's
 * application directory as "<app name>.apk", with a horizontal progress dialog and a stop button
 * shown while it runs. downloadApplication runs on the background thread and reports percentages
 * through onProgressUpdate. It records the outcome on the detail and, on success, in the local
 * database, then returns an int status code. onPostExecute turns that code into a
 * DashboardActivity callback or an alert. The stop button and the copy loop share the task's
 * cancelled state and the storage path field.
 */
package in.lorrario.lnc.launcher.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;
import in.lorrario.lnc.launcher.utils.ConstantData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadSingleAPKAsyncTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Status codes returned by downloadApplication and compared in onPostExecute; only SUCCESS
     * leads to the DashboardActivity callback.
     */
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 1;
    private static final int SERVER_ERROR = 2;
    private static final int UNKNOWN_HOST_EXCEPTION = 3;
    private static final int EXCEPTION = 4;
    private Activity activity;
    private ApplicationDetail downloadAvailDetail;
    private ProgressDialog progressDialog;
    /**
     * Assigned only after the target path passes the directory check, so it stays null if that
     * step fails; the stop button reads it on the UI thread to delete a partial file.
     */
    private File applicationStoragePath = null;

    /**
     * The activity supplies resources, the dialog context and the database context, and must be a
     * DashboardActivity for results or the stop button's cancellation to take effect.
     */
    public DownloadSingleAPKAsyncTask(Activity activity, ApplicationDetail downloadAvailDetail) {
        this.activity = activity;
        this.downloadAvailDetail = downloadAvailDetail;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground, so the dialog exists before
        // any progress is published to it.
        showProgressDialog();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return downloadApplication(downloadAvailDetail);
    }

    /**
     * Prepares the target file, streams the URL body into it, and on success stores the file path
     * and clears the download and update flags in the database. error starts as SUCCESS and is
     * replaced only by an exception branch or by cancellation, so a fully copied download returns
     * 0.
     */
    private int downloadApplication(ApplicationDetail detail) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        boolean appDownloadSuccessfully = false;
        int error = DownloadSingleAPKAsyncTask.SUCCESS;
        try {
            File applicationDirectory = CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_APPLICTTION_DIRECTORY, activity, true);
            File targetFile = new File(applicationDirectory, detail.getAppName() + ".apk");
            // The canonical-path check keeps the app name from steering the file elsewhere: with a
            // base of "/data/apps", a name of "../x" resolves to "/data/x.apk", fails the check,
            // and the path field stays null.
            if (!isInsideDirectory(applicationDirectory, targetFile)) {
                throw new IOException("Application file path is outside the application directory");
            }
            applicationStoragePath = targetFile;
            // Any older copy is removed and an empty file created before connecting; failures here
            // are only logged, and the null check below decides whether the download goes ahead.
            if (applicationStoragePath.exists()) {
                try {
                    applicationStoragePath.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!applicationStoragePath.exists())
                try {
                    applicationStoragePath.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throwing here lands in the generic catch, so a task cancelled before connecting, or
            // one with no resolved path, returns EXCEPTION without touching the network.
            if (isCancelled() || applicationStoragePath == null) {
                throw new Exception();
            }
            URL url = new URL(detail.getAppURL());
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(ConstantData.Const.CONNECTION_TIMEOUT);
            connection.setReadTimeout(ConstantData.Const.SOCKET_TIMEOUT);
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(applicationStoragePath);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // The stop button calls cancel(true), and this check ends the copy at the next
                // 1024-byte chunk; the bytes already written are then deleted below.
                if (isCancelled()) {
                    break;
                }
                total += count;
                // total is a long, so total * 100 stays exact for large files; after 512,000 of
                // 2,048,000 bytes this publishes 25, matching the dialog's maximum of 100.
                publishProgress((int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }
            output.flush();
            if (!isCancelled()) {
                appDownloadSuccessfully = true;
            } else {
                error = DownloadSingleAPKAsyncTask.EXCEPTION;
            }
        } catch (ConnectException e) {
            error = DownloadSingleAPKAsyncTask.NETWORK_ERROR;
        } catch (SocketException e) {
            error = DownloadSingleAPKAsyncTask.SERVER_ERROR;
        } catch (UnknownHostException e) {
            error = DownloadSingleAPKAsyncTask.UNKNOWN_HOST_EXCEPTION;
        } catch (Exception e) {
            error = DownloadSingleAPKAsyncTask.EXCEPTION;
        } finally {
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
        // Any failure or cancellation removes the partial file, so only a completely copied
        // package is left at the path.
        if (!appDownloadSuccessfully) {
            try {
                applicationStoragePath.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The success flag is set on the caller's detail object in every case, while the storage
        // location and the database write happen only after a complete download.
        detail.setApplicationDownloadedSuccessfully(appDownloadSuccessfully);
        if (appDownloadSuccessfully) {
            detail.setApplicationStorageLocation(applicationStoragePath.getAbsolutePath());
            if (detail.isApplicationAllowToDownload())
                detail.setApplicationAllowToDownload(false);
            if (detail.isApplicationAllowToUpdate())
                detail.setApplicationAllowToUpdate(false);
            // The database is opened for this one update and closed in finally even if the update
            // throws; a failed write is only logged and does not change the returned code.
            LogiCloudDatabase database = new LogiCloudDatabase(activity);
            try {
                database.open();
                database.updateOrAddApplicationDetail(detail);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close();
            }
        }
        return error;
    }

    /**
     * Appending the separator stops sibling folders from matching: base "/data/apps" gives prefix
     * "/data/apps/", so "/data/apps2/a.apk" fails while "/data/apps/a.apk" passes.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the percentage computed in the copy loop.
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is dismissed first; network, server, unknown-host and generic failures all
        // show the same service message, and nothing further happens unless the activity is a
        // DashboardActivity.
        cancelProgressDialog();
        if (activity != null && activity instanceof DashboardActivity) {
            if (result == DownloadSingleAPKAsyncTask.SUCCESS)
                ((DashboardActivity) activity).singleApplicationDownloadedSuccessfully(downloadAvailDetail);
            else if (result == DownloadSingleAPKAsyncTask.NETWORK_ERROR || result == DownloadSingleAPKAsyncTask.SERVER_ERROR) {
                CommonMethodsClass.showAlertDailogueWithOK(activity, ((DashboardActivity) activity).coordinatorLayout, activity.getResources().getString(R.string.SERVICE_CALLING_EXCEPTION_MESSAGE));
            } else if (result == DownloadSingleAPKAsyncTask.UNKNOWN_HOST_EXCEPTION)
                CommonMethodsClass.showAlertDailogueWithOK(activity, ((DashboardActivity) activity).coordinatorLayout, activity.getResources().getString(R.string.SERVICE_CALLING_EXCEPTION_MESSAGE));
            else if (result == DownloadSingleAPKAsyncTask.EXCEPTION)
                CommonMethodsClass.showAlertDailogueWithOK(activity, ((DashboardActivity) activity).coordinatorLayout, activity.getResources().getString(R.string.SERVICE_CALLING_EXCEPTION_MESSAGE));
        }
    }

    /**
     * Resetting the field to null makes repeated calls harmless, which showProgressDialog relies
     * on when it clears any earlier dialog.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        cancelProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getResources().getString(R.string.progress_title));
        // The stop button deletes the partial file and cancels with interruption; after
        // cancellation AsyncTask calls onCancelled instead of onPostExecute, so neither the
        // success callback nor an alert follows.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.progress_stop), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    if (applicationStoragePath != null) {
                        applicationStoragePath.delete();
                    }
                    if (activity != null && activity instanceof DashboardActivity) {
                        cancel(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressDialog.setMessage(activity.getResources().getString(R.string.progress_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        // Back presses and outside touches cannot close the dialog, so during a download the stop
        // button is the only way to dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // getButton returns the button only after show() has built the dialog, so the colour is
        // applied last.
        progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.accent));
    }
}
