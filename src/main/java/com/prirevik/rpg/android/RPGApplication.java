package com.prirevik.rpg.android;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA before any activity. No report server is configured: reports are kept on the device.
 */
@ReportsCrashes(formKey = "")
public class RPGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
