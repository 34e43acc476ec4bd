// Stands in for the Facebook Android SDK 3.x interface com.facebook.model.GraphPlace (called members only).
package com.facebook.model;

public interface GraphPlace extends GraphObject {
    String getName();
}
