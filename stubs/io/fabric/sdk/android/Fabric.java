package io.fabric.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Fabric, which no registry serves: it keeps this install's identifier in the app's
 * preferences and starts none of the kits it is given; nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric sInstance;
    private final String mAppInstallIdentifier;

    private Fabric(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("fabric", Context.MODE_PRIVATE);
        String identifier = preferences.getString("install_id", null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", identifier).apply();
        }
        mAppInstallIdentifier = identifier;
    }

    public static Fabric with(Context context, Object... kits) {
        sInstance = new Fabric(context.getApplicationContext());
        return sInstance;
    }

    public static Fabric getInstance() {
        return sInstance;
    }

    public String getAppInstallIdentifier() {
        return mAppInstallIdentifier;
    }
}
