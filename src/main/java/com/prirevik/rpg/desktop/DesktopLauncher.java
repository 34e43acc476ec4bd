package com.prirevik.rpg.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.RPGMain;

/**
 * Desktop start: an LWJGL3 window running the game. Settings come as system properties, see
 * BuildOptions (-Drpg.server=LOCAL -Drpg.server.port=8080 -Drpg.tool=COMBAT_SIMULATOR ...).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        System.out.println("Server " + BuildOptions.SERVER_TYPE + (BuildOptions.SERVER_PORT > 0 ? " port " + BuildOptions.SERVER_PORT : "")
                + ", tool " + BuildOptions.TOOL_MODE + ", build " + BuildOptions.BUILD_TYPE + ", external assets " + BuildOptions.USE_EXTERNAL_ASSETS);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("RPG");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new RPGMain(new DesktopNativeAccess(), new DeviceInfo("desktop-" + System.getProperty("user.name"), "desktop")), config);
    }
}
