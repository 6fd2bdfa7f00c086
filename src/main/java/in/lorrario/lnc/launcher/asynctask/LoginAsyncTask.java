/*
 * Sends a login request through CallWebService off the UI thread and hands the response string to
 * AuthenticationActivity. The progress dialog is shown in the constructor rather than in
 * onPreExecute, so the task must be created on the UI thread. The dialog is dismissed in
 * onPostExecute before the callback runs.
 */
package in.lorrario.lnc.launcher.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.lorrario.lnc.launcher.activity.AuthenticationActivity;
import in.lorrario.lnc.launcher.model.LoginInputModel;
import in.lorrario.lnc.launcher.webservice.CallWebService;

public class LoginAsyncTask extends AsyncTask<Object, Void, String> {

    ProgressDialog dialog;

    boolean timeoutexcep = false;
    boolean httpexcep = false;
    boolean genexcep = false;
    Context ctx;
    Activity activity;
    private LoginInputModel inputModel;

    public LoginAsyncTask(Activity activity, LoginInputModel inputModel) {
        this.activity = activity;
        this.inputModel = inputModel;
        showProgressDialog("Logging ...");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... arg0) {
        // Whatever the web service call returns is passed on unchanged, and onLoginSuccessful is
        // left to interpret it.
        return new CallWebService().authenticateBiker(inputModel);
    }

    @Override
    protected void onPostExecute(String result) {
        cancelProgressDialog();
        if (activity instanceof AuthenticationActivity) {
            ((AuthenticationActivity) activity).onLoginSuccessful(result);
        }
    }

    private void cancelProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showProgressDialog(String message) {
        cancelProgressDialog();
        // An indeterminate spinner with an empty title that the user cannot cancel, so it stays
        // until onPostExecute dismisses it.
        dialog = ProgressDialog.show(activity, "", message, true, false, null);
    }
}
