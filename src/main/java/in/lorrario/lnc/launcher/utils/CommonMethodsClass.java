/*
 * Helpers shared by the activities: the folders for downloaded APKs and pictures, the device id,
 * dates, keyboard and network checks, dialogs with only an OK button, the Authentication
 * preferences, package checks, and network images. getDeviceId, the log-deletion date and the two
 * preference methods are instance methods, so callers create a CommonMethodsClass to use them; the
 * rest are static.
 */
package in.lorrario.lnc.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.model.LoginOutputModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonMethodsClass {

    /**
     * Selects the subfolder: APP_APPLICTTION_DIRECTORY maps to "Application", and any other value
     * maps to "Image".
     */
    public enum SubDirectory {
        APP_APPLICTTION_DIRECTORY,
        APP_IMAGE_DIRECTORY
    }

    /**
     * The folder for downloaded APKs, or the one for profile pictures, in the app's own folder on
     * external storage; the FileProvider's paths cover the APK folder.
     */
    public static File getApplicationDirectory(SubDirectory subDirectory, Context context, boolean create) {
        File directory = new File(context.getExternalFilesDir(null),
                subDirectory == SubDirectory.APP_APPLICTTION_DIRECTORY ? "Application" : "Image");
        // When create is false, the returned folder may not exist yet.
        if (create && !directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null, because an absent ANDROID_ID becomes an empty string.
        return deviceId != null ? deviceId : "";
    }

    /**
     * Today in the pattern SplashActivity parses the recorded log date with.
     */
    public String getCurrentDateAsErrorLogDeleteDate() {
        // Has day precision only, so two calls on the same day give equal strings. The month name
        // follows the default locale.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date());
    }

    public static String getCurrentDateTime() {
        // The same pattern with 24-hour time to the second added, also in the default locale.
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date());
    }

    public static void hideKeyboard(Activity activity) {
        // When no view has focus, the decor view's window token is used instead, so the keyboard
        // can still be hidden.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message in a dialog that is set not cancelable, so only its OK button closes it.
     */
    public static void showAlertDailogueWithOK(Activity activity, CoordinatorLayout coordinatorLayout, String message) {
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
        alert.setCancelable(false);
        alert.show();
    }

    public static void showConnectionErrorAlert(CoordinatorLayout coordinatorLayout, Activity activity) {
        // Shows the no-internet string through the same dialog with only an OK button.
        showAlertDailogueWithOK(activity, coordinatorLayout, activity.getString(R.string.NO_INTERNET_CONNECTION));
    }

    /**
     * Written to the "Authentication" preferences that AuthenticationActivity fills the login
     * from and that DashboardActivity reads the user id from at logout.
     */
    public void saveValuesInSP(Context context, LoginOutputModel loginOutputModel) {
        // commit writes synchronously and returns only once the change is saved, so a reader
        // called right after this sees the new values.
        context.getSharedPreferences("Authentication", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(ConstantData.SharedPrefsKey.REMEMBER_ME, loginOutputModel.isRememberMe())
                .putString(ConstantData.SharedPrefsKey.USERID, loginOutputModel.getUserId())
                .putString(ConstantData.SharedPrefsKey.PASSWORD, loginOutputModel.getPassword())
                .commit();
    }

    public void clearValuesInSP(Context context) {
        // Removes every key in the preference file, not only the three that saveValuesInSP writes.
        context.getSharedPreferences("Authentication", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: flags of 0 fetch no extra details, and
            // NameNotFoundException means the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void displayNetworkImage(String url, Activity activity, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton. It is set up with default settings on its
        // first use here, and every later call reuses that setup.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // Separate placeholders cover loading, an empty URI and a failed load. Bitmaps are kept in
        // the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_transparent)
                .showImageForEmptyUri(R.drawable.image_not_availabl)
                .showImageOnFail(R.drawable.error_downloading_icon)
                .cacheInMemory(true)
                .build();
        imageLoader.displayImage(url, imageView, options);
    }
}
