// Stands in for the Facebook Android SDK 3.x class com.facebook.widget.FriendPickerFragment (called members only):
// the picker listing the active session's friends (Graph path me/friends).
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

    /** Needed by the fragment manager when it recreates the fragment. */
    public FriendPickerFragment() {
    }

    /** The SDK reads picker settings from args; the stand-in has none. */
    public FriendPickerFragment(Bundle args) {
    }

    @Override
    Request getRequestForLoadData(Session session) {
        Request request = Request.newGraphPathRequest(session, "me/friends", null);
        Bundle parameters = request.getParameters();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        return request;
    }
}
