// Stands in for Google Play services' interface com.google.android.gms.plus.People (called members only).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {

    interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }

    PendingResult<LoadPeopleResult> loadConnected(GoogleApiClient apiClient);

    Person getCurrentPerson(GoogleApiClient apiClient);
}
