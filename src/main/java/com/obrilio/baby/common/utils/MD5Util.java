/*
 * Turns strings and bytes into lowercase hexadecimal MD5 digests. getCyFilePathMd5 hashes each
 * path segment separately, lower-cased and wrapped in the fixed prefix "c" and suffix "you", and
 * joins the hashes with '+'. getCyPkgNameMd5 wraps a package name the same way without
 * lower-casing it. getStringMd5 with encodeHex and the two encode methods all produce the same
 * 32-character hex form; they differ in what they return on error.
 */
package com.obrilio.baby.common.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * 获取cy 文件路径的md5
     *
     * @param filePath
     * @return
     */
    public static String getCyFilePathMd5(String filePath) {
        // Only one leading slash is removed. A null filePath throws here, before the empty check.
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // For example, a/B becomes the MD5 of "cayou", then '+', then the MD5 of "cbyou". An empty
        // segment from a doubled slash adds no hash but keeps its '+', so a//b gives hash++hash.
        // split drops trailing empty segments, so a trailing slash adds nothing.
        String[] spltName = filePath.split("/");
        StringBuilder md5Str = new StringBuilder();
        for (int i = 0; i < spltName.length; i++) {
            String eachString = spltName[i];
            if (!TextUtils.isEmpty(eachString)) {
                md5Str.append(getStringMd5("c" + eachString.toLowerCase() + "you"));
            }
            if (i != spltName.length - 1) {
                md5Str.append('+');
            }
        }
        return md5Str.toString();
    }
    /**
     * 获取cy 包名的md5
     *
     * @param pkgName
     * @return
     */
    public static String getCyPkgNameMd5(String pkgName) {
        // Returns null for null input, whereas getCyFilePathMd5 throws on null.
        if (pkgName == null) {
            return null;
        }
        return getStringMd5("c" + pkgName + "you");
    }

    /**
     * 获取String 类型的 md5
     *
     * @param str
     * @return
     */
    public static String getStringMd5(String str) {

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset.
            digest.update(str.getBytes());
        } catch (Exception e) {
            // Returns null if MD5 is unavailable. A null str also ends here, because its
            // NullPointerException is caught.
            return null;
        }

        byte[] result = digest.digest();
        return encodeHex(result);
    }
    /**
     * Used building output as Hex
     */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Encodes the 128 bit (16 bytes) MD5 digest into a 32 characters long String.
     *
     * @param data
     *          Array containging the digest
     * @return Encoded MD5, or null if data is null
     */
    public static String encodeHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int l = data.length;

        // Two hex characters per byte, so a 16-byte digest gives 32 characters.
        StringBuilder out = new StringBuilder(l << 1);

        // two characters form the hex value.
        for (int i = 0; i < l; i++) {
            // Masking before the shift keeps sign extension out. For example, byte 0xAB (-85)
            // gives indexes 10 and 11, which are 'a' and 'b'.
            out.append(DIGITS[(0xF0 & data[i]) >>> 4]);
            out.append(DIGITS[0x0F & data[i]]);
        }
        return out.toString();
    }

    public static String encode(String str) {
        // 根据MD5算法生成MessageDigest对象
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("md5");
            byte[] pwd = md.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : pwd) {
                // 将int 最低8位转换成16进制形式，主要是将字节以一个字节为单位转换成十六进制
                String s16 = Integer.toHexString(b & 0xff);
                // toHexString drops leading zeros, so byte 0x05 gives "5", which is padded to
                // "05".
                if (s16.length() == 1) {
                    s16 = "0" + s16;
                }
                sb.append(s16);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns the empty string when MD5 is unavailable. Only NoSuchAlgorithmException is
        // caught, so a null str throws.
        return "";
    }
    public static String encode(byte[] source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // 取字节的无符号值，不足两位时补0
                int value = digest[i] & 0xff;
                // Same zero padding as above, decided by comparing the value with 16.
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



}
