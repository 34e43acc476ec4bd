package com.prirevik.rpg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectLongMap;

/**
 * Times named sections of code and logs each time at debug level.
 */
public class PerfStats {
    private static final ObjectLongMap<String> STARTS = new ObjectLongMap<String>();

    public static void start(String name) {
        synchronized (STARTS) {
            STARTS.put(name, System.nanoTime());
        }
    }

    /**
     * A section that was not started is ignored.
     */
    public static void end(String name) {
        long start;
        synchronized (STARTS) {
            start = STARTS.remove(name, -1L);
        }
        if (start != -1L && Gdx.app != null) {
            Gdx.app.debug("PerfStats", name + ": " + (System.nanoTime() - start) / 1000L + " us");
        }
    }
}
