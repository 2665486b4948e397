package com.cmcm.cmgame.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * A value in [0, bound).
     */
    public static int nextInt(int bound) {
        // One generator serves every call; bound must be positive or nextInt throws.
        return random.nextInt(bound);
    }
}
