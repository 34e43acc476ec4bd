// Stands in for the Facebook Android SDK 3.x interface com.facebook.model.GraphLocation (used as a cast target only).
package com.facebook.model;

public interface GraphLocation extends GraphObject {
}
