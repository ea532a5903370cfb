/*
 * Serves every read from one in-memory map and mirrors writes into two SharedPreferences files.
 * init opens the files and reloads the map: plain preference types are loaded as they are, and the
 * other file's Base64 strings are deserialized back into objects. put updates the map first, then
 * writes the file that matches the value's type. Every access to the static state goes through the
 * class lock.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide key-value store over SharedPreferences. Strings, numbers and booleans are kept as
 * preferences, other Serializable values (lists, records, doubles) as serialized Base64 in a second
 * file. Values are also held in memory, so a value that cannot be serialized lives for the run
 * only. Before init() has run nothing is persisted.
 */
public class CacheStore {
    private static CacheStore instance;
    /**
     * Reads come only from this map, so values put before init() are returned until init() clears
     * it.
     */
    private static final Map<String, Object> memory = new HashMap<>();
    private static SharedPreferences prefs;
    private static SharedPreferences objects;
    private final Context context;

    private CacheStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    /** Opens the preference files and loads what they hold. */
    public synchronized void init() {
        // Takes the same class lock as the static put and get, so they never see the map while it
        // is half reloaded.
        synchronized (CacheStore.class) {
            prefs = context.getSharedPreferences("cache_store", Context.MODE_PRIVATE);
            objects = context.getSharedPreferences("cache_store_objects", Context.MODE_PRIVATE);
            // Clearing drops anything put before init, leaving the files as the only source.
            memory.clear();
            memory.putAll(prefs.getAll());
            for (Map.Entry<String, ?> e : objects.getAll().entrySet()) {
                // Entries that fail to deserialize are skipped instead of stopping the load.
                Object value = decode((String) e.getValue());
                if (value != null) {
                    memory.put(e.getKey(), value);
                }
            }
        }
    }

    /** Stores value under key; null removes the key. */
    public static synchronized void put(String key, Object value) {
        if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
        // Before init() the value lives in memory only.
        if (prefs == null) {
            return;
        }
        // The key is removed from both files first. This way a value whose type changed leaves no
        // stale copy in the other file, and a null value only deletes.
        SharedPreferences.Editor editor = prefs.edit().remove(key);
        SharedPreferences.Editor objectEditor = objects.edit().remove(key);
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Serializable) {
            String encoded = encode((Serializable) value);
            if (encoded != null) {
                objectEditor.putString(key, encoded);
            }
        }
        editor.apply();
        objectEditor.apply();
    }

    /** The stored value, or def when there is none or it has another type than def. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, T def) {
        Object value = memory.get(key);
        // The check uses def's runtime class. For example, get("n", 0) on a stored Long returns 0,
        // because an Integer def does not match a Long. A null def skips the check.
        if (value == null || (def != null && !def.getClass().isInstance(value))) {
            return def;
        }
        return (T) value;
    }

    public static synchronized Object get(String key) {
        return memory.get(key);
    }

    public static Object getObject(String key) {
        return get(key);
    }

    public static String getString(String key, String def) {
        return get(key, def);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        // def is boxed to Boolean, so any stored value that is not a Boolean gives def back.
        return get(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    private static String encode(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the text on one line and matches the flags decode uses.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object decode(String encoded) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
