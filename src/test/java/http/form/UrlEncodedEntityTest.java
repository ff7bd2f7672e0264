/*
 * Tests that UrlEncodedEntity turns name/value pairs into a form-encoded body and a matching
 * Content-Type. One test uses UTF-8. The other passes a null charset, which falls back to
 * ISO-8859-1 and adds no charset parameter.
 */
package http.form;

import static org.junit.Assert.assertEquals;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UrlEncodedEntityTest {

    @Test
    public void givesFormBodyAndContentType() throws Exception {
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("name", "Ann Lee"),
                new BasicNameValuePair("flag", null), new BasicNameValuePair("city", "Zürich"),
                new BasicNameValuePair("a&b", "x=y~*"));
        UrlEncodedEntity entity = new UrlEncodedEntity(params, "UTF-8");

        // In UTF-8, ü is the bytes C3 BC, so it becomes %C3%BC. The null value of flag leaves only
        // the bare name, and "~" is escaped while "*" is kept.
        assertEquals("name=Ann+Lee&flag&city=Z%C3%BCrich&a%26b=x%3Dy%7E*", EntityUtils.toString(entity));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", entity.getContentType().getValue());
    }

    @Test
    public void noCharsetEncodesInIso88591() throws Exception {
        UrlEncodedEntity entity = new UrlEncodedEntity(
                Collections.singletonList(new BasicNameValuePair("city", "Zürich")), null);

        // Decoding as US-ASCII is enough because percent-encoding leaves only ASCII bytes. In
        // ISO-8859-1, ü is the single byte FC.
        assertEquals("city=Z%FCrich", new String(EntityUtils.toByteArray(entity), StandardCharsets.US_ASCII));
        // With no charset given, the header carries no charset parameter.
        assertEquals("application/x-www-form-urlencoded", entity.getContentType().getValue());
    }
}
