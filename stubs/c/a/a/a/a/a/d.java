// Stands in for httpmime's StringBody (shrunken d): the served StringBody, text/plain in US-ASCII.
package c.a.a.a.a.a;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class d extends StringBody {

    public d(String text) {
        super(text, ContentType.create("text/plain", Consts.ASCII));
    }
}
