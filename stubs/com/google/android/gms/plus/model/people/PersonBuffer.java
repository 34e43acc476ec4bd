// Stands in for Google Play services' com.google.android.gms.plus.model.people.PersonBuffer (called members only).
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = new ArrayList<Person>(people);
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int position) {
        return people.get(position);
    }

    /** Releases the buffer; the people taken from it are then empty unless frozen. */
    public void close() {
        people.clear();
    }
}
