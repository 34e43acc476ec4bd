// Stands in for the Amazon In-App Purchasing SDK's RequestId (the Amazon store is not rebuilt): a unique id.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return this.id;
    }
}
