/*
 * Checks that both XNI serialization engines, set as the document handler of a Xerces parser
 * configuration, write back the markup they receive. serialize points the engine at an in-memory
 * stream before parsing the string, then decodes the bytes as UTF-8; the content engine keeps what
 * follows the XML declaration, and the element engine keeps only the document element.
 */
package com.ibm.xml.enc.xni;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.XIncludeAwareParserConfiguration;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.junit.Test;

public class XNISerializationEngineTest {

    private static final String ELEMENT = "<doc id=\"1\" xmlns:p=\"urn:p\" xmlns=\"urn:x\">"
        + "<p:item n=\"a &amp; b\">text &lt; more</p:item>\n  <empty/></doc>";

    private static final String SOURCE = "<?xml version=\"1.0\"?>\n<?before a?>" + ELEMENT + "<?after b?>";

    private static String serialize(XNISerializationEngine engine, String xml) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        engine.setOutputStream(out);
        XIncludeAwareParserConfiguration parser = new XIncludeAwareParserConfiguration();
        parser.setDocumentHandler(engine);
        parser.parse(new XMLInputSource(null, null, null, new StringReader(xml), null));
        return out.toString("UTF-8");
    }

    @Test
    public void contentSerializerWritesItsSource() throws Exception {
        // The XML declaration is dropped, while the processing instructions on both sides of the
        // element are kept.
        assertEquals("<?before a?>" + ELEMENT + "<?after b?>", serialize(new XNISerializationEngine.XMLContent(), SOURCE));
    }

    @Test
    public void elementSerializerWritesTheFirstElement() throws Exception {
        assertEquals(ELEMENT, serialize(new XNISerializationEngine.XMLElement(), SOURCE));
    }
}
