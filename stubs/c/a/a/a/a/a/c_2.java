// Stands in for httpmime's FileBody (shrunken c_2): the served FileBody.
package c.a.a.a.a.a;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class c_2 extends FileBody {

    public c_2(File file) {
        super(file);
    }
}
