package com.solrodor.voicetranslator.json;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the translate and crop screens hand each other, the creations folder, and the one HTTP
 * call the app's JSON requests go through.
 */
public class MyUtils {

    /** True when TranslateActivity is opened from the crop with the image at cropPath. */
    public static boolean Cam = false;
    public static String cropPath;

    /** The folder the crops are saved in and My Creations lists. */
    public static File getCreationDir(Context context) {
        // mkdirs() creates the folder when missing. It returns false when the folder exists, which
        // is ignored.
        File dir = new File(context.getExternalFilesDir(null), "MyCreation");
        dir.mkdirs();
        return dir;
    }

    /** GET when body is null, else POST of the JSON body; the answer's text, or IOException. */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect, 60 s to read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        try {
            if (body != null) {
                // setDoOutput makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // getResponseCode() sends the request. Anything outside 200–299 throws, so callers
            // treat HTTP errors like network errors.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read() returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the answer names.
                return out.toString("UTF-8");
            }
        } finally {
            // In finally, so the connection is released on errors too.
            connection.disconnect();
        }
    }
}
