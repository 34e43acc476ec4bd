/*
 * Builds the SDK's request storage as a SharedPreferencesRequestStorage over the given context, a
 * new one per call.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

/**
 * Creates the SDK's storages.
 */
public class StorageInjector {

    public static RequestStorage injectRequestStorage(final Context context) {
        return new SharedPreferencesRequestStorage(context);
    }
}
