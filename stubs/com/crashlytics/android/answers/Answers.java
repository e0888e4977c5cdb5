package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for Fabric's Answers, which no registry serves: each custom event is written to
 * android.util.Log instead of being sent.
 */
public class Answers {

    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public Fabric getFabric() {
        return Fabric.getInstance();
    }
}
