package com.fenrolin.manyou.utils.commonutil;

import java.util.Random;

public class RandomUtil {

    /** a number from min to max, both included */
    public static int getNum(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
}
