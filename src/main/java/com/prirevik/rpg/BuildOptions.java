package com.prirevik.rpg;

/**
 * Settings of the build, read from Java system properties (-Drpg.server=LOCAL and so on) when the
 * program starts.
 */
public class BuildOptions {
    /** rpg.server: the game server to connect to; NONE runs without one. */
    public static ServerType SERVER_TYPE = ServerType.valueOf(System.getProperty("rpg.server", "LOCAL"));
    /** rpg.server.port: when above 0, used instead of SERVER_TYPE's port. */
    public static int SERVER_PORT = Integer.getInteger("rpg.server.port", 0);
    /** rpg.tool: the developer tool the program runs as. */
    public static ToolType TOOL_MODE = ToolType.valueOf(System.getProperty("rpg.tool", "NONE"));
    /** rpg.build */
    public static BuildType BUILD_TYPE = BuildType.valueOf(System.getProperty("rpg.build", "DEVELOPER"));
    /** rpg.externalAssets */
    public static boolean USE_EXTERNAL_ASSETS = Boolean.getBoolean("rpg.externalAssets");
}
