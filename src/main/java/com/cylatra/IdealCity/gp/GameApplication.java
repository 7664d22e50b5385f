package com.cylatra.IdealCity.gp;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Initializes WorkManager once per process, for the push messages' work. The build merges no
 * library manifests, so the library's own initializer is not declared.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WorkManager.initialize(this, new Configuration.Builder().build());
    }
}
