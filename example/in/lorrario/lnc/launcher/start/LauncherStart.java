/*
 * The start: does what the host (Android; here Robolectric) does when the launcher icon is
 * tapped, and no more. It starts the mobile service stand-in of stubs/ and points the app at it,
 * lets Robolectric create the manifest's Application, gives the device an id, starts the MAIN/LAUNCHER activity, answers
 * the storage permission dialog as granted, and runs the main looper until the login screen
 * shows. The README's start command runs it; `mvn test` does not.
 */
package in.lorrario.lnc.launcher.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import in.lorrario.lnc.launcher.R;
import mobileservice.MobileService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        MobileService service = new MobileService(new File("stubs/mobileservice/data"), 0);
        System.setProperty("lnc.service.url", service.getUrl());
        System.out.println("Mobile service stand-in: " + service.getUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // A device has an id; Robolectric's has none until the host gives it one.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2468");

            Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }

            // The first intent asked the host for the permission, answered above.
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) == null || next.getComponent() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            Activity login = open(next);
            System.out.println(((TextView) login.findViewById(R.id.tvDeviceId)).getText());
            System.out.println("Version: " + ((TextView) login.findViewById(R.id.tvVersion)).getText());
        } finally {
            service.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }
}
