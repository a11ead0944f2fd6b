// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here.
// The values come from two places, as in the library: the defaults the app gives (setDefaultsAsync
// with an XML resource in the <defaultsMap><entry><key/><value/></entry> format), and the
// config "fetched from the server". There is no Firebase server here: a fetch reads the config that
// the setting (system property) firebase.remoteconfig.source names, a file path or a file:/http(s):
// URL holding one JSON object whose members are the parameters (a string member is the value as it
// is; any other JSON value is taken as its JSON text). With no such setting the server has no
// parameters for the app, so the defaults apply. fetch keeps what it read; activate makes it the
// active config; getString answers the active value, else the default, else "". A fetch within the
// minimum fetch interval of the last successful one uses what that fetch read. Update listeners are
// kept but never called (the local source publishes no real-time updates).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    /** The setting naming the local "server" config (a file path or a URL). */
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.source";

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private final CopyOnWriteArrayList<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private long lastFetchTime = -1L;
    private long lastSuccessTime = -1L;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    /** The instance of the default FirebaseApp (one per app; a new app gets a new, empty one). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            parsed.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** Reads the configured source (see the top of this file) and keeps it for activate(). */
    public Task<Void> fetch() {
        long interval;
        synchronized (this) {
            interval = settings.getMinimumFetchIntervalInSeconds() * 1000L;
            if (fetched != null && lastSuccessTime >= 0 && System.currentTimeMillis() - lastSuccessTime < interval) {
                return Tasks.forResult(null);
            }
        }
        String source = System.getProperty(SOURCE_PROPERTY);
        try {
            Map<String, String> values = (source == null || source.trim().isEmpty())
                    ? new HashMap<String, String>() : read(source.trim());
            synchronized (this) {
                fetched = values;
                lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
                lastFetchTime = lastSuccessTime = System.currentTimeMillis();
            }
            Log.i(TAG, "Fetched " + values.size() + " parameter(s)" + (source == null ? "" : " from " + source));
            return Tasks.forResult(null);
        } catch (Exception e) {
            synchronized (this) {
                lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
                lastFetchTime = System.currentTimeMillis();
            }
            Log.w(TAG, "Fetch failed: " + source, e);
            return Tasks.forException(new FirebaseRemoteConfigException("Fetch failed: " + source, e));
        }
    }

    /** Makes the last fetched config the active one; true when that changed the active values. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        if (!fetch.isSuccessful()) {
            return Tasks.forException(fetch.getException());
        }
        return activate();
    }

    public ConfigUpdateListenerRegistration addOnConfigUpdateListener(final ConfigUpdateListener listener) {
        listeners.add(listener);
        return new ConfigUpdateListenerRegistration() {
            @Override
            public void remove() {
                listeners.remove(listener);
            }
        };
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchTime, lastFetchStatus, settings);
    }

    public synchronized String getString(String key) {
        String value = value(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    private String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    private static Map<String, String> read(String source) throws Exception {
        InputStream in = source.matches("(?i)^(https?|file):.*")
                ? new URL(source).openStream() : new FileInputStream(new File(source));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            values.put(key, value instanceof String ? (String) value : String.valueOf(value));
        }
        return values;
    }
}
