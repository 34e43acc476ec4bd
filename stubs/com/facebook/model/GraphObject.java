// Stands in for the Facebook Android SDK 3.x interface com.facebook.model.GraphObject (called members only). Where
// the SDK makes a proxy per interface, the stand-in's Factory gives one JSON-backed object that is every graph type
// the callers use (user, place, location, multi-result).
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GraphObject {

    Object getProperty(String propertyName);

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return new JsonGraphObject(json);
        }

        private static final class JsonGraphObject implements GraphUser, GraphPlace, GraphLocation, GraphMultiResult {
            private final JSONObject json;

            JsonGraphObject(JSONObject json) {
                this.json = json;
            }

            @Override
            public Object getProperty(String propertyName) {
                return json.opt(propertyName);
            }

            @Override
            public <T extends GraphObject> T cast(Class<T> graphObjectClass) {
                // Class.cast throws ClassCastException for any graph interface this class does not
                // implement, whereas the SDK builds a proxy of any such interface over the same
                // data.
                return graphObjectClass.cast(this);
            }

            @Override
            public String getId() {
                return json.optString("id", null);
            }

            @Override
            public String getName() {
                return json.optString("name", null);
            }

            @Override
            public String getFirstName() {
                return json.optString("first_name", null);
            }

            @Override
            public String getLastName() {
                return json.optString("last_name", null);
            }

            @Override
            public GraphPlace getLocation() {
                JSONObject location = json.optJSONObject("location");
                return location == null ? null : new JsonGraphObject(location);
            }

            @Override
            public GraphObjectList<GraphObject> getData() {
                GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    list.add(new JsonGraphObject(data.optJSONObject(i)));
                }
                return list;
            }
        }
    }
}
