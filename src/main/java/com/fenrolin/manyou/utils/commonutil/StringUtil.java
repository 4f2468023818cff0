/*
 * Small string helpers: null to empty, and copying text to the clipboard.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StringUtil {

    /** null as "" */
    public static String toVoidNull(String s) {
        return s == null ? "" : s;
    }

    public static void copyStr(Context context, String text) {
        // Replaces the current clipboard content with plain text labelled "text".
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
