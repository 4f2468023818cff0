/*
 * Helpers for building the parameter string that the request key is computed from. Parameters are
 * sorted, optionally URL-encoded and optionally given lower-case keys.
 */
package com.fenrolin.manyou.utils.commonutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class ExampleUtil {

    /**
     * Whitespace-only strings count as empty, as does null.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * "key=value" pairs sorted by key and joined with "&": the string the request key is made from.
     */
    public static String formatUrlMap(Map<String, String> paraMap, boolean urlEncode, boolean keyToLower) {
        // For example, {"b":"2","A":"1 x"} gives "A=1 x&b=2". With encoding it gives "A=1+x&b=2",
        // and with lower keys as well it gives "a=1+x&b=2".
        StringBuilder buf = new StringBuilder();
        // Copying into a TreeMap sorts by natural key order, in which upper case comes before
        // lower case. Sorting happens before keys are lowered, so keyToLower doesn't change the
        // order. A null key makes TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(paraMap).entrySet()) {
            // Null values become empty strings, so the pair is still written as "key=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (urlEncode) {
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The "&" goes only between pairs, so an empty map gives "".
            if (buf.length() > 0) {
                buf.append('&');
            }
            buf.append(keyToLower ? entry.getKey().toLowerCase() : entry.getKey()).append('=').append(value);
        }
        return buf.toString();
    }
}
