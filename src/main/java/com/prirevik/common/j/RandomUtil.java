package com.prirevik.common.j;

import java.util.List;
import java.util.Random;

/**
 * Random choices from one shared generator.
 */
public class RandomUtil {
    private static final RandomUtil INSTANCE = new RandomUtil();

    private final Random random = new Random();

    public static RandomUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an element of the list chosen at random, each with the same chance.
     */
    public <T> T randomElement(List<T> list) {
        return list.get(random.nextInt(list.size()));
    }
}
