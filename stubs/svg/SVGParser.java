// Stands in for the SVG parser the app calls: getSVGFromResource(resources, rawId) parses an SVG raw resource with
// the served androidsvg 1.2.1 and createPictureDrawable() gives it as a PictureDrawable.
package svg;

import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SVGParser {

    static final String FACTORY = "javax.xml.parsers.SAXParserFactory";

    final SVG svg;

    SVGParser(SVG svg) {
        this.svg = svg;
    }

    public static SVGParser getSVGFromResource(Resources resources, int rawId) {
        try {
            SVG svg = SVG.getFromResource(resources, rawId);
            try {
                svg.getDocumentSVGVersion();
            } catch (IllegalArgumentException empty) {
                // Android's SAX parser sees namespaces; a plain JVM's default one does not, and androidsvg then
                // finds no element: parse again with a namespace-aware one.
                String old = System.getProperty(FACTORY);
                // SAXParserFactory.newInstance reads this system property for the whole process,
                // so any other thread that makes a SAX parser before the finally block runs also
                // gets the namespace-aware factory.
                System.setProperty(FACTORY, NamespaceAwareFactory.class.getName());
                try {
                    svg = SVG.getFromResource(resources, rawId);
                } finally {
                    if (old == null)
                        System.clearProperty(FACTORY);
                    else
                        System.setProperty(FACTORY, old);
                }
            }
            return new SVGParser(svg);
        } catch (SVGParseException e) {
            throw new RuntimeException(e);
        }
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(svg.renderToPicture());
    }

    public static class NamespaceAwareFactory extends SAXParserFactory {
        final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        public NamespaceAwareFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }
}
