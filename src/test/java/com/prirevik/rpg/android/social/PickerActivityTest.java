/*
 * Starts PickerActivity with a data URI and checks what it shows and how it finishes, with an open
 * session and a primed reply to the friends request. The friend picker URI shows a
 * FriendPickerFragment whose done control finishes with OK. A load failure shows an error dialog
 * that does not close the activity, and any other URI finishes cancelled.
 */
package com.prirevik.rpg.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.FriendPickerFragment;
import com.prirevik.rpg.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Before
    public void signedInWithTwoFriends() throws Exception {
        // An open session with a token, so the picker can request friends without logging in.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", null, null, null, null), null);
        Request.answer("me/friends", new JSONObject("{data: [{id: '1', name: 'Ann'}, {id: '2', name: 'Bob'}]}"));
    }

    private static PickerActivity start(Uri uri) {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent().setData(uri)).setup().get();
        // Lets the friends request's reply, or its error, arrive before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The picker's own view: support-v4 wraps a fragment's view in a frame. */
    private static ViewGroup picker(PickerActivity activity) {
        // The fragment's view is the wrapping frame, and its first child is the picker's own
        // layout.
        return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.picker_fragment).getView()).getChildAt(0);
    }

    @Test
    public void friendPickerUriShowsTheFriendPicker() {
        PickerActivity activity = start(PickerActivity.FRIEND_PICKER);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.picker_fragment) instanceof FriendPickerFragment);
    }

    @Test
    public void doneFinishesWithResultOk() {
        PickerActivity activity = start(PickerActivity.FRIEND_PICKER);
        // The first child of the picker's layout is clicked as its done control, and the activity
        // then finishes with OK.
        picker(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void loadErrorShowsTheErrorDialog() {
        Request.fail("me/friends", FacebookRequestError.Category.OTHER);
        PickerActivity activity = start(PickerActivity.FRIEND_PICKER);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Facebook error", shadowOf(dialog).getTitle());
        assertEquals("Graph error for me/friends", shadowOf(dialog).getMessage());
        // Dismissing the error leaves the activity open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherUriFinishesCancelled() {
        // Only the friend picker URI is handled, so this one finishes at once with
        // RESULT_CANCELED.
        PickerActivity activity = start(Uri.parse("picker://place"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
