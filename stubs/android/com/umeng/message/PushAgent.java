package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent (no registry serves the SDK and push can't be had here):
 * it keeps in its own preferences file whether push is on, gives a registration id when push is
 * turned on and reports it to the callback, and records the aliases set.
 */
public class PushAgent {

    static final String PREFS = "umeng_push_standin";

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Its state lives in the preferences file, so each call may hand out a new agent. */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public boolean isRegistered() {
        return !prefs.getString("registration_id", "").isEmpty();
    }

    public void enable() {
        enable(null);
    }

    public void enable(final IUmengRegisterCallback callback) {
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putBoolean("enabled", true).putString("registration_id", id).commit();
        if (callback != null) {
            final String registrationId = id;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registrationId);
                }
            });
        }
    }

    public void disable() {
        prefs.edit().putBoolean("enabled", false).commit();
    }

    public void onAppStart() {
    }

    public boolean addAlias(String alias, String type) throws Exception {
        Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
        aliases.add(type + ":" + alias);
        return prefs.edit().putStringSet("aliases", aliases).commit();
    }
}
