package com.ibm.xml.asn1;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DER encoder of one unlabelled element of a simple universal type, such as
 * &lt;_INTEGER&gt;12345&lt;/_INTEGER&gt;, read in the text forms UnlabelSAX writes: TRUE or FALSE
 * for BOOLEAN; decimal numbers for INTEGER, ENUMERATED and REAL; '0' and '1' for BIT STRING; hex
 * for OCTET STRING; dotted arcs for OBJECT IDENTIFIER; the characters of strings and times.
 */
public class SAX2ASN1
        extends DefaultHandler
{

    private static final String NAMES[] = {
        "_BOOLEAN", "_INTEGER", "_BIT_STRING", "_OCTET_STRING", "_OBJECT_IDENTIFIER", "_ObjectDescriptor", "_REAL", "_ENUMERATED", "_NumericString", "_PrintableString", "_TeletexString", "_T61String", "_VideotexString", "_IA5String", "_UTCTime", "_GeneralizedTime", "_GraphicString", "_VisibleString", "_ISO646String", "_GeneralString"
    };

    private static final int TAGS[] = {
        1, 2, 3, 4, 6, 7, 9, 10, 18, 19, 20, 20, 21, 22, 23, 24, 25, 26, 26, 27
    };

    /**
     * Universal tag number of the open element, or -1 when none is open.
     */
    private int tag;

    private StringBuffer charBuf;

    private byte der[];

    public SAX2ASN1()
    {
        init();
    }

    public void init()
    {
        tag = -1;
        charBuf = null;
        der = null;
    }

    public void startElement(String uri, String localName, String name, Attributes atts)
            throws SAXException
    {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(name))
                tag = TAGS[i];
        if (tag < 0)
            throw new SAXException((new StringBuffer()).append("Unknown element name: ").append(name).toString());
        charBuf = new StringBuffer();
    }

    public void characters(char chars[], int start, int length)
            throws SAXException
    {
        if (charBuf != null)
            charBuf.append(chars, start, length);
    }

    /**
     * Writes tag, length and content octets; the length takes the short form below 128 and
     * otherwise 0x80 plus the count of the big-endian length bytes that follow.
     */
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        String str = charBuf.toString();
        byte content[];
        try
        {
            content = encodeContent(str);
        }
        catch (IllegalArgumentException e)
        {
            throw new SAXException((new StringBuffer()).append("Bad value of ").append(name).append(": ").append(str).toString(), e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 128)
            out.write(len);
        else
        {
            int n = 0;
            for (int l = len; l > 0; l >>= 8)
                n++;
            out.write(128 | n);
            for (int i = n - 1; i >= 0; i--)
                out.write(len >> 8 * i);
        }
        out.write(content, 0, len);
        der = out.toByteArray();
        tag = -1;
        charBuf = null;
    }

    public byte[] toByteArray()
    {
        return der;
    }

    private byte[] encodeContent(String str)
    {
        switch (tag)
        {
        case 1:
            if (str.trim().equalsIgnoreCase("TRUE"))
                return new byte[] { -1 };
            if (str.trim().equalsIgnoreCase("FALSE"))
                return new byte[] { 0 };
            throw new IllegalArgumentException("Not a BOOLEAN");

        case 2:
        case 10:
            return (new BigInteger(str.trim())).toByteArray();

        case 3:
            // The first content octet counts the unused bits of the last byte.
            str = str.trim();
            byte bb[] = Base64.toBytes(str);
            byte bits[] = new byte[bb.length + 1];
            bits[0] = (byte)(bb.length * 8 - str.length());
            System.arraycopy(bb, 0, bits, 1, bb.length);
            return bits;

        case 4:
            return Base64.hexToBytes(str);

        case 6:
            return encodeObjectIdentifier(str.trim());

        case 9:
            return encodeReal(Double.parseDouble(str.trim()));

        default:
            try
            {
                return str.getBytes("ISO-8859-1");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalArgumentException(e.toString());
            }
        }
    }

    /**
     * The first two arcs make one subidentifier, 40 * first + second; each subidentifier is
     * written in base 128, high digits first, every byte but the last with bit 8 set.
     */
    private static byte[] encodeObjectIdentifier(String str)
    {
        String arcs[] = str.split("\\.");
        if (arcs.length < 2)
            throw new IllegalArgumentException("Fewer than two arcs");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++)
        {
            long arc = Long.parseLong(arcs[i]);
            if (i == 1)
                arc += 40 * Long.parseLong(arcs[0]);
            int n = 1;
            while (n < 10 && arc >>> 7 * n != 0)
                n++;
            for (int j = n - 1; j >= 0; j--)
                out.write((int)(arc >>> 7 * j) & 127 | (j > 0 ? 128 : 0));
        }
        return out.toByteArray();
    }

    /**
     * Zero has no content octets and the infinities and NaN have one special octet. Other values
     * are written in base 2 as sign, exponent E and an odd mantissa N, the value being N * 2^E.
     */
    private static byte[] encodeReal(double d)
    {
        if (d == 0)
            return new byte[0];
        if (Double.isNaN(d))
            return new byte[] { 66 };
        if (Double.isInfinite(d))
            return new byte[] { (byte)(d > 0 ? 64 : 65) };
        long bits = Double.doubleToLongBits(d);
        int exp = (int)(bits >> 52 & 2047);
        long mant = bits & 0xfffffffffffffL;
        if (exp == 0)
            exp = 1;
        else
            mant |= 1L << 52;
        exp -= 1075;
        while ((mant & 1) == 0)
        {
            mant >>= 1;
            exp++;
        }
        byte ee[] = BigInteger.valueOf(exp).toByteArray();
        byte mm[] = BigInteger.valueOf(mant).toByteArray();
        int off = mm[0] == 0 ? 1 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(128 | (d < 0 ? 64 : 0) | ee.length - 1);
        out.write(ee, 0, ee.length);
        out.write(mm, off, mm.length - off);
        return out.toByteArray();
    }
}
