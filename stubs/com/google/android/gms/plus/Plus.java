// Stands in for Google Play services' com.google.android.gms.plus.Plus (called members only). Google's people
// service cannot be reached here: PeopleApi answers a connected client with what a test's own call gave (answer:
// the current person and the connected people, as Google+ people resources in JSON: id, displayName, name
// {givenName, familyName}, nickname, birthday, gender "male"/"female"/"other", currentLocation, language, ageRange
// {min, max}, placesLived [{value}], image {url}); without an answer there is no person and loading people fails.
// The people of a closed buffer read as empty unless frozen.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Plus {
    private static JSONObject currentPerson;
    private static JSONArray connectedPeople;

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadConnected(GoogleApiClient apiClient) {
            apiClient.checkConnected();
            final List<JsonPerson> people = new ArrayList<JsonPerson>();
            // The people are copied out when loadConnected is called, so a later answer does not
            // change this result; only a null connected array, not an empty one, gives a non-zero
            // status.
            for (int i = 0; connectedPeople != null && i < connectedPeople.length(); i++) {
                people.add(new JsonPerson(connectedPeople.optJSONObject(i)));
            }
            final Status status = new Status(connectedPeople == null ? 8 : 0);
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public PersonBuffer getPersonBuffer() {
                    // Each getPersonBuffer call builds a new buffer over the same JsonPerson
                    // objects, so closing any one of them empties the people read through all of
                    // them.
                    return new PersonBuffer(new ArrayList<Person>(people)) {
                        @Override
                        public void close() {
                            super.close();
                            // Closing swaps each person's JSON for an empty object, so their has
                            // methods then give false and their string getters an empty string; a
                            // frozen copy keeps the old object.
                            for (JsonPerson person : people) {
                                person.json = new JSONObject();
                            }
                        }
                    };
                }
            });
        }

        @Override
        public Person getCurrentPerson(GoogleApiClient apiClient) {
            apiClient.checkConnected();
            // Unlike loaded people, the current person is read from the latest answer at each
            // call.
            return currentPerson == null ? null : new JsonPerson(currentPerson);
        }
    };

    private Plus() {
    }

    /** Stand-in control (a test's call): the signed-in person and the people they are connected to. */
    public static void answer(JSONObject person, JSONArray connected) {
        currentPerson = person;
        connectedPeople = connected;
    }

    /** A person (or one of its parts) read from its JSON resource. */
    private static final class JsonPerson implements Person, Person.AgeRange, Person.Name, Person.PlacesLived, Person.Image {
        private JSONObject json;

        JsonPerson(JSONObject json) {
            this.json = json;
        }

        private JsonPerson part(String key) {
            return new JsonPerson(json.optJSONObject(key));
        }

        @Override
        public Person freeze() {
            return new JsonPerson(json);
        }

        @Override
        public boolean hasId() {
            return json.has("id");
        }

        @Override
        public String getId() {
            return json.optString("id");
        }

        @Override
        public boolean hasAgeRange() {
            return json.has("ageRange");
        }

        @Override
        public AgeRange getAgeRange() {
            return part("ageRange");
        }

        @Override
        public boolean hasMin() {
            return json.has("min");
        }

        @Override
        public int getMin() {
            return json.optInt("min");
        }

        @Override
        public boolean hasMax() {
            return json.has("max");
        }

        @Override
        public int getMax() {
            return json.optInt("max");
        }

        @Override
        public boolean hasBirthday() {
            return json.has("birthday");
        }

        @Override
        public String getBirthday() {
            return json.optString("birthday");
        }

        @Override
        public boolean hasCurrentLocation() {
            return json.has("currentLocation");
        }

        @Override
        public String getCurrentLocation() {
            return json.optString("currentLocation");
        }

        @Override
        public boolean hasDisplayName() {
            return json.has("displayName");
        }

        @Override
        public String getDisplayName() {
            return json.optString("displayName");
        }

        @Override
        public boolean hasGender() {
            return json.has("gender");
        }

        @Override
        public int getGender() {
            String gender = json.optString("gender");
            // Any other gender string, or none, reads as OTHER.
            return "male".equals(gender) ? Gender.MALE : "female".equals(gender) ? Gender.FEMALE : Gender.OTHER;
        }

        @Override
        public boolean hasLanguage() {
            return json.has("language");
        }

        @Override
        public String getLanguage() {
            return json.optString("language");
        }

        @Override
        public boolean hasName() {
            return json.has("name");
        }

        @Override
        public Name getName() {
            return part("name");
        }

        @Override
        public boolean hasGivenName() {
            return json.has("givenName");
        }

        @Override
        public String getGivenName() {
            return json.optString("givenName");
        }

        @Override
        public boolean hasFamilyName() {
            return json.has("familyName");
        }

        @Override
        public String getFamilyName() {
            return json.optString("familyName");
        }

        @Override
        public boolean hasNickname() {
            return json.has("nickname");
        }

        @Override
        public String getNickname() {
            return json.optString("nickname");
        }

        @Override
        public boolean hasPlacesLived() {
            return json.has("placesLived");
        }

        @Override
        public List<PlacesLived> getPlacesLived() {
            List<PlacesLived> places = new ArrayList<PlacesLived>();
            JSONArray array = json.optJSONArray("placesLived");
            for (int i = 0; array != null && i < array.length(); i++) {
                places.add(new JsonPerson(array.optJSONObject(i)));
            }
            return places;
        }

        @Override
        public boolean hasValue() {
            return json.has("value");
        }

        @Override
        public String getValue() {
            return json.optString("value");
        }

        @Override
        public boolean hasImage() {
            return json.has("image");
        }

        @Override
        public Image getImage() {
            return part("image");
        }

        @Override
        public boolean hasUrl() {
            return json.has("url");
        }

        @Override
        public String getUrl() {
            return json.optString("url");
        }
    }
}
