package com.fenrolin.manyou.utils.netutil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryDataUtils {

    /** The request key: MD5 hex of the ExampleUtil.formatUrlMap string followed by the method name. */
    public static String encryData(String formatted, String method) {
        return md5(formatted + method);
    }

    /** lower-case MD5 hex */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
