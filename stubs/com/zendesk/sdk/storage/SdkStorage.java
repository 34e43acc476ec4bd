// Stands in for the Zendesk SDK's storage registry (com.zendesk.sdk.storage.SdkStorage); only its UserStorage type.
package com.zendesk.sdk.storage;

public interface SdkStorage {

    interface UserStorage {

        void clearUserData();

        String getCacheKey();
    }
}
