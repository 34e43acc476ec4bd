/*
 * Desktop entry point. It prints the build settings that BuildOptions reads, builds the game with
 * a 1280x720 LWJGL3 window and a device ID made from the user name, gives the game a file
 * downloader, then starts the application loop.
 */
package com.prirevik.rpg.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.NativeAccess;
import com.prirevik.rpg.RPGMain;
import com.prirevik.rpg.assetupdate.CategoryUpdater;
import com.prirevik.rpg.assetupdate.FileDownloader;
import com.prirevik.rpg.assetupdate.SilentExceptionListener;

/**
 * Desktop start: an LWJGL3 window running the game. Settings come as system properties, see
 * BuildOptions (-Drpg.server=LOCAL -Drpg.server.port=8080 -Drpg.tool=COMBAT_SIMULATOR ...).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // Reading BuildOptions here loads it, so an invalid rpg.server, rpg.tool or rpg.build
        // value fails with IllegalArgumentException before any window opens; the port is printed
        // only when it is above 0.
        System.out.println("Server " + BuildOptions.SERVER_TYPE + (BuildOptions.SERVER_PORT > 0 ? " port " + BuildOptions.SERVER_PORT : "")
                + ", tool " + BuildOptions.TOOL_MODE + ", build " + BuildOptions.BUILD_TYPE + ", external assets " + BuildOptions.USE_EXTERNAL_ASSETS);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("RPG");
        config.setWindowedMode(1280, 720);
        DesktopNativeAccess nativeAccess = new DesktopNativeAccess();
        // The device ID is "desktop-" followed by the OS user name, e.g. "desktop-player" for the
        // user player.
        RPGMain game = new RPGMain(nativeAccess, new DeviceInfo("desktop-" + System.getProperty("user.name"), "desktop"));
        game.setDownloader(createDownloader(nativeAccess));
        // The Lwjgl3Application constructor runs the game loop until the window closes, so
        // everything the game needs, such as the downloader, must be set before this line.
        new Lwjgl3Application(game, config);
    }

    /**
     * The game's downloader: files go under the resource folder in the user's home, silent exceptions
     * are reported through the native access.
     */
    public static FileDownloader createDownloader(final NativeAccess nativeAccess) {
        // Both callbacks forward to the given native access; the form that takes a file name wraps
        // the cause in an Exception whose message names the file, e.g. "Download of a.zip failed".
        return new FileDownloader(CategoryUpdater.getResourceFolder(), new SilentExceptionListener() {
            @Override
            public void onSilentException(Throwable throwable) {
                nativeAccess.handleSilentException(throwable);
            }

            @Override
            public void onSilentException(Throwable throwable, String fileName) {
                nativeAccess.handleSilentException(new Exception("Download of " + fileName + " failed", throwable));
            }
        });
    }
}
