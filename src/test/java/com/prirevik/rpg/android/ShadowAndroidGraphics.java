package com.prirevik.rpg.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's GL stand-in: Robolectric has no OpenGL ES, so libGDX's GL 2.0 check answers yes. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /** Builds the manifest's launcher through onCreate/onStart/onResume (tests need @Config(shadows = ShadowAndroidGraphics.class)). */
    public static AndroidLauncher launch() {
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }
}
