/*
 * Drives the launcher's Facebook network object inside a Robolectric activity. Each test primes
 * graph replies with Request.answer or Request.fail, calls the network, then runs the main looper
 * so that posted callbacks land. Every listener value goes into one list in arrival order, so the
 * assertions check both the values and their order. Sign-in goes through the login activity,
 * answered with a token that is kept in a preferences file and reused by a later launch. The
 * network provider is closed after each test, so the next launcher starts its own connection.
 */
package com.prirevik.rpg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.android.social.AndroidFacebookNetwork;
import com.prirevik.rpg.android.social.PickerActivity;
import com.prirevik.rpg.social.ISocialNetwork.UserDataType;
import com.prirevik.rpg.ui.resources.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidFacebookNetworkTest {
    /**
     * Kept so a test can take the activity through pause, stop and destroy, as the
     * session-reopening test does.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private AndroidFacebookNetwork facebook;
    /**
     * Holds every value any listener receives, in arrival order; index 0 is normally the sign-in
     * result, so later results start at index 1.
     */
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void launch() throws Exception {
        // Clears any session an earlier test left open, so each launch starts signed out.
        Session.setActiveSession(null);
        // Of the three friends only the first is marked installed, and the friends test relies on
        // the second (no flag) and the third (false) being left out.
        Request.answer("me/friends", new JSONObject("{data: [{id: '1', name: 'Ann', installed: true}, {id: '2', name: 'Bob'}, {id: '3', name: 'Cy', installed: false}]}"));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        facebook = launcher.facebook;
    }

    @After
    public void closeConnection() {
        // Closed here, and again before the relaunch in the session test, so a new launcher does
        // not reuse a live connection.
        RPG.app.getNetworkProvider().close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // This file and its "fbAccessToken" key are what the tests read to check that the token
        // was stored or wiped.
        return launcher.getSharedPreferences("facebook-session", Activity.MODE_PRIVATE);
    }

    /** Signs in through Facebook's login activity, which a test answers with a token. */
    private void signIn() {
        facebook.signIn(heard::add);
        Intent login = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        // The token "T1" in this result is what the sign-in test later finds in the stored
        // preferences.
        shadowOf(launcher).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "T1"));
        // The sign-in result reaches the listener only through posted work, so without this idle
        // the list would still be empty.
        idle();
    }

    @Test
    public void signInLogsInAndReportsAfterTheFriends() {
        signIn();
        assertEquals(Arrays.asList(true), heard);
        assertTrue(facebook.isSignedIn());
        assertEquals("T1", prefs().getString("fbAccessToken", null));
    }

    @Test
    public void initReopensTheStoredSessionWithoutLogin() {
        signIn();
        // After destroy the active session is closed, so the later isSignedIn can only be true
        // through the stored token.
        controller.pause().stop().destroy();
        assertFalse(Session.getActiveSession().isOpened());
        RPG.app.getNetworkProvider().close();
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        idle();
        // No login activity was started, which shows the second launch reopened the session from
        // preferences alone.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.facebook.isSignedIn());
    }

    @Test
    public void requestUserInfoGivesTheUsersMap() throws Exception {
        signIn();
        // The fractional timezone and an age range with only a minimum drive the derived fields
        // checked below.
        Request.answer("me", new JSONObject("{id: '42', first_name: 'Ann', last_name: 'Lee', gender: 'female', locale: 'nb_NO', timezone: -3.5,"
                + " age_range: {min: 21}, hometown: {id: '9', name: 'Oslo'}, location: {id: '8', name: 'Bergen'}}"));
        facebook.requestUserInfo(heard::add);
        idle();
        // A reply with only an id shows the defaults for missing fields and replaces the cached
        // ID.
        Request.answer("me", new JSONObject("{id: '43'}"));
        facebook.requestUserInfo(heard::add);
        idle();
        // Index 1 because index 0 holds the sign-in result.
        Map<?, ?> info = (Map<?, ?>) heard.get(1);
        // The timezone -3.5 comes back as "-3", so the fraction is dropped toward zero; the
        // missing age maximum becomes "0".
        assertEquals("-3", info.get(UserDataType.TIMEZONE));
        assertEquals("21", info.get(UserDataType.MINAGE));
        assertEquals("0", info.get(UserDataType.MAXAGE));
        assertEquals("Oslo", info.get(UserDataType.HOMETOWN));
        assertEquals("Bergen", info.get(UserDataType.LOCATION));
        assertEquals("Lee", info.get(UserDataType.LASTNAME));
        // With no timezone in the reply, the map holds "100".
        assertEquals("100", ((Map<?, ?>) heard.get(2)).get(UserDataType.TIMEZONE));
        assertEquals("43", facebook.getCachedID());
    }

    @Test
    public void authenticationErrorWipesTheStoredToken() {
        signIn();
        // An authentication failure on "me" never reaches the listener, which is why the list
        // holds only the sign-in result.
        Request.fail("me", FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION);
        facebook.requestUserInfo(heard::add);
        idle();
        assertEquals(1, heard.size());
        assertFalse(facebook.isSignedIn());
        assertNull(prefs().getString("fbAccessToken", null));
    }

    @Test
    public void friendsAreThoseWithTheGameInstalled() {
        signIn();
        // Only friend "1" has installed set to true, so the list holds just that ID.
        assertEquals(Arrays.asList("1"), facebook.getFriendIDs());
        assertEquals("Ann", facebook.getFriendDisplayName("1"));
        // A friend outside that list gets an empty name rather than null.
        assertEquals("", facebook.getFriendDisplayName("2"));
    }

    @Test
    public void profilePictureDownloadFailureIsLogged() throws Exception {
        // A closed proxy makes the download fail whether or not this machine reaches the network.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            facebook.getProfileDrawable("42", (id, drawable) -> heard.add(drawable));
            // Polls for up to 30 seconds (300 waits of 100 ms), because the download runs off the
            // main thread and only logs when it fails.
            for (int i = 0; i < 300 && ShadowLog.getLogsForTag("AndroidFacebook").isEmpty(); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("exception while getting picture", ShadowLog.getLogsForTag("AndroidFacebook").get(0).msg);
        // The callback never fires on failure, so no drawable is recorded.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void inviteFriendsShowsTheRequestDialog() {
        signIn();
        facebook.inviteFriends("ref-7");
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The web dialog's content view holds the WebView as its first child, and its last loaded
        // URL carries the request parameters.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/dialog/apprequests", url.getPath());
        assertEquals(Strings.INVITE_FACEBOOK_MESSAGE.toString(), url.getQueryParameter("message"));
        // The argument to inviteFriends arrives as the request's data parameter.
        assertEquals("ref-7", url.getQueryParameter("data"));
    }

    @Test
    public void showFriendsOpensThePicker() {
        signIn();
        facebook.showFriends();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // The intent's data URI tells the picker which list to show.
        assertEquals(PickerActivity.FRIEND_PICKER, picker.getData());
    }

    @Test
    public void showHomePageOpensThePageUrlWithoutTheApp() {
        // Called without signing in, so the page opens even with no session.
        facebook.showHomePage();
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/123456789012345", page.getDataString());
    }

    @Test
    public void signOutClearsFriendsAndReportsTheClosedSession() {
        signIn();
        facebook.signOut(heard::add);
        // Friends are cleared at once, before any posted work runs.
        assertTrue(facebook.getFriendIDs().isEmpty());
        idle();
        // The first true comes from sign-in and the second from sign-out, once the closed session
        // is reported.
        assertEquals(Arrays.asList(true, true), heard);
        assertNull(prefs().getString("fbAccessToken", null));
    }
}
