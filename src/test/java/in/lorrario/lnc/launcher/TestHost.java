package in.lorrario.lnc.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import mobileservice.MobileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the host does for the tests: runs the main looper while work ends, and opens started screens. */
final class TestHost {

    private TestHost() {
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    static <T> T await(String what, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
            // Lets the tasks that the main looper delays, such as animations, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** The next activity the app starts with a component, as the host would start it. */
    static Intent nextStartedActivity() throws Exception {
        return await("a started activity", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return intent;
        });
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the newest dialog shows this message. */
    static Dialog awaitDialog(String message) throws Exception {
        return await("a dialog saying " + message, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString()) ? dialog : null;
        });
    }

    /** The mobile service stand-in on a free port, with the app pointed at it. */
    static MobileService startService() throws Exception {
        MobileService service = new MobileService(new File("stubs/mobileservice/data"), 0);
        System.setProperty("lnc.service.url", service.getUrl());
        return service;
    }

    /** Types the login on the login screen and signs in. */
    static void signIn(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(userName);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLoginSignIn).performClick();
    }

    /**
     * FileProvider keeps the roots it read in a static cache; Robolectric gives each test a new
     * app in other folders, where one process on a device keeps the same.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
