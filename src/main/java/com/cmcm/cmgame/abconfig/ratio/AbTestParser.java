/*
 * Turns a colon-separated weight string such as "50:30:20" into an A/B type. It draws a number in
 * [0, sum of weights). The cached variant stores the draw per section in LocalStore so a section
 * keeps its group; the random variant draws anew each call. The cumulative weights are walked, and
 * the first position whose running total exceeds the draw gives an index from 1 up. Indexes 1 to 4
 * map to TYPE_A to TYPE_D; anything else, or any error, gives TYPE_NORMAL.
 */
package com.cmcm.cmgame.abconfig.ratio;

import android.util.Log;

import com.cmcm.cmgame.utils.LocalStore;

import java.util.Random;

/**
 * 按 key_ratio 中的权重选出实验分组。
 */
public class AbTestParser {
    /**
     * 读取该段落已保存的随机值，没有则按权重总和随机生成并保存
     */
    private static int pickBucket(String section, int[] ratio) {
        // -1 marks no stored draw. A stored draw is reused even if the weights change later, so a
        // smaller new sum can leave it past every bucket, which gives NORMAL.
        int size = LocalStore.getInstance().getInt(section, -1);
        if (size == -1) {
            int sum;
            if (ratio != null) {
                sum = 0;
                for (int number : ratio) {
                    sum += number;
                }
            } else {
                sum = 100;
            }

            Random random = new Random();
            // nextInt throws when the sum is 0 or less (for example "0:0"). The callers catch this
            // and return NORMAL, and no draw is stored.
            size = random.nextInt(sum);

            LocalStore.getInstance().putInt(section, size);
        }
        return size;
    }

    private static int pickRandomBucket(int[] ratio) {
        int sum;
        if (ratio != null) {
            sum = 0;
            for (int number : ratio) {
                sum += number;
            }
        } else {
            sum = 100;
        }

        Random random = new Random();

        int size = random.nextInt(sum);

        return size;
    }

    private static int[] parseWeights(String[] ratioStrings) {
        int[] ratio = null;
        if (ratioStrings != null) {
            ratio = new int[ratioStrings.length];
            for (int i = 0; i < ratio.length; i++) {
                // A non-numeric part such as "a" in "a:50" throws NumberFormatException, which the
                // callers turn into NORMAL.
                ratio[i] = Integer.parseInt(ratioStrings[i]);
            }
        }
        return ratio;
    }

    /**
     * Ordinals are NORMAL 0, A 1, B 2, C 3, D 4, so an index of 5 or more stays NORMAL.
     */
    private static AbTestType typeFromIndex(int index) {
        AbTestType type = AbTestType.TYPE_NORMAL;
        if (AbTestType.TYPE_A.ordinal() == index) {
            type = AbTestType.TYPE_A;
        } else if (AbTestType.TYPE_B.ordinal() == index) {
            type = AbTestType.TYPE_B;
        } else if (AbTestType.TYPE_C.ordinal() == index) {
            type = AbTestType.TYPE_C;
        } else if (AbTestType.TYPE_D.ordinal() == index) {
            type = AbTestType.TYPE_D;
        }
        return type;
    }

    public static AbTestType resolveCachedType(String section, String rawRatio) {
        AbTestType type = AbTestType.TYPE_NORMAL;
        try {
            // A null rawRatio throws here and is caught below, giving NORMAL.
            String[] ratioStrings = rawRatio.split(":");
            int[] ratio = parseWeights(ratioStrings);

            int size = pickBucket(section, ratio);
            int lastIndex = 0;
            int total = 0;
            if (ratio != null) {
                for (int i = 0; i < ratio.length; i++) {
                    // Example: weights "50:30:20" and draw 65. The running total 50 does not
                    // exceed 65, 80 does, at index 2, so the result is TYPE_B.
                    lastIndex += 1;
                    total += ratio[i];
                    if (size < total) {
                        type = typeFromIndex(lastIndex);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AbTestCloudManager", "parser error");
        }
        return type;
    }


    public static AbTestType resolveRandomType(String rawRatio) {
        AbTestType type = AbTestType.TYPE_NORMAL;
        try {
            String[] ratioStrings = rawRatio.split(":");
            int[] ratio = parseWeights(ratioStrings);

            int size = pickRandomBucket(ratio);
            if (ratio != null) {
                int lastIndex = 0;
                int total = 0;
                for (int i = 0; i < ratio.length; i++) {
                    lastIndex += 1;
                    total += ratio[i];
                    // Same cumulative walk as the cached variant, but the draw is not stored.
                    if (size < total) {
                        type = typeFromIndex(lastIndex);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AbTestCloudManager", "parser error");
        }
        return type;
    }
}
