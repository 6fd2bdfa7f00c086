/*
 * Tests how SplashActivity handles the storage permission and when it deletes the log file. setUp
 * writes a log file into the app's external files folder and sets the default time zone to UTC;
 * tearDown restores the zone. daysAgo formats dates in the same "dd MMM yyyy" form that the
 * activity keeps under LocalAndServerTimeDiff in the ErrorLogManager preferences. The tests cover
 * a granted request, the thirty-day age rule, and the ENABLE and GRANT snackbars that follow a
 * refusal or a rationale.
 */
package in.lorrario.lnc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import in.lorrario.lnc.launcher.activity.AuthenticationActivity;
import in.lorrario.lnc.launcher.activity.SplashActivity;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Taken when the test object is built, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Application app;
    private File log;
    private SharedPreferences errorLogManager;

    @Before
    public void setUp() throws Exception {
        // daysAgo formats in the default zone, so fixing the zone keeps its day boundaries the
        // same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // The text written here marks the file as left by an earlier run; the tests check whether
        // the activity deletes it.
        log = new File(app.getExternalFilesDir(null), "LNC LAUNCHER.jpeg");
        FileWriter writer = new FileWriter(log);
        writer.write("an earlier run\n");
        writer.close();
        // Mode 0 is MODE_PRIVATE.
        errorLogManager = app.getSharedPreferences("ErrorLogManager", 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void grantedStorageDeletesAnUndatedLogAndOpensTheLoginAfterTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long asked = System.nanoTime();
        // The splash screen asks for storage as soon as it starts; this answers with a grant.
        answerPermission(splash, PackageManager.PERMISSION_GRANTED);

        assertFalse(log.exists());
        // With no date stored, the log is deleted and today's date is stored.
        assertEquals(daysAgo(0), errorLogManager.getString("LocalAndServerTimeDiff", ""));
        Intent next = TestHost.nextStartedActivity();
        // Measured in real time from the grant, the login opens no sooner than 2000 ms later.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - asked) >= 2000);
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logIsDeletedOnlyWhenItsDateIsOverThirtyDaysOld() throws Exception {
        errorLogManager.edit().putString("LocalAndServerTimeDiff", daysAgo(30)).commit();
        // Granted up front, so each splash screen below goes on without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A date exactly 30 days old is not over the limit, so the log and the stored date stay.
        assertTrue(log.exists());
        assertEquals(daysAgo(30), errorLogManager.getString("LocalAndServerTimeDiff", ""));

        errorLogManager.edit().putString("LocalAndServerTimeDiff", daysAgo(31)).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At 31 days the log is deleted and the date is reset to today.
        assertFalse(log.exists());
        assertEquals(daysAgo(0), errorLogManager.getString("LocalAndServerTimeDiff", ""));
        // Both splash screens open the login; the host takes both before the next test.
        TestHost.nextStartedActivity();
        TestHost.nextStartedActivity();
    }

    @Test
    public void refusedStorageOffersTheSettingsAndARationaleOffersTheRequestAgain() throws Exception {
        // The controller is kept so the first splash screen can be paused and resumed at the end.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        answerPermission(splash, PackageManager.PERMISSION_DENIED);
        // A refusal shows a snackbar with an ENABLE action, and the log is left as it was.
        TextView enable = TestHost.await("the ENABLE snackbar", () -> splash.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals("ENABLE", enable.getText().toString());
        assertTrue(log.exists());
        enable.performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // ENABLE opens the app's details page in the system settings for this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:in.lorrario.lnc.launcher", settings.getDataString());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // When a rationale is due, the splash screen shows the GRANT snackbar instead of asking at
        // once.
        assertNull(shadowOf(again).getLastRequestedPermission());
        TextView grant = TestHost.await("the GRANT snackbar", () -> again.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals("GRANT", grant.getText().toString());
        grant.performClick();
        // GRANT asks for storage again.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);

        // Granted in the settings, the first splash screen goes on when the user comes back to it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resuming makes the splash screen check the permission again and go on to the login.
        controller.pause().stop().restart().resume();
        assertEquals(AuthenticationActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
    }

    /** The host's permission dialog, answered. */
    private static void answerPermission(SplashActivity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Feeds the answer back with the same request code and permissions, as the system would.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static String daysAgo(int days) {
        // days * 86400000L is done in long: 31 days is 2678400000 ms, more than Integer.MAX_VALUE.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }
}
