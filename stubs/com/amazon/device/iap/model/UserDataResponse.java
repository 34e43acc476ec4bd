// Stands in for the Amazon In-App Purchasing SDK's UserDataResponse (the Amazon store is not rebuilt).
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
