/*
 * Splash screen that asks for write external storage access and, once it is granted, waits
 * _splashTime milliseconds on a background thread before opening AuthenticationActivity and
 * finishing. Before the wait, eraseErrorLog deletes the log file through AppendLog when no delete
 * date is stored, the stored date can't be parsed, or the dates are more than 30 days apart, and
 * each deletion records today's date. A denial shows a Snackbar that leads to the app's settings
 * screen, and onRestart asks again on return until the splash thread has started.
 */
package in.lorrario.lnc.launcher.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.View;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.utils.AppendLog;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code for the storage request; it is also the key for its message in mErrorString.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Splash delay in milliseconds.
     */
    protected int _splashTime = 2000;
    private Thread splashTread;
    /**
     * Maps a request code to its message resource id so onRequestPermissionsResult can show the
     * same text after a denial.
     */
    private SparseIntArray mErrorString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mErrorString = new SparseIntArray();
        handleStoragePermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the app's settings, where the user may have granted the permission.
        if (splashTread == null) {
            handleStoragePermission();
        }
    }

    private void handleStoragePermission() {
        String[] requestedPermissions = {WRITE_EXTERNAL_STORAGE};
        requestAppPermissions(requestedPermissions, R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
    }


    public void requestAppPermissions(final String[] requestedPermissions, final int messageResId, final int requestCode) {
        mErrorString.put(requestCode, messageResId);

        boolean shouldShowRequestPermissionRationale = false;
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        for (String permission : requestedPermissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when
            // every permission is granted; for example, two permissions with one denied give -1.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
            // When a rationale is due, the request waits for the GRANT tap; otherwise it is made
            // at once.
            if (shouldShowRequestPermissionRationale) {
                Snackbar.make(findViewById(android.R.id.content), messageResId, Snackbar.LENGTH_INDEFINITE)
                        .setAction("GRANT", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(SplashActivity.this, requestedPermissions, requestCode);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        for (int permission : grantResults) {
            permissionCheck = permissionCheck + permission;
        }
        // The same sum as above; an empty grantResults counts as a denial.
        if ((grantResults.length > 0) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted();
        } else {
            // ENABLE opens this app's details page in system settings, kept out of history and
            // recents.
            Snackbar.make(findViewById(android.R.id.content), mErrorString.get(requestCode),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    private void onPermissionsGranted() {
        callNextScreen();
    }

    private void callNextScreen() {
        eraseErrorLog();
        // splashTread is set here, and onRestart checks it, so once the wait has begun, coming
        // back does not ask again.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, so it is held here; the call returns
                    // after the timeout unless the thread is notified. The finally block opens the
                    // login screen even when the wait is interrupted.
                    synchronized (this) {
                        wait(_splashTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    startActivity(new Intent(SplashActivity.this, AuthenticationActivity.class));
                    finish();
                }
            }
        };

        splashTread.start();
    }

    private void eraseErrorLog() {
        SharedPreferences sharedPreferences = getSharedPreferences("ErrorLogManager", MODE_PRIVATE);
        // Holds the date written by deleteLogFile, despite the key's name.
        String lastLogDeleteDate = sharedPreferences.getString("LocalAndServerTimeDiff", "");
        String currentDate = new CommonMethodsClass().getCurrentDateAsErrorLogDeleteDate();
        long diff = 0;
        long diffDays = 0;
        if (lastLogDeleteDate.length() > 0) {
            try {
                // Both dates are parsed as "dd MMM yyyy", so the current-date string must use that
                // pattern; a parse failure falls into the catch and deletes the log.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                Date lastDeleteDate = dateFormat.parse(lastLogDeleteDate);
                Date CurrentDate = dateFormat.parse(currentDate);
                diff = CurrentDate.getTime() - lastDeleteDate.getTime();
                // Whole days between the two dates; for example, 01 Jan to 05 Feb gives 35, which
                // is over 30 and deletes the log, while exactly 30 keeps it. Math.abs also counts
                // a stored date in the future.
                diffDays = diff / (24 * 60 * 60 * 1000);
                if (Math.abs(diffDays) > 30) {
                    deleteLogFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A date that can't be read counts as none recorded
                deleteLogFile();
            }
        } else {
            deleteLogFile();
        }
    }

    private void deleteLogFile() {

        try {
            AppendLog appendLog = new AppendLog();
            appendLog.deleteLog(this, "LNC LAUNCHER.jpeg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Today's date is written after every delete attempt, even if deleteLog threw, so the next
        // 30-day count starts from today; commit writes synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("ErrorLogManager", MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString("LocalAndServerTimeDiff", new CommonMethodsClass().getCurrentDateAsErrorLogDeleteDate())
                .commit();
    }

}
