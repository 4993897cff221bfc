// Stands in for httpmime's MultipartEntity (shrunken g): the served MultipartEntity; a(name, body) = addPart.
package c.a.a.a.a;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public class g extends MultipartEntity {

    public void a(String name, ContentBody body) {
        addPart(name, body);
    }
}
