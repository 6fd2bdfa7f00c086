/*
 * Copies all remaining bytes from an input stream to an output stream in chunks; neither stream is
 * flushed or closed, so the caller owns both.
 */
package in.lorrario.lnc.launcher.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (;;) {
            // A read may return fewer than 1024 bytes, so only count bytes are written, and -1
            // ends the loop.
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
        }
    }
}
