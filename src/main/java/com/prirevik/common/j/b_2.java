package com.prirevik.common.j;

import java.util.List;
import java.util.Random;

/**
 * Random choices from one shared generator.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private final Random random = new Random();

    public static b_2 a() {
        return INSTANCE;
    }

    /**
     * Returns an element of the list chosen at random, each with the same chance.
     */
    public <T> T a(List<T> list) {
        return list.get(random.nextInt(list.size()));
    }
}
