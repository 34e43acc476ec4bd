package com.prirevik.rpg.network.messages;

import java.util.Date;

/**
 * Tells the game server how long a screen took to load.
 */
public class LoadTime {
    public String deviceID;
    public String platform;
    public String screen;
    public long duration;
    public Date startTime = new Date();
    public Date endTime = new Date();
    public int loadCount;
}
