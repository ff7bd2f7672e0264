/*
 * Builds form-style query strings from name-value pairs. A static initializer fills bit sets of
 * byte values that may pass unescaped. joinParams sends each name and value through encodeValue,
 * which picks the charset and the URLENCODER_SAFE set. encode then turns each byte of the
 * charset's output into itself, a plus sign or a %XX escape.
 */
package app.encoding;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.NameValuePair;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class UrlEncoder {
    private static final char[] SEPARATOR_CHARS = new char[]{'&', ';'};
    private static final BitSet URLENCODER_SAFE;
    private static final BitSet PARAM_SAFE;
    private static final BitSet RESERVED_SET;
    private static final BitSet PATH_SAFE;
    private static final BitSet USERINFO_SAFE;
    private static final BitSet FRAGMENT_SAFE;
    private static final String separators = "[" + new String(SEPARATOR_CHARS) + "]";
    /**
     * Built up in stages in the static block; each set that copies it with or() takes only what it
     * holds at that moment.
     */
    private static final BitSet ALPHANUMERIC = new BitSet(256);

    static {
        int code;
        // ASCII ranges: lowercase letters, then uppercase letters, then digits.
        for (code = 97; code <= 122; ++code) {
            ALPHANUMERIC.set(code);
        }

        for (code = 65; code <= 90; ++code) {
            ALPHANUMERIC.set(code);
        }

        for (code = 48; code <= 57; ++code) {
            ALPHANUMERIC.set(code);
        }
        URLENCODER_SAFE = new BitSet(256);

        ALPHANUMERIC.set(95);
        ALPHANUMERIC.set(45);
        ALPHANUMERIC.set(46);
        ALPHANUMERIC.set(42);
        // URLENCODER_SAFE is copied here, before the five values added next, so form encoding
        // escapes those five while the sets built later from ALPHANUMERIC keep them.
        URLENCODER_SAFE.or(ALPHANUMERIC);
        ALPHANUMERIC.set(33);
        ALPHANUMERIC.set(126);
        ALPHANUMERIC.set(39);
        ALPHANUMERIC.set(40);
        ALPHANUMERIC.set(41);
        // PARAM_SAFE holds only the seven values set below, with no letters or digits; PATH_SAFE
        // merges it with ALPHANUMERIC.
        PARAM_SAFE = new BitSet(256);

        PARAM_SAFE.set(44);
        PARAM_SAFE.set(59);
        PARAM_SAFE.set(58);
        PARAM_SAFE.set(36);
        PARAM_SAFE.set(38);
        PARAM_SAFE.set(43);
        PARAM_SAFE.set(61);
        PATH_SAFE = new BitSet(256);

        PATH_SAFE.or(ALPHANUMERIC);
        PATH_SAFE.or(PARAM_SAFE);
        USERINFO_SAFE = new BitSet(256);

        USERINFO_SAFE.or(ALPHANUMERIC);
        USERINFO_SAFE.set(47);
        USERINFO_SAFE.set(59);
        USERINFO_SAFE.set(58);
        USERINFO_SAFE.set(64);
        USERINFO_SAFE.set(38);
        USERINFO_SAFE.set(61);
        USERINFO_SAFE.set(43);
        USERINFO_SAFE.set(36);
        USERINFO_SAFE.set(44);
        RESERVED_SET = new BitSet(256);

        RESERVED_SET.set(59);
        RESERVED_SET.set(47);
        RESERVED_SET.set(63);
        RESERVED_SET.set(58);
        RESERVED_SET.set(64);
        RESERVED_SET.set(38);
        RESERVED_SET.set(61);
        RESERVED_SET.set(43);
        RESERVED_SET.set(36);
        RESERVED_SET.set(44);
        RESERVED_SET.set(91);
        RESERVED_SET.set(93);
        // FRAGMENT_SAFE is the union of RESERVED_SET and the full, final ALPHANUMERIC set.
        FRAGMENT_SAFE = new BitSet(256);

        FRAGMENT_SAFE.or(RESERVED_SET);
        FRAGMENT_SAFE.or(ALPHANUMERIC);
    }

    private static String encodeValue(String content, String charset) {
        // Null content yields null. A null charset name uses UTF-8, and Charset.forName throws for
        // an unknown or illegal name.
        return content == null ? null : encode(content, charset != null ? Charset.forName(charset) : Consts.UTF_8, URLENCODER_SAFE, true);
    }

    /**
     * An empty list gives an empty string. The separator goes only between pairs, and a pair with
     * a null value is written as its encoded name with no equals sign. For example, [(a, "1 2"),
     * (b, null)] with '&' gives a=1+2&b.
     */
    public static String joinParams(List<? extends NameValuePair> params, char separator, String charset) {
        StringBuilder result = new StringBuilder();
        Iterator iterator = params.iterator();

        while (iterator.hasNext()) {
            NameValuePair param = (NameValuePair) iterator.next();
            String encodedName = encodeValue(param.getName(), charset);
            String encodedValue = encodeValue(param.getValue(), charset);
            if (result.length() > 0) {
                result.append(separator);
            }

            result.append(encodedName);
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }

        return result.toString();
    }

    public static String formatParams(List<? extends NameValuePair> params, String charset) {
        return joinParams(params, '&', charset);
    }

    // Percent-encodes every byte outside the safe set, optionally writing blanks as '+'.
    private static String encode(String content, Charset charset, BitSet safeChars, boolean blankAsPlus) {
        if (content == null) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            // The whole string is turned into bytes first, so a multi-byte character is escaped
            // byte by byte.
            ByteBuffer buffer = charset.encode(content);

            while (buffer.hasRemaining()) {
                // Masking with 255 turns the signed byte into 0..255, the index range of the bit
                // sets.
                int value = buffer.get() & 255;
                if (safeChars.get(value)) {
                    result.append((char) value);
                } else if (blankAsPlus && value == 32) {
                    result.append('+');
                } else {
                    result.append("%");
                    // Two uppercase hex digits: byte 233 gives 233 >> 4 = 14, which is E, and 233
                    // & 15 = 9, so the result is %E9.
                    char highDigit = Character.toUpperCase(Character.forDigit(value >> 4 & 15, 16));
                    char lowDigit = Character.toUpperCase(Character.forDigit(value & 15, 16));
                    result.append(highDigit);
                    result.append(lowDigit);
                }
            }

            return result.toString();
        }
    }
}
