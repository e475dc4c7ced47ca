/*
 * Tests UnlabelSAX, which the helper below installs as the SAX handler of a parse; its output goes
 * through an XMLSerializer into a string, and each test compares that whole text. The cases cover
 * a certificate from a test resource, and the base64 output of bit and octet strings with the way
 * back from it. They also cover IMPLICIT context-tagged values with their content octets, and the
 * rejection of a bad INTEGER value.
 */
package com.ibm.xml.asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.junit.Test;
import org.xml.sax.SAXException;

public class UnlabelSAXTest
{

    private static String unlabel(InputStream in, String encoding)
            throws Exception
    {
        StringWriter out = new StringWriter();
        OutputFormat format = new OutputFormat();
        // Without the declaration the output starts at the first element, which the expected
        // strings assume.
        format.setOmitXMLDeclaration(true);
        UnlabelSAX filter = new UnlabelSAX(new XMLSerializer(out, format).asContentHandler());
        // null keeps the default output, while "base64" asks for base64 text, as in the second
        // test.
        filter.setEncoding(encoding);
        SAXParserFactory.newInstance().newSAXParser().parse(in, filter);
        return out.toString();
    }

    private static String unlabel(String xml, String encoding)
            throws Exception
    {
        // Strings are handed over as UTF-8 bytes, which the parser reads as its default encoding.
        return unlabel(new ByteArrayInputStream(xml.getBytes("UTF-8")), encoding);
    }

    @Test
    public void sampleCertificateComesOutUnlabelled()
            throws Exception
    {
        // The same algorithm element appears twice in the expected text, so one variable serves
        // both places.
        String algorithm = "<_SEQUENCE><_OBJECT_IDENTIFIER>1.2.840.113549.1.1.11</_OBJECT_IDENTIFIER><_NULL/></_SEQUENCE>";
        assertEquals("<_SEQUENCE><_SEQUENCE>"
                + "<_CONTEXT tagNum=\"0\" valueEncoding=\"CONSTRUCTED\"><_INTEGER>2</_INTEGER></_CONTEXT>"
                + "<_INTEGER>12345</_INTEGER>" + algorithm
                + "<_SEQUENCE_OF><_SET_OF><_SEQUENCE><_OBJECT_IDENTIFIER>2.5.4.3</_OBJECT_IDENTIFIER>"
                + "<_PrintableString>Sample CA</_PrintableString></_SEQUENCE></_SET_OF></_SEQUENCE_OF>"
                + "<_SEQUENCE><_UTCTime>020416103000Z</_UTCTime><_GeneralizedTime>20520416103000Z</_GeneralizedTime></_SEQUENCE>"
                + "<_SEQUENCE><_SEQUENCE><_OBJECT_IDENTIFIER>1.2.840.113549.1.1.1</_OBJECT_IDENTIFIER><_NULL/></_SEQUENCE>"
                + "<_BIT_STRING>101100111000</_BIT_STRING></_SEQUENCE>"
                + "<_CONTEXT tagNum=\"1\" valueEncoding=\"PRIMITIVE\">02B4</_CONTEXT>"
                + "<_CONTEXT tagNum=\"3\" valueEncoding=\"CONSTRUCTED\"><_SEQUENCE_OF><_SEQUENCE>"
                + "<_CONTEXT tagNum=\"0\" valueEncoding=\"PRIMITIVE\">0A0B0C0D</_CONTEXT>"
                + "<_CONTEXT tagNum=\"1\" valueEncoding=\"PRIMITIVE\">"
                + "<_CONTEXT tagNum=\"2\" valueEncoding=\"PRIMITIVE\">63612E6578616D706C652E6F7267</_CONTEXT></_CONTEXT>"
                + "<_CONTEXT tagNum=\"2\" valueEncoding=\"PRIMITIVE\">3039</_CONTEXT></_SEQUENCE>"
                + "<_SEQUENCE><_OBJECT_IDENTIFIER>2.5.29.19</_OBJECT_IDENTIFIER><_BOOLEAN>TRUE</_BOOLEAN>"
                + "<_OCTET_STRING>30060101FF020100</_OCTET_STRING></_SEQUENCE>"
                + "<_PRIVATE tagNum=\"7\" valueEncoding=\"PRIMITIVE\"/></_SEQUENCE_OF></_CONTEXT></_SEQUENCE>"
                + algorithm
                + "<_BIT_STRING>0101101000010111110000001101111010011001111000011111000000001101</_BIT_STRING></_SEQUENCE>",
                unlabel(getClass().getResourceAsStream("/asn1/cert.xml"), null));
    }

    @Test
    public void bitAndOctetStringsRoundTripInBase64()
            throws Exception
    {
        String base64 = unlabel("<v type=\"SEQUENCE\"><b type=\"BIT STRING\">101100111</b><o type=\"OCTET STRING\">0a0b</o></v>", "base64");
        // The length attribute keeps the bit count, 9 here, because base64 text covers whole
        // bytes.
        assertEquals("<_SEQUENCE><_BIT_STRING encoding=\"base64\" length=\"9\">s4A=</_BIT_STRING>"
                + "<_OCTET_STRING encoding=\"base64\">Cgs=</_OCTET_STRING></_SEQUENCE>", base64);
        // Feeding the base64 output back with no encoding gives the bits and upper case hex again.
        assertEquals("<_SEQUENCE><_BIT_STRING>101100111</_BIT_STRING><_OCTET_STRING>0A0B</_OCTET_STRING></_SEQUENCE>",
                unlabel(base64, null));
    }

    @Test
    public void implicitValuesCarryTheirDerContentOctets()
            throws Exception
    {
        // Each of the 200 NUL characters becomes "ab", giving a 400-character hex string of 200
        // bytes; the expected output is that text uppercased.
        String octets = new String(new char[200]).replace("\0", "ab");
        String values[][] = {
            { "BOOLEAN", "FALSE", "00" }, { "INTEGER", "-129", "FF7F" }, { "ENUMERATED", "128", "0080" },
            { "REAL", "-0.375", "C0FD03" }, { "OBJECT IDENTIFIER", "2.999.3", "883703" },
            { "BIT STRING", "", "00" }, { "OCTET STRING", octets, octets.toUpperCase() }
        };
        // Each row is a type, an input text and the expected content octets under context tag 9;
        // the type name is the assertion message, so a failure tells which row broke.
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i][0], "<_CONTEXT tagNum=\"9\" valueEncoding=\"PRIMITIVE\">" + values[i][2] + "</_CONTEXT>",
                    unlabel("<v type=\"" + values[i][0] + "\" tagClass=\"CONTEXT\" tagNum=\"9\" tagging=\"IMPLICIT\">" + values[i][1] + "</v>", null));
        try
        {
            // Text that is not a number must stop the parse with a SAXException naming the type
            // and the value.
            unlabel("<v type=\"INTEGER\" tagClass=\"CONTEXT\" tagNum=\"9\" tagging=\"IMPLICIT\">twelve</v>", null);
            fail("no SAXException");
        }
        catch (SAXException e)
        {
            assertEquals("Bad value of _INTEGER: twelve", e.getMessage());
        }
    }
}
