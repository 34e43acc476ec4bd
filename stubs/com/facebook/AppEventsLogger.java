// Stands in for the Facebook Android SDK 3.x class com.facebook.AppEventsLogger: only handed out, no member is called.
package com.facebook;

public class AppEventsLogger {
    AppEventsLogger() {
    }
}
