/*
 * Connects the game's social-network interface to the Facebook Android SDK. It opens a Facebook
 * session and stores the session's token, expiry and user ID in private shared preferences. On
 * later launches it reopens the session from those stored values. Every session state change goes
 * through one status callback: when the session opens, it saves the token, runs the profile lookup
 * if user info is pending, loads the friends list, and only then reports sign-in. Profile pictures
 * are downloaded on a worker thread, turned into textures on the libGDX render thread, and cached
 * by user ID. The hosting activity must forward its lifecycle and activity-result calls so the SDK
 * helper can track the session.
 */
package com.prirevik.rpg.android.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.Gdx;
import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError.Category;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.prirevik.rpg.game.data.misc.SupportLinks;
import com.prirevik.rpg.game.data.misc.SupportLinks.SupportLink;
import com.prirevik.rpg.network.messages.AuthType;
import com.prirevik.rpg.social.ISocialNetwork;
import com.prirevik.rpg.ui.resources.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebookNetwork implements ISocialNetwork {
    
    /**
     * Name of the private preferences file; the three keys below are all stored in it.
     */
    private static final String FB_PREFS = "facebook-session";
    private static final String FB_TOKEN_KEY = "fbAccessToken";
    private static final String FB_TOKEN_EXPIRE = "fbTokenExpiration";
    private static final String FB_USER = "fbUser";
    
    private Activity activity;
    private UiLifecycleHelper uiHelper;
    /**
     * Pending one-shot callbacks: each is set by its request method, called at most once from the
     * session or request callbacks, then nulled; clearListeners drops all three.
     */
    private ISocialNetwork.SignInCallback signInCallback;
    private ISocialNetwork.SignOutCallback signOutCallback;
    private ISocialNetwork.UserInfoCallback userInfoCallback;
    /**
     * Friends who have the game installed, keyed by user ID; rebuilt on each friends lookup and
     * emptied on sign-out.
     */
    private Map<String, GraphUser> friends = new HashMap<String, GraphUser>();
    /**
     * Profile drawables by user ID, filled on the render thread after a download; entries are
     * never removed here, so a repeat request for the same ID reuses the texture.
     */
    private Map<String, Drawable> cachedDrawables = new HashMap<String, Drawable>();
    
    public AndroidFacebookNetwork(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Registers the shared status callback with the SDK lifecycle helper and hands it the
        // saved state; the activity must forward its other lifecycle calls to the methods further
        // down.
        uiHelper = new UiLifecycleHelper(activity, sessionCallback);
        uiHelper.onCreate(savedInstanceState);
    }
    
    /**
     * Returns true when a session is open or is being reopened from the stored token, and false
     * when an interactive login had to start; callers continue their work only on true, and
     * pending callbacks are served later from onSessionStateChange.
     */
    private boolean ensureOpenSession() {
        if (!isSignedIn()) {
            if (!hasSavedSession()) {
                // With no stored token, the second argument lets the SDK show its login UI; the
                // outcome arrives later through sessionCallback.
                Session.openActiveSession(activity, true, sessionCallback);
                return false;
            } else {
                // Rebuilds the access token from the stored string and expiry, passing null for
                // the remaining arguments, and reopens the session without a login prompt.
                Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken(getSessionToken(), getTokenExpiration(), null, null, null), sessionCallback);
            }
        }
        return true;
    }
        
    /**
     * Removes only the token and expiry, so hasSavedSession turns false; the cached user ID stays
     * and getCachedID keeps returning it.
     */
    private void clearSessionInfo() {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove(FB_TOKEN_KEY);
        editor.remove(FB_TOKEN_EXPIRE);
        editor.apply();
    }
    
    /**
     * Requests the current user's profile and hands the collected fields to the pending user-info
     * callback, then clears it; on failure the callback is cleared without being called.
     */
    private void userLookup() {
        Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
            
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null) {
                    String firstName = "";
                    String lastName = "";
                    String hometown = "";
                    String locale = "";
                    String gender = "";
                    String location = "";
                    // Absent fields keep these defaults (empty strings, timezone 100, ages 0) and
                    // are passed on as those values.
                    int timezone = 100;
                    int maxAge = 0;
                    int minAge = 0;
                    
                    // One try covers all optional fields, so an unexpected exception reports
                    // silently and leaves that field and the later ones at their defaults, while
                    // the user ID is still saved and sent.
                    try {
                        firstName = user.getFirstName();
                        lastName = user.getLastName();
                        
                        Object prop = user.getProperty("gender");
                        if (prop != null) {
                            gender = prop.toString();
                        }
                        
                        prop = user.getProperty("locale");
                        if (prop != null) {
                            locale = prop.toString();
                        }
                        
                        prop = user.getProperty("timezone");
                        if (prop != null) {
                            // A JSON number may parse as Integer or Double; a Double is truncated,
                            // so 5.5 becomes 5.
                            if (prop instanceof Integer) {
                                timezone = (Integer)prop;
                            } else if (prop instanceof Double) {
                                timezone = ((Double)prop).intValue();
                            } else {
                                ACRA.getErrorReporter().handleSilentException(new Throwable("Facebook timezone is not an integer or double: " + prop));
                            }
                        }
                        
                        prop = user.getProperty("age_range");
                        // age_range may carry only one bound, so each is read in its own try; for
                        // an object holding only min 21, minAge is 21 and maxAge stays 0.
                        if (prop instanceof JSONObject) {
                            JSONObject ageRange = (JSONObject) prop;
                            
                            try {
                                minAge = ageRange.getInt("min");
                            } catch (JSONException e) {}
                            try {
                                maxAge = ageRange.getInt("max");
                            } catch (JSONException e) {}
                        }
                        
                        prop = user.getProperty("hometown");
                        if (prop instanceof JSONObject) {
                            // hometown is a nested JSON object; wrapping it as a GraphLocation
                            // lets its name be read like the top-level properties.
                            prop = GraphObject.Factory.create((JSONObject)prop).cast(GraphLocation.class).getProperty("name");
                            if (prop != null) {
                                hometown = prop.toString();
                            }
                        }
                        
                        // location may be missing
                        GraphPlace place = user.getLocation();
                        if (place != null) {
                            location = place.getName();
                        }
                    } catch (Exception e) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                    
                    // Stored even when no user-info callback is pending, so getCachedID works
                    // after any successful lookup.
                    saveUserID(user.getId());
                    
                    // EnumMap keeps entries in the enum's declaration order; numbers are passed as
                    // decimal strings.
                    Map<ISocialNetwork.UserDataType, String> userData = new EnumMap<ISocialNetwork.UserDataType, String>(ISocialNetwork.UserDataType.class);
                    userData.put(ISocialNetwork.UserDataType.ID, user.getId());
                    userData.put(ISocialNetwork.UserDataType.FIRSTNAME, firstName);
                    userData.put(ISocialNetwork.UserDataType.TIMEZONE, Integer.toString(timezone));
                    userData.put(ISocialNetwork.UserDataType.HOMETOWN, hometown);
                    userData.put(ISocialNetwork.UserDataType.LOCATION, location);
                    userData.put(ISocialNetwork.UserDataType.LOCALE, locale);
                    userData.put(ISocialNetwork.UserDataType.LASTNAME, lastName);
                    userData.put(ISocialNetwork.UserDataType.GENDER, gender);
                    userData.put(ISocialNetwork.UserDataType.MINAGE, Integer.toString(minAge));
                    userData.put(ISocialNetwork.UserDataType.MAXAGE, Integer.toString(maxAge));
                    
                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfo(userData);
                        userInfoCallback = null;
                    }
                } else {
                    // A null user means the request failed; the error is reported silently before
                    // its category is inspected.
                    ACRA.getErrorReporter().handleSilentException(new Throwable("" + response.getError()));
                    
                    // drop the stored session when the error asks for reauthentication
                    try {
                        Category category = response.getError().getCategory();
                        if (category == Category.AUTHENTICATION_RETRY || category == Category.AUTHENTICATION_REOPEN_SESSION) {
                            // Clearing both the SDK token and the stored prefs makes the next
                            // ensureOpenSession start a fresh interactive login instead of reusing
                            // the rejected token.
                            Session.getActiveSession().closeAndClearTokenInformation();
                            clearSessionInfo();
                        }
                    } catch (Exception e) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                    userInfoCallback = null;
                }
            }
        });
        
        // ask for all the info we need in one request
        Bundle params = request.getParameters();
        // Adding a field here also needs a matching read above for it to reach the map.
        params.putString("fields", TextUtils.join(",", new String[] {"id", "first_name", "timezone", "hometown", "location", "locale", "last_name", "gender", "age_range"}));
        request.setParameters(params);
        request.executeAsync();
    }
    
    /**
     * Loads the signed-in user's friends and runs completeRunnable once the response is handled,
     * whether or not it held data.
     */
    private void friendsLookup(final Runnable completeRunnable) {
        Request request = Request.newGraphPathRequest(Session.getActiveSession(), "me/friends", null);
        
        // ask for the 'installed' property so only friends who play the game are kept
        Bundle params = request.getParameters();
        params.putString("fields", TextUtils.join(",", new String[] {"id", "name", "installed"}));
        request.setParameters(params);
        
        request.setCallback(new Request.Callback() {
            
            @Override
            public void onCompleted(Response response) {
                // Cleared before parsing, so a failed response leaves the map empty rather than
                // holding the previous list.
                friends.clear();
                
                List<String> installedFriends = new ArrayList<String>();                
                GraphMultiResult result = response.getGraphObjectAs(GraphMultiResult.class);
                if (result != null) {
                    List<GraphUser> users = result.getData().castToListOf(GraphUser.class);
                    for (GraphUser user : users) {
                        boolean installed = false;
                        Object installedProp = user.getProperty("installed");
                        if (installedProp != null) {
                            // Only friends whose installed property is true are kept; a friend
                            // without the property counts as not installed.
                            installed = (Boolean)installedProp;
                        }
                        if (installed) {
                            installedFriends.add(user.getId());
                            friends.put(user.getId(), user);
                        }
                    }
                }
                
                if (completeRunnable != null) completeRunnable.run();
            }
        });
        request.executeAsync();
    }
    
    /**
     * Called with the session's own token and expiry on every open; the expiry is stored as epoch
     * milliseconds and read back by getTokenExpiration.
     */
    private void saveSessionInfo(String token, Date expires) {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(FB_TOKEN_KEY, token);
        editor.putLong(FB_TOKEN_EXPIRE, expires.getTime());
        editor.apply();
    }
    
    private void saveUserID(String userID) {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(FB_USER, userID);
        editor.apply();
    }
    
    private String getSessionToken() {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(FB_TOKEN_KEY, null); 
    }
    
    private Date getTokenExpiration() {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        // The 0 default is the epoch; its only caller, ensureOpenSession, reads it only after
        // hasSavedSession confirms both keys exist.
        long time = prefs.getLong(FB_TOKEN_EXPIRE, 0);
        return new Date(time);
    }
    
    /**
     * An open state saves the token, runs the user lookup only if user info is waiting, and
     * reports sign-in only after the friends list has loaded, so the friend getters are filled
     * when onSignIn(true) fires. Any other state, such as a failed login or a close, reports
     * sign-out, with success meaning the change came with no exception.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            saveSessionInfo(session.getAccessToken(), session.getExpirationDate());
            
            if (userInfoCallback != null) userLookup();
            
            friendsLookup(new Runnable() {
                
                @Override
                public void run() {
                    if (signInCallback != null) {
                        signInCallback.onSignIn(true);
                        signInCallback = null;
                    }
                }
            });
        } else {
            if (signOutCallback != null) {
                signOutCallback.onSignOut(exception == null);
                signOutCallback = null;
            }
        }
    }
    
    /**
     * Show a facebook dialog that doesn't have the notification bar at the top.
     * 
     * @param action	type of dialog to show
     * @param bundle	dialog parameters
     */
    private void showDialogWithoutNotificationBar(String action, Bundle bundle) {
        // The builder takes the active session, so callers open one first; the window flag is set
        // before show so it applies when the dialog first appears.
        WebDialog dialog = new WebDialog.Builder(activity, Session.getActiveSession(), action, bundle).build();
        Window dialog_window = dialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }
    
    /**
     * Single status callback shared by the lifecycle helper and every openActiveSession call, so
     * all session changes reach onSessionStateChange.
     */
    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    public void showAchievements() {
        throw new UnsupportedOperationException("facebook doesn't support achievements");
    }
    
    @Override
    public void achievementUpdate(int questID, String achievementID) {
        throw new UnsupportedOperationException("facebook doesn't support achievements");
    }
    
    @Override
    public AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }
    
    /**
     * Drops pending callbacks so none fires later; requests already running still complete, and a
     * user lookup still saves the user ID.
     */
    @Override
    public void clearListeners() {
        signInCallback = null;
        signOutCallback = null;
        userInfoCallback = null;
    }
    
    public AppEventsLogger getAppEventsLogger() {
        return uiHelper.getAppEventsLogger();
    }
    
    /**
     * Returns the user ID saved by the last successful profile lookup, or null if there is none;
     * sign-out does not remove it.
     */
    public String getCachedID() {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(FB_USER, null);
    }
    
    /**
     * Only friends with the game installed are in the map, so any other ID, or a call before the
     * friends list loads, gives an empty string.
     */
    public String getFriendDisplayName(String userID) {
        GraphUser user = friends.get(userID);
        if (user != null) {
            return user.getName();
        } else {
            return "";
        }
    }
    
    /**
     * Builds a new list on each call, so callers may change it without touching the map; the order
     * follows the HashMap.
     */
    public List<String> getFriendIDs() {
        List<String> list = new ArrayList<String>();
        for (String friendID : friends.keySet()) {
            list.add(friendID);
        }
        return list;
    }
    
    /**
     * Downloads a profile picture on a worker thread, then builds the texture on the render
     * thread, where GL calls must run.
     */
    class ProfileDownloader implements Runnable {
        
        private String id;
        private ISocialNetwork.ProfileDrawableCallback callback;
        
        public ProfileDownloader(String id, ProfileDrawableCallback callback) {
            this.id = id;
            this.callback = callback;
        }
        
        @Override
        public void run() {
            try {
                // The picture size is fixed at 100 by 100 in the query.
                URL imgUrl = new URL("https://graph.facebook.com/" + id + "/picture?width=100&height=100");
                final Bitmap bitmap;
                // try-with-resources closes the stream even when decoding fails; decodeStream
                // returns null for data that is not an image, which is turned into an IOException
                // below.
                try (InputStream in = (InputStream)imgUrl.getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    throw new IOException("not an image: " + imgUrl);
                }
                
                // Texture creation and GL uploads need the libGDX render thread, so the decoded
                // bitmap is handed over through postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    
                    @Override
                    public void run() {
                        // An empty texture of the bitmap's size is allocated, the bitmap is
                        // uploaded into its handle with GLUtils, and the target is unbound so
                        // later libGDX drawing starts from a clean binding.
                        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        // Recycled only after the upload, since texImage2D has already copied the
                        // pixels into GL memory.
                        bitmap.recycle();
                        Drawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
                        // Cached before the callback runs, so a request made from inside the
                        // callback is served from the cache.
                        cachedDrawables.put(id, drawable);
                        callback.onProfileDrawable(id, drawable);
                    }
                });
                
            } catch (MalformedURLException e) {
                // Failures are only logged and the callback is not called, so callers must not
                // depend on getting an answer.
                Gdx.app.error("AndroidFacebook", "exception while getting picture", e);
            } catch (IOException e) {
                Gdx.app.error("AndroidFacebook", "exception while getting picture", e);
            }
        }
    }
    
    /**
     * A null callback returns at once. A cached ID is answered synchronously on the calling
     * thread; otherwise each call starts its own download thread, even for an ID whose download is
     * already in flight.
     */
    public void getProfileDrawable(final String id, final ISocialNetwork.ProfileDrawableCallback callback) {
        if (callback == null) return;
        
        if (cachedDrawables.containsKey(id)) {
            callback.onProfileDrawable(id, cachedDrawables.get(id));
        } else {
            new Thread(new ProfileDownloader(id, callback)).start();
        }
    }
    
    /**
     * Checks only the SDK's active session; a stored token alone does not count until the session
     * is reopened.
     */
    public boolean isSignedIn() {
        if (Session.getActiveSession() != null) {
            return Session.getActiveSession().isOpened();
        } else {
            return false;
        }
    }
    
    /**
     * Silently reopens a stored session at startup; without a stored token it does nothing, so no
     * login screen appears until signIn is called.
     */
    public void init() {
        if (hasSavedSession()) {
            ensureOpenSession();
        }
    }
    
    /**
     * Both keys must exist; clearSessionInfo removes both, and the user ID is not checked.
     */
    private boolean hasSavedSession() {
        SharedPreferences prefs = activity.getSharedPreferences(FB_PREFS, Context.MODE_PRIVATE);
        return prefs.contains(FB_TOKEN_KEY) && prefs.contains(FB_TOKEN_EXPIRE);
    }
    
    /**
     * The callback is stored before the UI-thread hop, so if a login has to start,
     * onSessionStateChange runs the lookup once the session opens; a later request replaces an
     * earlier pending callback.
     */
    @Override
    public void requestUserInfo(final ISocialNetwork.UserInfoCallback callback) {
        userInfoCallback = callback;
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (ensureOpenSession()) {
                    userLookup();
                }
            }
        });
    }
    
    /**
     * If a login had to start, the picker is not shown and nothing reopens it after sign-in.
     */
    public void showFriends() {
        if (ensureOpenSession()) {
            Intent intent = new Intent();
            intent.setData(PickerActivity.FRIEND_PICKER);
            intent.setClass(activity, PickerActivity.class);
            activity.startActivity(intent);
        }
    }
    
    /**
     * When the session is already open, ensureOpenSession starts nothing, so the callback stays
     * pending until a later state change.
     */
    public void signIn(ISocialNetwork.SignInCallback callback) {
        signInCallback = callback;
        ensureOpenSession();
    }
    
    /**
     * Friends are cleared at once; the callback is answered by onSessionStateChange when the close
     * reports a non-open state, and with no active session it stays pending.
     */
    public void signOut(ISocialNetwork.SignOutCallback callback) {
        signOutCallback = callback;
        
        friends.clear();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            clearSessionInfo();
        }
    }
    
    /**
     * The activity must forward its results here so the SDK helper can complete login flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Closes the active session without clearing its token, so the stored prefs still let init
     * reopen it on the next launch.
     */
    public void onDestroy() {
        uiHelper.onDestroy();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().close();
        }
    }
    
    public void onPause() {
        uiHelper.onPause();
    }
    
    public void onResume() {
        uiHelper.onResume();
    }
    
    public void onSaveInstanceState(Bundle bundle) {
        uiHelper.onSaveInstanceState(bundle);
    }
    
    /**
     * Shows the app-request dialog only when ensureOpenSession returns true, building it on the UI
     * thread; if a login had to start, nothing is shown.
     */
    public void inviteFriends(final String referralCode) {
        if (ensureOpenSession()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle facebookBundle = new Bundle();
                    facebookBundle.putString("message", Strings.INVITE_FACEBOOK_MESSAGE.toString());
                    facebookBundle.putString("filters", "app_non_users");  // this filters out users that already have your app
                    facebookBundle.putString("data", referralCode);   // referral code sent along with the request
                    AndroidFacebookNetwork.this.showDialogWithoutNotificationBar("apprequests", facebookBundle);
                }
            });
        }
    }

    /**
     * Prefers the Facebook app: the package lookup throws when the app is missing, which falls
     * through to the browser URL at the end. If the app is installed but no activity handles the
     * page URI, the inner catch opens the homepage URL instead.
     */
    public void showHomePage() {
        String pageUri = null;
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            
            pageUri = "fb://page/" + SupportLinks.getValue(SupportLink.FACEBOOK_PAGE_ID);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUri));
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SupportLinks.getValue(SupportLink.FACEBOOK_HOMEPAGE_URL)));
                activity.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            // Facebook is not installed
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SupportLinks.getValue(SupportLink.FACEBOOK_HOMEPAGE_URL)));
        activity.startActivity(intent);
    }
}
