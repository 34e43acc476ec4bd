// Stands in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser (called members only).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    GraphPlace getLocation();
}
