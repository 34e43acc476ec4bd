// Stands in for the Amazon In-App Purchasing SDK's FulfillmentResult (the Amazon store is not rebuilt).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
