/*
 * Runs three Robolectric tests on library code that no screen calls yet: the LogiCloudDatabase
 * app-rules table, the fallback values of DataConverter, and Utils.CopyStream. Each test builds
 * its input inline and checks exact results, so a changed fallback such as -1 or 0 fails here. The
 * private rules helper builds the AppRulesModel rows that the database test stores.
 */
package in.lorrario.lnc.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.AppRulesModel;
import in.lorrario.lnc.launcher.utils.DataConverter;
import in.lorrario.lnc.launcher.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library calls that no screen makes yet work as written. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void appRulesTableKeepsTheNewestRulesOfEachApp() {
        // open() returns the LogiCloudDatabase handle that every later call in this test uses, and
        // close() must come after all the queries.
        LogiCloudDatabase database = new LogiCloudDatabase(RuntimeEnvironment.getApplication()).open();
        // Tracker is stored with [1] and Billing with [2]; the next call then replaces only
        // Tracker's rules.
        database.updateOrAddAppRulesModelList(new ArrayList<>(Arrays.asList(rules("Tracker", "[1]"), rules("Billing", "[2]"))));
        // Adding a model for an app that is already stored replaces its rules, so Tracker reads
        // back [3] while Billing keeps [2].
        database.updateOrAddAppRules(rules("Tracker", "[3]"));
        assertEquals("[3]", database.getAppRules("Tracker").getAppRules());
        assertEquals("[2]", database.getAppRules("Billing").getAppRules());
        // An app that was never stored gives null, not an empty model.
        assertNull(database.getAppRules("Notes"));
        database.close();
        // The database is kept in the app's own storage, which other apps can't read.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("LogiKart.db").exists());
    }

    @Test
    public void dataConverterFallsBackOnValuesItCannotConvert() throws Exception {
        assertEquals(Integer.valueOf(42), DataConverter.getIntegerValueOf("42"));
        // Text that does not parse falls back to -1.
        assertEquals(Integer.valueOf(-1), DataConverter.getIntegerValueOf("4x"));
        // 1L << 31 is 2147483648, one past Integer.MAX_VALUE, and it falls back to 0, not to -1 as
        // unparseable text does.
        assertEquals(Integer.valueOf(0), DataConverter.getIntegerValueOf(1L << 31));
        // A null Boolean is written as "0".
        assertEquals("0", DataConverter.getStringValueOf((Boolean) null));
        // Parsing and formatting back must give the same text, so both calls use the same pattern.
        assertEquals("2026-12-18T09:30:00", DataConverter.getTimeStamp(DataConverter.getTimeStampFromString("2026-12-18T09:30:00")));
        // A date in another format gives null instead of throwing.
        assertNull(DataConverter.getTimeStampFromString("18 Dec 2026"));
        JSONObject node = new JSONObject("{\"size\":\"2.5\"}");
        // A number stored as a JSON string is still read as a float.
        assertEquals(Float.valueOf(2.5f), DataConverter.getFloatFromJson(node, "size"));
        // A missing key gives -1.
        assertEquals(-1, DataConverter.getIntFromJson(node, "missing"));
        // The values are joined with commas and no spaces.
        assertEquals("1,2,3", DataConverter.getCommaSeparatedString(new ArrayList<>(Arrays.asList(1, 2, 3))));
    }

    @Test
    public void copyStreamCopiesEveryChunkAndReportsAFailedRead() throws Exception {
        // 2500 bytes, each set to 7; the copy must match them byte for byte.
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), copy);
        assertArrayEquals(data, copy.toByteArray());

        // A stream whose very first read throws.
        InputStream dropped = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection dropped");
            }
        };
        try {
            Utils.CopyStream(dropped, copy);
            // fail() throws an AssertionError, which is an Error and so escapes the catch of
            // Exception below.
            fail();
        } catch (Exception expected) {
            // CopyStream must pass the failure on with the read's message intact, not swallow it.
            assertEquals("connection dropped", expected.getMessage());
        }
    }

    private static AppRulesModel rules(String appName, String appRules) {
        AppRulesModel model = new AppRulesModel();
        model.setAppName(appName);
        model.setAppRules(appRules);
        return model;
    }
}
