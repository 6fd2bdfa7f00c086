/*
 * Each call opens the file in append mode and closes it at once, so no handle is held between
 * calls. IO errors are printed, not thrown. deleteLog ignores whether the file existed.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps a plain text log, one line per call, in the app's own folder on external storage.
 */
public class AppendLog {

    public void appendLog(Context context, String text, String fileName) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(getLogFile(context, fileName), true);
            // Each call adds the text and then one newline, so text that already holds newlines
            // spans several lines in the file.
            writer.append(text).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteLog(Context context, String fileName) {
        getLogFile(context, fileName).delete();
    }

    private File getLogFile(Context context, String fileName) {
        // The caller names the file, and the same name must reach appendLog and deleteLog for both
        // to act on one file.
        return new File(context.getExternalFilesDir(null), fileName);
    }
}
