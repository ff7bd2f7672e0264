/*
 * Builds a URL-encoded form request body. UrlEncoder formats the pairs with the given charset, or
 * with CharsetHolder.charset when none is given, and the content type is
 * application/x-www-form-urlencoded with the charset as passed.
 */
package http.form;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.charset.CharsetHolder;
import app.encoding.UrlEncoder;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedEntity extends StringEntity {
    
    
    public UrlEncodedEntity(final List<? extends NameValuePair> params, final String charset) throws UnsupportedEncodingException {
        super(
            UrlEncoder.formatParams(params, charset != null ? charset : CharsetHolder.charset.name()),
            ContentType.create("application/x-www-form-urlencoded", charset)
        );
    }
}
