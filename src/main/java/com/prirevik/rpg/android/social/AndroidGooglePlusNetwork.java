/*
 * Connects the game to Google Play Games and Google+ through a GamesHelper, and listens to that
 * helper for sign-in results. Callers queue SignInCallbacks through signIn or achievementUpdate.
 * On success, onSignInSucceeded stores a signed-in flag in shared preferences, fills in user info
 * if a request is pending, then loads connected people into the friends map before firing and
 * clearing the queued callbacks; onSignInFailed fires them with false instead. The friends map
 * supplies display names, IDs and profile pictures, which ProfileDownloader fetches on a worker
 * thread and turns into cached drawables on the libGDX thread. The stored flag decides in onStart
 * whether the helper connects automatically.
 */
package com.prirevik.rpg.android.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.a.a.a.GamesHelper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.game.ClientActionHelper;
import com.prirevik.rpg.network.messages.AuthType;
import com.prirevik.rpg.network.messages.BuildSource;
import com.prirevik.rpg.social.ISocialNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidGooglePlusNetwork implements GamesHelper.GameHelperListener, ISocialNetwork {
    
    /**
     * Shared-preferences file that holds the saved user ID and the signed-in flag; every read and
     * write in this class opens it in private mode.
     */
    private static final String GP_PREFS = "gPlus-session";
    private static final String GP_USER = "gpUser";
    /**
     * Boolean key set true on sign-in success and false on sign-out or on a sign-out from the
     * achievements screen; onStart reads it with a default of false.
     */
    private static final String GP_SIGNED_IN_KEY = "gp-signed-in";
        
    private Activity activity;
    private GamesHelper gamesHelper;
    /**
     * Callbacks waiting for the next sign-in outcome; each is called once and the list is then
     * cleared, whether sign-in succeeded or failed.
     */
    private List<ISocialNetwork.SignInCallback> signInCallbacks;
    /**
     * Only one pending user-info request is held: a newer request replaces an older one, and
     * userLookup clears it after delivery.
     */
    private ISocialNetwork.UserInfoCallback userInfoCallback;
    /**
     * Friends keyed by Google+ ID, rebuilt on each successful friends lookup; values are frozen
     * Person copies.
     */
    private Map<String, Person> friends;
    /**
     * Profile drawables by user ID; entries are added on the libGDX thread and never removed in
     * this class.
     */
    private Map<String, Drawable> cachedDrawables;
    
    /**
     * Request code passed to startActivityForResult for the achievements screen, so
     * onActivityResult can tell its result apart from those meant for the helper.
     */
    private static final int VIEW_ACHIEVEMENTS_REQUEST = 8234982;    
    
    public AndroidGooglePlusNetwork(Activity activity) {
        this.friends = new HashMap<String, Person>();
        this.signInCallbacks = new ArrayList<ISocialNetwork.SignInCallback>();
        this.cachedDrawables = new HashMap<String, Drawable>();
        
        this.activity = activity;
        // Requested client flags
        this.gamesHelper = new GamesHelper(activity, 3);
        // Registers this object so the helper reports sign-in outcomes to onSignInSucceeded and
        // onSignInFailed.
        this.gamesHelper.setListener(this);
    }
    
    /**
     * Unlocks the achievement through the connected API client, then reports the quest through
     * ClientActionHelper only when the game application object exists.
     */
    private void achievementUpdateHelper(final int questID, final String achievementID) {
        Games.Achievements.unlock(this.gamesHelper.getApiClient(), achievementID);
        if (RPG.app != null) {
            ClientActionHelper.updateThirdPartyQuestStatus(questID, BuildSource.GOOGLE);
        }
    }
    
    /**
     * Loads the people connected to the signed-in user asynchronously; the runnable runs after the
     * result arrives whether or not the load succeeded, so sign-in callbacks are not left waiting
     * on a failed load.
     */
    private void friendsLookup(final Runnable completeRunnable) {
        Plus.PeopleApi.loadConnected(this.gamesHelper.getApiClient()).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

            @Override
            public void onResult(People.LoadPeopleResult peopleData) {
                // Put into map and notify callbacks
                if (peopleData.getStatus().isSuccess()) {
                    // Clearing only on success keeps the previous friends when a load fails.
                    AndroidGooglePlusNetwork.this.friends.clear();
                    List<String> friendIDs = new ArrayList<String>();
                    PersonBuffer personBuffer = peopleData.getPersonBuffer();
                    try {
                        int count = personBuffer.getCount();
                        for (int i = 0; i < count; i++) {
                            Person friend = personBuffer.get(i);
                            // People without an ID are skipped because the map needs a key.
                            if (friend.hasId()) {                                
                                friendIDs.add(friend.getId());
                                // A frozen copy, as the buffer's entries are released when it closes.
                                AndroidGooglePlusNetwork.this.friends.put(friend.getId(), friend.freeze());
                            }
                        }
                    } finally {
                        // Closing in finally releases the buffer even if reading an entry throws.
                        personBuffer.close();
                    }
                }
                if (completeRunnable != null) {
                    completeRunnable.run();
                }
            }
        });
    }

    /**
     * Saves the user's ID so we know who they are normally
     */
    private void saveUserID(String userID) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).edit();
        editor.putString(GP_USER, userID);
        editor.apply();
    }
    
    /**
     * Reads the current person from the API client; if one exists with an ID, it saves the ID and
     * sends the pending callback a map of every UserDataType field, with missing text fields as
     * empty strings. Both callers check userInfoCallback first, because it is called here without
     * a null check.
     */
    private void userLookup() {
        Person user = Plus.PeopleApi.getCurrentPerson(this.gamesHelper.getApiClient());
        // Now fill in info
        if ( user != null && user.hasId()) {
            saveUserID(user.getId());
            // Zero marks an unknown bound: an age range with only a minimum of 18 yields MINAGE
            // "18" and MAXAGE "0".
            int minAge = 0;
            int maxAge = 0;
            if (user.hasAgeRange()) {
                if (user.getAgeRange().hasMin()) {
                    minAge = user.getAgeRange().getMin();
                }
                if (user.getAgeRange().hasMax()) {
                    maxAge = user.getAgeRange().getMax();
                }
            }
            String birthday = "";
            if (user.hasBirthday()) {
                birthday = user.getBirthday();
            }
            String location = "";
            if (user.hasCurrentLocation()) {
                location = user.getCurrentLocation();
            }
            String realName = "";
            if (user.hasDisplayName()) {
                realName = user.getDisplayName();
            }
            String gender = "";
            if (user.hasGender()) {
                // Any gender value other than male or female is reported as other.
                if (user.getGender() == Person.Gender.MALE) {
                    gender = "male";
                } else if (user.getGender() == Person.Gender.FEMALE) {
                    gender = "female";
                } else {
                    gender = "other";
                }
            }
            String locale = "";
            if (user.hasLanguage()) {
                locale = user.getLanguage();
            }
            String firstName = "";
            String lastName = "";
            if (user.hasName()) {
                if (user.getName().hasGivenName()) {
                    firstName = user.getName().getGivenName();
                }
                if (user.getName().hasFamilyName()) {
                    lastName = user.getName().getFamilyName();
                }
            }
            String nickname = "";
            if (user.hasNickname()) {
                nickname = user.getNickname();
            }
            String hometown = "";
            if (user.hasPlacesLived()) {
                List<Person.PlacesLived> places = user.getPlacesLived();
                // Only the first listed place is used as the hometown; an empty list leaves it
                // blank.
                if (!places.isEmpty() && places.get(0).hasValue()) {
                    hometown = places.get(0).getValue();
                }
            }
            // EnumMap keeps the keys in UserDataType declaration order.
            Map<UserDataType, String> userInfo = new EnumMap<UserDataType, String>(UserDataType.class);
            userInfo.put(UserDataType.ID, user.getId());
            userInfo.put(UserDataType.DISPLAY_NAME, realName);
            userInfo.put(UserDataType.HOMETOWN, hometown);
            userInfo.put(UserDataType.LOCATION, location);
            userInfo.put(UserDataType.LOCALE, locale);
            userInfo.put(UserDataType.LASTNAME, lastName);
            userInfo.put(UserDataType.GENDER, gender);
            userInfo.put(UserDataType.MINAGE, Integer.toString(minAge));
            userInfo.put(UserDataType.MAXAGE, Integer.toString(maxAge));
            userInfo.put(UserDataType.BIRTHDAY, birthday);
            userInfo.put(UserDataType.NICKNAME, nickname);
            userInfo.put(UserDataType.FIRSTNAME, firstName);
            this.userInfoCallback.onUserInfo(userInfo);
            // Clearing the callback means it gets one result; a later sign-in repeats the lookup
            // only if a new request is made.
            this.userInfoCallback = null;
        }
    }

    @Override
    public void achievementUpdate(final int questID, final String achievementID) {
        // When already signed in, the unlock happens now; otherwise it waits for the next sign-in
        // and is dropped if that sign-in fails.
        if (this.isSignedIn()) {
            achievementUpdateHelper(questID, achievementID);
        } else {
                    // This only queues the unlock; nothing here starts a sign-in, so the unlock
                    // waits until one is started through signIn or the helper.
                    this.signInCallbacks.add(new ISocialNetwork.SignInCallback() {
                        @Override
                        public void onSignIn(boolean successful) {
                            if (successful) {
                                achievementUpdateHelper(questID, achievementID);
                            }
                        }
                    });
        }
    }

    @Override
    public void clearListeners() {
        // Pending callbacks are dropped, so a sign-in or user lookup already in progress reports
        // to nobody.
        this.signInCallbacks.clear();
        this.userInfoCallback = null;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.GOOGLE_PLUS;
    }
    
    /**
     * Gets the cached user ID or nothing if not found
     */
    public String getCachedID() {
        // Returns null when userLookup has never saved an ID.
        return this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).getString(GP_USER, null);
    }

    /**
     * Returns an empty string for unknown IDs and for friends without a display name.
     */
    public String getFriendDisplayName(String friendID) {
        Person friend = this.friends.get(friendID);
        if ((friend != null) && friend.hasDisplayName()) {
            return friend.getDisplayName();
        }
        return "";
    }

    /**
     * Returns a new list, so callers can change it without touching the friends map; the order
     * follows the HashMap and is not fixed.
     */
    public List<String> getFriendIDs() {
        List<String> friendIDs = new ArrayList<String>();
        for (String friendID : this.friends.keySet()) {
            friendIDs.add(friendID);
        }
        return friendIDs;
    }
    
    /**
     * A cached drawable is returned at once on the caller's thread; otherwise a new thread
     * downloads the image and the callback fires later on the libGDX thread. If the user is not a
     * known friend or has no image URL, the callback is never called.
     */
    public void getProfileDrawable(String userID, ProfileDrawableCallback callback) {
        if (callback == null) {
            return;
        }
        // If we cached it, just return it
        if (this.cachedDrawables.containsKey(userID)) {
            callback.onProfileDrawable(userID, this.cachedDrawables.get(userID));
            return;
        }
        // Find their profile image
        Person friend = this.friends.get(userID);
        if ((friend != null) && friend.hasImage() && friend.getImage().hasUrl()) {
            // Download it in a background task
            new Thread(new ProfileDownloader(userID, friend.getImage().getUrl(), callback)).start();
        }
    }

    public void init() {
        // Don't need to do anything
    }
    
    public void inviteFriends(String message) {
    }

    public boolean isSignedIn() {
        return this.gamesHelper.isSignedIn();
    }
    
    /**
     * Only the achievements request code is handled here; every other request code goes to the
     * helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In case they give up
        if (requestCode == VIEW_ACHIEVEMENTS_REQUEST) {
            // Signed out from the achievements screen
            if (resultCode == 10001) {
                // Gives up on the helper connection and clears the stored flag so onStart will not
                // reconnect. It then removes the Google+ auth type for the current user on the
                // libGDX thread through postRunnable.
                this.gamesHelper.giveUp();
                SharedPreferences.Editor editor = this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).edit();
                editor.putBoolean(GP_SIGNED_IN_KEY, false);
                editor.apply();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        RPG.app.clearAuthType(RPG.app.getYourUser().getID(), AuthType.GOOGLE_PLUS);
                    }
                });
            }
        } else {
            this.gamesHelper.onActivityResult(requestCode, resultCode);
        }
    }
    
    @Override
    public void onSignInFailed() {
        // Every queued callback receives false, and the queue is then emptied so none of them
        // fires again on a later sign-in.
        for (ISocialNetwork.SignInCallback callback : this.signInCallbacks) {
            callback.onSignIn(false);
        }
        this.signInCallbacks.clear();
    }

    @Override
    public void onSignInSucceeded() {
        // Save the fact that we got online
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(GP_SIGNED_IN_KEY, true);
        editor.apply();
        // If they wanted user info, then get it
        if (this.userInfoCallback != null) {
            // User info is read synchronously before friends are loaded, so its callback fires
            // before any sign-in callback.
            userLookup();
        }
        // Always want to lookup friends in case they wanted it in their sign in callback
        friendsLookup(new Runnable() {
            // Sign-in callbacks run only after the friends map is filled, so they can call
            // getFriendIDs right away.
            public void run() {
                for (ISocialNetwork.SignInCallback callback : AndroidGooglePlusNetwork.this.signInCallbacks) {
                    callback.onSignIn(true);
                }
                AndroidGooglePlusNetwork.this.signInCallbacks.clear();
            }
        });
    }
    
    public void onStart() {
        // If we weren't signed in before, then make sure we don't awake them now
        if (!this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).getBoolean(GP_SIGNED_IN_KEY, false)) {
            // Disables automatic connection when no earlier sign-in was recorded; because the flag
            // defaults to false, a fresh install does not connect on start.
            this.gamesHelper.setConnectOnStart(false);
        }
        this.gamesHelper.onStart(this.activity);
    }
    
    public void onStop() {
        this.gamesHelper.onStop();
    }
    
    /**
     * Downloads one profile image off the main thread and hands the decoded bitmap to the libGDX
     * thread, where it becomes a texture.
     */
    class ProfileDownloader implements Runnable {

        private String id;
        private String url;
        private ProfileDrawableCallback callback;
        
        public ProfileDownloader(String userID, String imageURL, ProfileDrawableCallback callback) {                
            this.id = userID;
            this.url = imageURL;
            this.callback = callback;
        }
        
        @Override
        public void run() {
            try {
                URL bitmapURL = new URL(this.url);
                final Bitmap bitmap;
                // try-with-resources closes the stream even if decoding throws.
                try (InputStream in = (InputStream) bitmapURL.getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // decodeStream returns null for data it cannot decode; throwing here logs that
                // case like a network failure and skips the callback.
                if (bitmap == null) {
                    throw new IOException("not an image: " + this.url);
                }
                
                // Texture creation and GL calls must run on the thread that owns the GL context,
                // so the upload is posted there.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // Creates an empty RGBA8888 texture of the bitmap's size, then fills its
                        // level-0 image straight from the bitmap with GLUtils, with no Pixmap
                        // copy.
                        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);                            
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        // The bitmap is recycled only after the upload, once its pixels are no
                        // longer needed.
                        bitmap.recycle();
                        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
                        // The drawable is cached before the callback, so later requests for this
                        // ID return at once.
                        AndroidGooglePlusNetwork.this.cachedDrawables.put(ProfileDownloader.this.id, drawable);
                        ProfileDownloader.this.callback.onProfileDrawable(ProfileDownloader.this.id, drawable);
                    }
                });
            } catch (MalformedURLException e) {
                Gdx.app.error("AndroidGooglePlus", "exception while getting picture", e);
            } catch (IOException e) {
                Gdx.app.error("AndroidGooglePlus", "exception while getting picture", e);
            }
        }
    }

    @Override
    public void requestUserInfo(UserInfoCallback callback) {
        // The callback is stored before posting, so a sign-in that completes first still delivers
        // it through onSignInSucceeded. On the UI thread the lookup runs at once only if the user
        // is signed in and the callback is still pending.
        this.userInfoCallback = callback;
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (AndroidGooglePlusNetwork.this.isSignedIn() && AndroidGooglePlusNetwork.this.userInfoCallback != null) {
                    userLookup();
                }
            }
        });
    }

    public void showAchievements() {
        // Uses the fixed request code so that this screen's result, including a sign-out there,
        // reaches onActivityResult.
        this.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.gamesHelper.getApiClient()), VIEW_ACHIEVEMENTS_REQUEST);
    }

    public void showFriends() {
        // Always throws for this network.
        throw new UnsupportedOperationException("google plus doesn't support showing friends");
    }
    
    /**
     * Tries the Google+ app's gateway activity first, then a browser view of the same page. The
     * final browser intent runs only when the app is not installed or both earlier attempts fail.
     */
    public void showHomePage() {
        try {
            // Try and Launch G+ application.
            this.activity.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
            intent.putExtra("customAppUri", "123456789012345678901");
            try {
                this.activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // If it didn't work - revert back to opening in browser.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/123456789012345678901"));
                    this.activity.startActivity(browserIntent);
                    return;
                } catch (Exception e2) {
                    // retried below
                }
            }
        } catch (Exception e) {
            // G+ application not available
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/123456789012345678901"));
        this.activity.startActivity(browserIntent);
    }

    /**
     * Queues the callback before starting the helper's user-initiated sign-in, so
     * onSignInSucceeded or onSignInFailed delivers the result to it.
     */
    public void signIn(ISocialNetwork.SignInCallback callback) {
        this.signInCallbacks.add(callback);
        this.gamesHelper.beginUserInitiatedSignIn();
    }

    public void signOut(SignOutCallback callback) {
        // Reports success right away without waiting on the helper; clearing the flag keeps
        // onStart from reconnecting.
        this.gamesHelper.signOut();
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(GP_PREFS, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(GP_SIGNED_IN_KEY, false);
        editor.apply();
        if (callback != null) {
            callback.onSignOut(true);
        }
    }
}
