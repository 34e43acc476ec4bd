package com.prirevik.rpg.social;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.prirevik.rpg.network.messages.AuthType;

import java.util.Map;

/**
 * A social network the player can sign in with (Facebook, Google+).
 */
public interface ISocialNetwork {

    interface SignInCallback {
        void onSignIn(boolean successful);
    }

    interface SignOutCallback {
        void onSignOut(boolean successful);
    }

    interface UserInfoCallback {
        void onUserInfo(Map<UserDataType, String> userInfo);
    }

    interface ProfileDrawableCallback {
        void onProfileDrawable(String id, Drawable drawable);
    }

    enum UserDataType {
        ID, FIRSTNAME, LASTNAME, DISPLAY_NAME, NICKNAME, BIRTHDAY, TIMEZONE, HOMETOWN, LOCATION, LOCALE, GENDER, MINAGE, MAXAGE
    }

    /** Called by the game when the network is handed to it. */
    void init();

    void achievementUpdate(int questID, String achievementID);

    AuthType getAuthType();

    void clearListeners();

    void requestUserInfo(UserInfoCallback callback);
}
