/*
 * Forwards its argument to StringUtil.toVoidNull and returns that result.
 */
package com.fenrolin.manyou.utils;

import com.fenrolin.manyou.utils.commonutil.StringUtil;

public class StrUtil {

    public static String toVoidNull(String s) {
        return StringUtil.toVoidNull(s);
    }
}
