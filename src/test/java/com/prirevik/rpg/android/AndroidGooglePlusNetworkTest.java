/*
 * Tests the launcher's Google+ and games network object against a GameServerStub on a free port,
 * with Plus.answer priming the profile and friends replies. Sign-in is completed by answering the
 * activity the network starts with a result code, then running the main looper. Each listener
 * value is appended to one list in order. Messages the network sends to the game server are read
 * back with receive, and pumpUntil runs main-thread and libGDX work until a condition holds. After
 * each test the connection and server are closed and the port is reset.
 */
package com.prirevik.rpg.android;

import static com.prirevik.rpg.android.PurchaseTesting.pumpUntil;
import static com.prirevik.rpg.android.PurchaseTesting.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.android.social.AndroidGooglePlusNetwork;
import com.prirevik.rpg.network.messages.AuthType;
import com.prirevik.rpg.network.messages.BuildSource;
import com.prirevik.rpg.network.messages.ClearAuthType;
import com.prirevik.rpg.network.messages.UpdateThirdPartyQuestStatus;
import com.prirevik.rpg.server.GameServerStub;
import com.prirevik.rpg.social.ISocialNetwork.UserDataType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidGooglePlusNetworkTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private AndroidGooglePlusNetwork googlePlus;
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * Opened on port 0 so the system picks a free port, which is copied into
     * BuildOptions.SERVER_PORT before the launcher connects.
     */
    private GameServerStub server;

    @Before
    public void launch() throws Exception {
        server = new GameServerStub(0);
        BuildOptions.SERVER_PORT = server.getPort();
        // The profile lists two places lived, and of the three friends the second has no name and
        // the third has no id. The first friend's image URL points to a missing file, so its
        // download fails.
        Plus.answer(new JSONObject("{id: 'me', displayName: 'Ann Lee', gender: 'female', placesLived: [{value: 'Oslo'}, {value: 'Rome'}]}"),
                new JSONArray("[{id: 'f1', displayName: 'Bob', image: {url: 'file:/nonexistent/bob.png'}}, {id: 'f2'}, {displayName: 'No id'}]"));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        googlePlus = launcher.googlePlus;
    }

    @After
    public void stopServer() throws Exception {
        RPG.app.getNetworkProvider().close();
        // Reset so that a later test does not connect to this server's port after it closes.
        BuildOptions.SERVER_PORT = 0;
        server.close();
    }

    /** Answers Google's sign-in activity with resultCode and lets the posted results arrive. */
    private void answerSignIn(int resultCode) {
        // Answers whichever activity was started last, so each call needs a freshly started
        // sign-in activity; a null result intent is enough here.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() {
        googlePlus.signIn(heard::add);
        answerSignIn(Activity.RESULT_OK);
    }

    @Test
    public void signInReportsFailureOrSuccessAfterTheFriends() {
        googlePlus.signIn(heard::add);
        // A cancelled sign-in reports false and leaves the network signed out, and a normal
        // sign-in can still follow.
        answerSignIn(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(false), heard);
        signIn();
        assertEquals(Arrays.asList(false, true), heard);
        assertTrue(googlePlus.isSignedIn());
    }

    @Test
    public void achievementUnlocksAfterSignInOrAtOnceAndReportsTheQuest() throws Exception {
        // Before sign-in the unlock is held back rather than dropped, and it is applied once
        // sign-in completes.
        googlePlus.achievementUpdate(7, "ach-7");
        assertFalse(Games.Achievements.isUnlocked("ach-7"));
        signIn();
        assertTrue(Games.Achievements.isUnlocked("ach-7"));
        googlePlus.achievementUpdate(8, "ach-8");
        assertTrue(Games.Achievements.isUnlocked("ach-8"));
        // Each achievement also sends a quest status to the server, in the order the updates were
        // made: 7, then 8.
        UpdateThirdPartyQuestStatus quest = receive(server, UpdateThirdPartyQuestStatus.class);
        assertEquals(7, quest.questID);
        assertEquals(BuildSource.GOOGLE, quest.buildSource);
        assertEquals(8, receive(server, UpdateThirdPartyQuestStatus.class).questID);
    }

    @Test
    public void requestUserInfoFillsAllKeys() throws Exception {
        signIn();
        googlePlus.requestUserInfo(heard::add);
        // Index 1 because index 0 holds the sign-in result; this result is read without idling the
        // looper.
        Map<?, ?> info = (Map<?, ?>) heard.get(1);
        // There are twelve entries even though the reply lacks many fields, so every key is
        // present with a default, as MINAGE "0" shows.
        assertEquals(12, info.size());
        assertEquals("Ann Lee", info.get(UserDataType.DISPLAY_NAME));
        assertEquals("female", info.get(UserDataType.GENDER));
        // Of the two places lived, the first one becomes the hometown.
        assertEquals("Oslo", info.get(UserDataType.HOMETOWN));
        assertEquals("0", info.get(UserDataType.MINAGE));
        for (String gender : new String[] {"male", "other"}) {
            Plus.answer(new JSONObject().put("id", "me").put("gender", gender), null);
            googlePlus.requestUserInfo(heard::add);
            // Each gender value in the reply is passed through unchanged.
            assertEquals(gender, ((Map<?, ?>) heard.get(heard.size() - 1)).get(UserDataType.GENDER));
        }
        assertEquals("me", googlePlus.getCachedID());
    }

    @Test
    public void userInfoRequestClearedBeforeItsLookupRunsIsDropped() throws Exception {
        signIn();
        // Running the request on another thread makes the network post its result to the main
        // looper instead of delivering it at once.
        Thread request = new Thread(() -> googlePlus.requestUserInfo(heard::add));
        request.start();
        request.join();
        // Clearing listeners before the looper runs means the posted result finds no listener, so
        // only the sign-in result stays in the list.
        googlePlus.clearListeners();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), heard);
    }

    @Test
    public void friendsAndDisplayNames() {
        signIn();
        // The friend without an id is skipped, which leaves two.
        assertEquals(2, googlePlus.getFriendIDs().size());
        assertEquals("Bob", googlePlus.getFriendDisplayName("f1"));
        // A friend with no display name gives an empty string.
        assertEquals("", googlePlus.getFriendDisplayName("f2"));
    }

    @Test
    public void failedProfilePictureDownloadLogsTheFriendsImageUrl() throws Exception {
        signIn();
        googlePlus.getProfileDrawable("f1", (id, drawable) -> heard.add(drawable));
        // Waits up to 30 seconds for the background download to log its failure.
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("AndroidGooglePlus").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The logged exception names the friend's image URL, and the picture callback never runs:
        // the one value in the list is the sign-in result.
        assertTrue(ShadowLog.getLogsForTag("AndroidGooglePlus").get(0).throwable.getMessage().contains("/nonexistent/bob.png"));
        assertEquals(1, heard.size());
    }

    @Test
    public void profilePictureThatIsNoImageIsLogged() throws Exception {
        // A temp file holds plain text, and invalid image data is disallowed, so decoding it fails
        // instead of producing a bitmap.
        File text = File.createTempFile("bob", ".txt");
        Files.write(text.toPath(), "no image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Plus.answer(null, new JSONArray().put(new JSONObject().put("id", "f1").put("image", new JSONObject().put("url", text.toURI()))));
        signIn();
        googlePlus.getProfileDrawable("f1", (id, drawable) -> heard.add(drawable));
        // pumpUntil also runs the main looper and libGDX runnables, so work the download posts
        // back gets to run while the test waits.
        pumpUntil(() -> !ShadowLog.getLogsForTag("AndroidGooglePlus").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AndroidGooglePlus").get(0).throwable.getMessage().contains(text.getName()));
        assertEquals(1, heard.size());
    }

    @Test
    public void signOutOnTheAchievementsScreenGivesUp() throws Exception {
        signIn();
        googlePlus.showAchievements();
        IntentForResult achievements = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        // A result code of 10001 from the achievements screen signs the user out, both locally and
        // on the server.
        shadowOf(launcher).receiveResult(achievements.intent, 10001, null);
        assertFalse(googlePlus.isSignedIn());
        // The default is true, so the check passes only if the stored flag was written as false.
        assertFalse(launcher.getSharedPreferences("gPlus-session", Activity.MODE_PRIVATE).getBoolean("gp-signed-in", true));
        // The ClearAuthType is sent after the result is handled, so the test pumps until the
        // server has it.
        pumpUntil(() -> server.received.stream().anyMatch(m -> m instanceof ClearAuthType));
        ClearAuthType clear = receive(server, ClearAuthType.class);
        // The cleared auth belongs to the current game user and names Google+ as its type.
        assertEquals(RPG.app.getYourUser().getID(), clear.userID);
        assertEquals(AuthType.GOOGLE_PLUS, clear.authType);
    }

    @Test
    public void onStartConnectsOnlyAfterASignIn() {
        // A fresh launch starts no sign-in activity, because nothing was signed in before.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        signIn();
        // Restarting after a sign-in leaves the network signed out until the sign-in activity it
        // starts again is answered.
        controller.pause().stop().restart().resume();
        assertFalse(googlePlus.isSignedIn());
        answerSignIn(Activity.RESULT_OK);
        assertTrue(googlePlus.isSignedIn());
    }

    @Test
    public void signOutAlwaysReportsTrue() {
        // Signing out while never signed in still reports true.
        googlePlus.signOut(heard::add);
        signIn();
        googlePlus.signOut(heard::add);
        // Three trues: the first sign-out, the sign-in and the second sign-out.
        assertEquals(Arrays.asList(true, true, true), heard);
        assertFalse(googlePlus.isSignedIn());
    }

    @Test
    public void showHomePageFallsBackToTheBrowser() {
        googlePlus.showHomePage();
        // The started activity carries the page URL as its data.
        assertEquals("https://plus.google.com/123456789012345678901", shadowOf(launcher).getNextStartedActivity().getDataString());
    }
}
