// Stands in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError (called members only).
package com.facebook;

public final class FacebookRequestError {

    public enum Category {
        /**
         * Four categories only; the SDK's enum also has PERMISSION, SERVER and THROTTLING.
         */
        AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, OTHER, CLIENT
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{category: " + category + ", errorMessage: " + errorMessage + "}";
    }
}
