// Stands in for Google Play services' interface com.google.android.gms.plus.model.people.Person (called members
// only).
package com.google.android.gms.plus.model.people;

import java.util.List;

public interface Person {

    interface AgeRange {
        boolean hasMin();

        int getMin();

        boolean hasMax();

        int getMax();
    }

    interface Gender {
        int MALE = 0;
        int FEMALE = 1;
        int OTHER = 2;
    }

    interface Name {
        boolean hasGivenName();

        String getGivenName();

        boolean hasFamilyName();

        String getFamilyName();
    }

    interface PlacesLived {
        boolean hasValue();

        String getValue();
    }

    interface Image {
        boolean hasUrl();

        String getUrl();
    }

    /** A copy that stays usable after the buffer it came from is closed. */
    Person freeze();

    boolean hasId();

    String getId();

    boolean hasAgeRange();

    AgeRange getAgeRange();

    boolean hasBirthday();

    String getBirthday();

    boolean hasCurrentLocation();

    String getCurrentLocation();

    boolean hasDisplayName();

    String getDisplayName();

    boolean hasGender();

    int getGender();

    boolean hasLanguage();

    String getLanguage();

    boolean hasName();

    Name getName();

    boolean hasNickname();

    String getNickname();

    boolean hasPlacesLived();

    List<PlacesLived> getPlacesLived();

    boolean hasImage();

    Image getImage();
}
