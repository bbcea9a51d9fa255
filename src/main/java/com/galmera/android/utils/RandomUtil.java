/*
 * Builds 32-character random strings, each character drawn independently by SecureRandom from a
 * fixed 72-character alphabet of letters, digits and ten symbols.
 */
package com.galmera.android.utils;

import java.security.SecureRandom;

public class RandomUtil {
    public static final String RANDOM_RULES = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890!@#$%^&*()";
    public static final int RANDOM_SIZE = 32;

    public static String getRandomKey() {
        StringBuffer sb = new StringBuffer();
        SecureRandom random = new SecureRandom();
        int range = RANDOM_RULES.length();
        for (int i = 0; i < RANDOM_SIZE; i++) {
            // nextInt(72) gives 0 to 71, so the substring is always exactly one character;
            // repeated characters are possible.
            int rand = random.nextInt(range);
            sb.append(RANDOM_RULES.substring(rand, rand + 1));
        }
        return "" + sb;
    }
}
