// Stands in for the Facebook Android SDK 3.x list type com.facebook.model.GraphObjectList (called members only).
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T> {

    public final <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
        GraphObjectList<U> list = new GraphObjectList<U>();
        for (T item : this) {
            list.add(((GraphObject) item).cast(graphObjectClass));
        }
        return list;
    }
}
