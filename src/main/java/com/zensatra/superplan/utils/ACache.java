/*
 * Stores text per key as a file in an "ACache" folder of the app's cache directory and reads it
 * back. get builds the store and creates the folder; put writes a key's whole text over what was
 * there; getAsString and getAsJSONArray read it back, giving null when there is no file, the read
 * fails or the text is not a JSON array.
 */
package com.zensatra.superplan.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text kept in files under the cache directory ("ACache"), one file per key, so plan pages can
 * show their last loaded data offline.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    /** The stored text, or null when the key has none. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop is needed because one read
            // may return fewer bytes. If the file is shorter than that, the loop ends early and
            // only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private File file(String key) {
        // The file is named by the key's hashCode, so two keys with the same hash share one file
        // and the later put replaces the other's text. A null key throws here.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
