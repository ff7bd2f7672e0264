package app.charset;

import cz.msebera.android.httpclient.protocol.HTTP;

import java.nio.charset.Charset;

/**
 * Default charset of HTTP content (ISO-8859-1), used when no charset is given.
 */
public class CharsetHolder {
    public static Charset charset = HTTP.DEF_CONTENT_CHARSET;
}
