package com.prirevik.rpg.util;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;

/**
 * Pooled temporary math objects for the render thread. An obtained object holds whatever it
 * held last: set it before use, and free it when done.
 */
public final class TempVars
{

    private TempVars()
    {
    }

    public static Matrix4 obtainMat4()
    {
        return Pools.obtain(Matrix4.class);
    }

    public static Vector2 obtainVec2()
    {
        return Pools.obtain(Vector2.class);
    }

    public static Vector3 obtainVec3()
    {
        return Pools.obtain(Vector3.class);
    }

    public static void free(Object temp)
    {
        Pools.free(temp);
    }

}
