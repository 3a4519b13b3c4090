// Stand-in for Firebase messaging's topic subscriptions: keeps this installation's set of topics
// in the application's private preferences ("messaging", key "topics") and logs each change.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(currentApplication());
    }

    /**
     * Only kept in local preferences here; Firebase subscribes through its servers,
     * asynchronously.
     */
    public void subscribeToTopic(String topic) {
        change(topic, true);
    }

    public void unsubscribeFromTopic(String topic) {
        change(topic, false);
    }

    private void change(String topic, boolean subscribe) {
        synchronized (FirebaseMessaging.class) {
            Set<String> topics = new TreeSet<>(prefs.getStringSet("topics", new TreeSet<String>()));
            if (subscribe) topics.add(topic); else topics.remove(topic);
            prefs.edit().putStringSet("topics", topics).commit();
            Log.i(TAG, (subscribe ? "subscribed to " : "unsubscribed from ") + topic + ", topics: " + topics);
        }
    }

    // The library finds the application by itself; ActivityThread.currentApplication() is the
    // platform's (hidden) static accessor of the running process's Application.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
