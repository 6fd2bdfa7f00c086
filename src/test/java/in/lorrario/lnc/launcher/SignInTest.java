/*
 * Tests the login screen against a MobileService that setUp starts and tearDown stops for each
 * test. One test takes a full sign-in from the splash screen to the dashboard intent. It checks
 * the result in three places: the model handed to DashboardActivity, the service log read by
 * serviceLog, and the rows that ConfigDataProvider serves. The other tests cover the field and
 * network checks, the keyboard and back handling, and the refusal messages. The last test drives
 * ConfigDataProvider directly through the content resolver.
 */
package in.lorrario.lnc.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import in.lorrario.lnc.launcher.activity.AuthenticationActivity;
import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.activity.SplashActivity;
import in.lorrario.lnc.launcher.contentprovider.ConfigDataProvider;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.model.LoginOutputModel;
import in.lorrario.lnc.launcher.utils.ConstantData;
import in.lorrario.lnc.launcher.webservice.CallWebService;
import mobileservice.MobileService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MobileService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startService also sets the system property that holds the service URL, so it must run
        // before any screen is built.
        service = TestHost.startService();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void signInStoresTheAppsAndTheLoginAndOpensTheDashboard() throws Exception {
        // The id is stored in lower case; the login screen shows it in upper case after "DeviceId
        // : ".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2468");
        // With storage already granted, the splash screen asks nothing and goes straight on to the
        // login.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the login; the helper waits for that intent and builds the
        // screen from it.
        AuthenticationActivity login = TestHost.open(AuthenticationActivity.class, TestHost.nextStartedActivity());
        assertEquals("DeviceId : 5F1C0A9E3B7D2468", ((TextView) login.findViewById(R.id.tvDeviceId)).getText().toString());
        assertEquals("V1.0 (L) ", ((TextView) login.findViewById(R.id.tvVersion)).getText().toString());

        TestHost.signIn(login, "rider", "ride@123");
        Intent dashboard = TestHost.nextStartedActivity();

        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The signed-in model travels to the dashboard as a Serializable extra under this key.
        LoginOutputModel model = (LoginOutputModel) dashboard.getSerializableExtra("EXTRA_LOGIN_OUTPUT_MODEL");
        List<ApplicationDetail> apps = model.getAppAllowed();
        // The apps keep the order of the service's answer: Tracker first, Notes third.
        assertEquals(3, apps.size());
        assertEquals("in.example.tracker", apps.get(0).getAppPackage());
        assertEquals("2.0", apps.get(0).getAppVersionName());
        // The download URL keeps the service's host and port and swaps only the path, so it
        // follows the free port that the service was started on.
        assertEquals(service.getUrl().replace("/Service/MobileService.asmx", "/files/Tracker.apk"), apps.get(0).getAppURL());
        assertEquals("AllowCalls", apps.get(0).getRules().get(1).getRuleName());
        // Notes has one rule, which the XML answer turns into an object instead of an array.
        assertEquals("AllowShare", apps.get(2).getRules().get(0).getRuleName());
        assertTrue(login.isFinishing());
        // The log holds the method name with a Date line after it.
        assertTrue(serviceLog().contains("AuthenticateUserNew\nDate "));
        // The password is logged as four asterisks; "ride@123" has eight characters, so the mask
        // does not follow its length.
        assertTrue(serviceLog().contains("Username :rider\nPassword :****\n"));

        // Reads Billing's row back through the provider, as another app would.
        Cursor rules = app.getContentResolver().query(ConstantData.ContentProvider.CONTENT_PROVIDER_URI,
                null, "PackageName = ?", new String[]{"in.example.billing"}, null);
        assertTrue(rules.moveToFirst());
        assertEquals("rider", rules.getString(rules.getColumnIndex("UserName")));
        // The user name is stored both as UserName and as UserId.
        assertEquals("rider", rules.getString(rules.getColumnIndex("UserId")));
        assertEquals("ride@123", rules.getString(rules.getColumnIndex("Password")));
        // Billing's rules are stored as a JSON array of name and boolean value pairs, in the
        // service's order.
        assertEquals("[{\"ruleName\":\"AllowRefund\",\"ruleValue\":false},{\"ruleName\":\"AllowPrint\",\"ruleValue\":true}]",
                rules.getString(rules.getColumnIndex("AppRules")));
        rules.close();

        // A new login screen fills its fields from the login saved by the sign-in above.
        AuthenticationActivity next = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertEquals("rider", ((EditText) next.findViewById(R.id.etLoginUsername)).getText().toString());
        assertEquals("ride@123", ((EditText) next.findViewById(R.id.etLoginPassword)).getText().toString());
    }

    @Test
    public void theLoginScreenChecksTheFieldsAndTheNetworkBeforeCallingTheService() throws Exception {
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // An empty user name is refused with a dialog before any call is made.
        TestHost.signIn(login, "", "ride@123");
        TestHost.awaitDialog(login.getString(R.string.ENTER_USERNAME_PASSWORD));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows the no-connection dialog instead of calling the
        // service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestHost.signIn(login, "rider", "ride@123");
        TestHost.awaitDialog(login.getString(R.string.NO_INTERNET_CONNECTION));
    }

    @Test
    public void doneHidesTheKeyboardAndBackGoesToTheHomeScreen() {
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        EditText password = login.findViewById(R.id.etLoginPassword);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        password.requestFocus();
        keyboard.showSoftInput(password, 0);
        // Done on the password field moves focus to the hidden field and closes the keyboard.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(login.findViewById(R.id.etLoginHide).hasFocus());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Back sends the user to the home screen and finishes the login screen.
        login.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusalsOfTheServiceShowTheirMessages() throws Exception {
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        TestHost.signIn(login, "rider", "wrong");
        // The service's refusal text is shown as it comes, in a dialog.
        TestHost.awaitDialog("Invalid user name or password.");

        TestHost.signIn(login, "guest", "guest@123");
        // guest signs in but holds no app rights, and the service says so.
        TestHost.awaitDialog("No Application Rights Assigned To You.");

        // With the service stopped, the call fails and the timeout message is shown.
        service.stop();
        TestHost.signIn(login, "rider", "ride@123");
        TestHost.awaitDialog(login.getString(R.string.CONNECTION_TIMEOUT_MESSAGE));
        // No screen is started after a failed sign-in.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theProviderAnswersTheCallsOfTheLaunchedApps() {
        // Installed over a newer release's database, the provider starts it again.
        SQLiteDatabase newer = app.openOrCreateDatabase("ConfigDataProvider", 0, null);
        // With the file already at version 4, the insert below succeeds only if the provider
        // rebuilds the table instead of failing to open it.
        newer.setVersion(4);
        newer.close();
        Robolectric.setupContentProvider(ConfigDataProvider.class, ConstantData.ContentProvider.PROVIDER_NAME);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = ConstantData.ContentProvider.CONTENT_PROVIDER_URI;
        ContentValues values = new ContentValues();
        values.put("AppName", "Tracker");
        values.put("PackageName", "in.example.tracker");
        values.put("AppRules", "[]");
        // The first row gets id 1, which is appended to the provider URI.
        assertEquals(uri + "/1", resolver.insert(uri, values).toString());

        values.put("AppRules", "[{\"ruleName\":\"AllowCamera\",\"ruleValue\":true}]");
        // Updating by package name touches exactly the one Tracker row.
        assertEquals(1, resolver.update(uri, values, "PackageName = ?", new String[]{"in.example.tracker"}));
        // The projection asks only for AppRules, so it is column 0.
        Cursor cursor = resolver.query(uri, new String[]{"AppRules"}, "AppName = ?", new String[]{"Tracker"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(values.getAsString("AppRules"), cursor.getString(0));
        cursor.close();

        assertEquals("vnd.android.cursor.dir/vnd.in.logicloud.logicloud.AppRulesModel", resolver.getType(uri));
        // A null selection deletes every row, here just the one.
        assertEquals(1, resolver.delete(uri, null, null));
        try {
            // A path the provider does not match is refused with IllegalArgumentException.
            resolver.delete(Uri.parse("content://" + ConstantData.ContentProvider.PROVIDER_NAME + "/Other"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }
    }

    /**
     * CallWebService logs through the context it read when first loaded; Robolectric keeps that
     * class, and so the app of an earlier test, across tests.
     */
    private static String serviceLog() throws Exception {
        // The field is static, so it is read with get(null) after setAccessible.
        Field context = CallWebService.class.getDeclaredField("context");
        context.setAccessible(true);
        // The log lies in the external files folder of that earlier context, under the name
        // ConstantData gives it.
        File log = new File(((Context) context.get(null)).getExternalFilesDir(null), ConstantData.CONST_LOG_FILE);
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }
}
