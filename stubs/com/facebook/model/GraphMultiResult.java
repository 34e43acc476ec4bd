// Stands in for the Facebook Android SDK 3.x interface com.facebook.model.GraphMultiResult (called members only).
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
    GraphObjectList<GraphObject> getData();
}
