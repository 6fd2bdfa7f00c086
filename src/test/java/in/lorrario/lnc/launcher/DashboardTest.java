package in.lorrario.lnc.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.lorrario.lnc.launcher.activity.AuthenticationActivity;
import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;
import in.lorrario.lnc.launcher.utils.ConstantData;
import mobileservice.MobileService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The MIME type that every install intent checked here must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final File DATA = new File("stubs/mobileservice/data");
    private MobileService service;
    private Application app;
    private File apkDirectory;

    @Before
    public void setUp() throws Exception {
        // tearDown stops the service again, so no test's service outlives it.
        service = TestHost.startService();
        app = RuntimeEnvironment.getApplication();
        TestHost.forgetFileProviderRoots();
        // Created before the dashboard opens so that tests can place APK files for it to scan.
        apkDirectory = CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_APPLICTTION_DIRECTORY, app, true);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void gridClassifiesEachAppByItsInstalledVersionAndOpensAnInstalledOne() throws Exception {
        install("in.example.tracker", "2.0");
        install("in.example.billing", "1.0");
        DashboardActivity dashboard = signIn();
        // Billing is installed below its expected version and Notes is missing, so the prompt
        // counts 2; the negative button declines the batch download.
        answer("2 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        View tracker = tile(dashboard, "Tracker");
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.llApplicationStable).getVisibility());
        // Tracker, installed at its expected version, shows the open view with its service colour.
        assertEquals(Color.parseColor("#1E88E5"), headerColour(tracker));
        // Billing is installed at 1.0 while the service expects another version, so its tile shows
        // Update.
        assertStatus("Update", tile(dashboard, "Billing"));
        // Billing's colour code is malformed: its header keeps the accent.
        assertEquals(app.getResources().getColor(R.color.accent), headerColour(tile(dashboard, "Billing")));
        assertStatus("Download", tile(dashboard, "Notes"));
        assertEquals(Color.parseColor("#F4511E"), headerColour(tile(dashboard, "Notes")));

        // Tapping the open view starts the app's launcher screen through an explicit component.
        tracker.findViewById(R.id.llApplicationStable).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("in.example.tracker", open.getComponent().getPackageName());
        assertEquals("in.example.tracker.MainActivity", open.getComponent().getClassName());
    }

    @Test
    public void localFilesAndTheirRecordsDecideBetweenInstallUpdateAndDownload() throws Exception {
        // Not installed, with a complete file of the expected version: install it.
        copyApk("Tracker.apk");
        // Recorded as fully downloaded at the same version as the file, so the tile offers install
        // rather than a download.
        record("Tracker", "in.example.tracker", "2.0", "2", true);
        // Installed at another version, with an unfinished file of the expected version: update.
        install("in.example.billing", "1.0");
        copyApk("Billing.apk");
        // Recorded as unfinished, with version 1.4.2 against the installed 1.0.
        record("Billing", "in.example.billing", "1.4.2", "7", false);
        // Not installed, with a file that nothing records: the file goes, and the app downloads.
        File notes = new File(apkDirectory, "Notes.apk");
        Files.write(notes.toPath(), new byte[]{1, 2, 3});

        DashboardActivity dashboard = signIn();
        // Tracker already has a complete file, so only Billing and Notes count towards the 2.
        answer("2 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        View tracker = tile(dashboard, "Tracker");
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.llApplicationStable).getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.llApplicationNotStable).getVisibility());
        assertStatus("Update", tile(dashboard, "Billing"));
        assertStatus("Download", tile(dashboard, "Notes"));
        // The scan deleted the file that no record covered.
        assertFalse(notes.exists());

        // The complete file is installed from its tile.
        tracker.findViewById(R.id.llApplicationStable).performClick();
        // The install goes through a FileProvider content URI, not a file path.
        assertInstallIntent("Tracker.apk", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batchDownloadFetchesEachApkAndTheOverlayOffersInstallOrAFailureMark() throws Exception {
        DashboardActivity dashboard = signIn();
        // All three apps are missing, so the prompt counts 3, and accepting starts the batch
        // download.
        answer("3 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_POSITIVE);

        View overlay = dashboard.findViewById(R.id.rlContainer);
        RecyclerView downloaded = dashboard.findViewById(R.id.rvDownloadedApplicationList);
        // The overlay shows once the background task ends and the list holds one row per app.
        TestHost.await("the overlay", () -> overlay.getVisibility() == View.VISIBLE && downloaded.getChildCount() == 3);
        View trackerRow = row(downloaded, "Tracker");
        assertEquals(View.VISIBLE, trackerRow.findViewById(R.id.tvInstall).getVisibility());
        assertEquals(View.GONE, trackerRow.findViewById(R.id.tvFail).getVisibility());
        assertEquals(View.VISIBLE, row(downloaded, "Billing").findViewById(R.id.tvInstall).getVisibility());
        // Notes fails to download, so its row shows the failure mark and no install action.
        assertEquals(View.VISIBLE, row(downloaded, "Notes").findViewById(R.id.tvFail).getVisibility());
        assertEquals(View.GONE, row(downloaded, "Notes").findViewById(R.id.tvInstall).getVisibility());

        // The stored APK must match the served bytes exactly.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "Tracker.apk").toPath()),
                Files.readAllBytes(new File(apkDirectory, "Tracker.apk").toPath()));
        assertFalse(new File(apkDirectory, "Notes.apk").exists());
        // The task wrote a record for each app, the failed one included.
        assertTrue(recorded("in.example.tracker").isApplicationDownloadedSuccessfully());
        assertFalse(recorded("in.example.notes").isApplicationDownloadedSuccessfully());

        trackerRow.findViewById(R.id.tvInstall).performClick();
        assertInstallIntent("Tracker.apk", shadowOf(app).getNextStartedActivity());

        // Back closes the overlay, and the grid then reflects the batch: Tracker offers its
        // install and Notes is still a download.
        dashboard.onBackPressed();
        TestHost.await("the overlay to close", () -> overlay.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tile(dashboard, "Tracker").findViewById(R.id.llApplicationStable).getVisibility());
        assertStatus("Download", tile(dashboard, "Notes"));
    }

    @Test
    public void singleDownloadAsksThenShowsTheServiceErrorOrDownloadsAndOffersTheInstall() throws Exception {
        DashboardActivity dashboard = signIn();
        answer("3 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        tile(dashboard, "Notes").findViewById(R.id.llApplicationNotStable).performClick();
        // A single download asks for confirmation first, naming the app in the prompt.
        answer("Are you sure wants to download 'Notes' application ?", DialogInterface.BUTTON_POSITIVE);
        // Notes fails at the service, so an error dialog appears and no file is left behind.
        TestHost.awaitDialog(app.getString(R.string.SERVICE_CALLING_EXCEPTION_MESSAGE));
        assertFalse(new File(apkDirectory, "Notes.apk").exists());

        tile(dashboard, "Tracker").findViewById(R.id.llApplicationNotStable).performClick();
        answer("Are you sure wants to download 'Tracker' application ?", DialogInterface.BUTTON_POSITIVE);
        // Polls until the snackbar's text view exists, then returns it for the text check.
        TextView snackbar = TestHost.await("the success snackbar",
                () -> (TextView) dashboard.findViewById(android.support.design.R.id.snackbar_text));
        assertEquals("'Tracker' downloaded successfully.", snackbar.getText().toString());
        assertTrue(recorded("in.example.tracker").isApplicationDownloadedSuccessfully());

        // The tile can update after the snackbar shows, so the test polls until its open view is
        // visible.
        View tracker = TestHost.await("the Tracker tile to offer the install", () -> {
            View tile = tile(dashboard, "Tracker");
            return tile.findViewById(R.id.llApplicationStable).getVisibility() == View.VISIBLE ? tile : null;
        });
        tracker.findViewById(R.id.llApplicationStable).performClick();
        assertInstallIntent("Tracker.apk", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refreshAndAnInstalledAllowedPackageRescanTheApps() throws Exception {
        DashboardActivity dashboard = signIn();
        answer("3 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        install("in.example.tracker", "2.0");
        // Refresh rescans the installed packages, and Tracker now matches its expected version.
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        TestHost.await("Tracker to open", () -> tile(dashboard, "Tracker").findViewById(R.id.llApplicationStable).getVisibility() == View.VISIBLE);

        install("in.example.billing", "1.4.2");
        // A package-added broadcast for an allowed package triggers the same rescan without the
        // menu.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:in.example.billing")));
        TestHost.await("Billing to open", () -> tile(dashboard, "Billing").findViewById(R.id.llApplicationStable).getVisibility() == View.VISIBLE);
        assertStatus("Download", tile(dashboard, "Notes"));

        // Notes, until now a download, is installed at an older version: it now needs an update.
        install("in.example.notes", "0.9");
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        assertStatus("Update", tile(dashboard, "Notes"));
    }

    @Test
    public void theProfilePictureIsDownloadedRecordedAndShown() throws Exception {
        DashboardActivity dashboard = signIn();
        answer("3 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        // The path where the picture should land; create is false, so the test does not make the
        // folder itself.
        File picture = new File(CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_IMAGE_DIRECTORY, app, false), "rider.jpg");
        ImageView profile = dashboard.findViewById(R.id.ivProfileimage);
        // The picture is 64 px wide; the placeholders, 48.
        TestHost.await("the picture to show", () -> profile.getDrawable() instanceof BitmapDrawable
                && ((ShadowLegacyBitmap) Shadow.extract(((BitmapDrawable) profile.getDrawable()).getBitmap())).getDescription().contains("width 64"));
        // The saved bytes equal the served rider.png even though the local file name ends in .jpg.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "rider.png").toPath()), Files.readAllBytes(picture.toPath()));
        LogiCloudDatabase database = new LogiCloudDatabase(app).open();
        // The database records the finished picture download under the user name.
        assertTrue(database.getUserProfileDetail("rider").isProfileDownloadedSuccessfully());
        database.close();
    }

    @Test
    public void logoutTellsTheAppsAndClearsTheLoginAndTheirRules() throws Exception {
        DashboardActivity dashboard = signIn();
        answer("3 " + app.getString(R.string.download_alert), DialogInterface.BUTTON_NEGATIVE);

        dashboard.onBackPressed();
        // Declining the logout prompt leaves the dashboard running.
        answer(app.getString(R.string.menufrag_confirm_logout_message), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());
        // The logout menu item opens the same prompt, and this time it is accepted.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        answer(app.getString(R.string.menufrag_confirm_logout_message), DialogInterface.BUTTON_POSITIVE);

        // The first broadcast tells other apps that the login changed, and carries the user id as
        // BikerId.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.action.CHANGE_LOGIN_FLAG_FROM_LAUNCHER_APP", broadcast.getAction());
        assertEquals("rider", broadcast.getStringExtra("BikerId"));
        assertTrue(app.getSharedPreferences("Authentication", 0).getAll().isEmpty());
        // All rows behind the content provider URI are removed.
        assertEquals(0, app.getContentResolver().query(ConstantData.ContentProvider.CONTENT_PROVIDER_URI, null, null, null, null).getCount());
        // Logout returns to the login screen and finishes the dashboard.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    /**
     * Signs in as rider through the real login screen, then opens the DashboardActivity with the
     * intent that the login started.
     */
    private DashboardActivity signIn() throws Exception {
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        TestHost.signIn(login, "rider", "ride@123");
        return TestHost.open(DashboardActivity.class, TestHost.nextStartedActivity());
    }

    /**
     * Waits until TestHost finds the dialog for message, then presses the given button.
     */
    private static void answer(String message, int button) throws Exception {
        ((AlertDialog) TestHost.awaitDialog(message)).getButton(button).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the tile named appName in the app grid, polling until it is laid out.
     */
    private static View tile(DashboardActivity dashboard, String appName) throws Exception {
        return row(dashboard.findViewById(R.id.rvApplicationList), appName);
    }

    /**
     * Looks only at the attached children, so a row outside the laid-out area is not found. It
     * polls until a row with that name appears.
     */
    private static View row(RecyclerView list, String appName) throws Exception {
        return TestHost.await("the row of " + appName, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (appName.equals(((TextView) row.findViewById(R.id.tvApplicationName)).getText().toString())) {
                    return row;
                }
            }
            return null;
        });
    }

    /**
     * A tile that needs action shows its not-stable view with the status text, either Download or
     * Update.
     */
    private static void assertStatus(String status, View tile) {
        assertEquals(View.VISIBLE, tile.findViewById(R.id.llApplicationNotStable).getVisibility());
        assertEquals(status, ((TextView) tile.findViewById(R.id.tvApplicationStatus)).getText().toString());
    }

    /**
     * Reads the colour of the outerRectangle layer in the header's layer-list background.
     */
    private static int headerColour(View tile) {
        LayerDrawable header = (LayerDrawable) tile.findViewById(R.id.llHeader).getBackground();
        return ((GradientDrawable) header.findDrawableByLayerId(R.id.outerRectangle)).getColor().getDefaultColor();
    }

    /**
     * Checks for a view intent with the APK type, a content URI under the file provider's
     * applications path, and read permission granted.
     */
    private static void assertInstallIntent(String apk, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        assertEquals("content://in.lorrario.lnc.launcher.fileProvider/applications/" + apk, intent.getDataString());
        // Without this grant flag, the receiving installer could not read the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Registers a package that has only a name and a version name in the shadow package manager.
     */
    private void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Copies a served APK into the APK folder as if it had been downloaded earlier. Files.copy
     * throws if the target already exists.
     */
    private void copyApk(String name) throws Exception {
        Files.copy(new File(DATA, name).toPath(), new File(apkDirectory, name).toPath());
    }

    /**
     * Writes a database record the way the download task would, with no URL or storage path.
     */
    private void record(String name, String packageName, String versionName, String versionCode, boolean downloaded) {
        ApplicationDetail detail = new ApplicationDetail();
        detail.setAppName(name);
        detail.setAppPackage(packageName);
        detail.setAppVersionName(versionName);
        detail.setAppVersionCode(versionCode);
        detail.setApplicationDownloadedSuccessfully(downloaded);
        LogiCloudDatabase database = new LogiCloudDatabase(app).open();
        database.updateOrAddApplicationDetail(detail);
        database.close();
    }

    /**
     * Builds a query detail with only the package set, then reads the stored record through it.
     */
    private ApplicationDetail recorded(String packageName) {
        ApplicationDetail query = new ApplicationDetail();
        query.setAppPackage(packageName);
        LogiCloudDatabase database = new LogiCloudDatabase(app).open();
        try {
            // The record is read before finally closes the database.
            return database.getApplicationDetail(query);
        } finally {
            database.close();
        }
    }
}
