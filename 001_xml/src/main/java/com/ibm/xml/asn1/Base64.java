package com.ibm.xml.asn1;

import com.ibm.util.Hex;

import org.apache.xerces.impl.dv.util.HexBin;

/**
 * Base64 forms of the BIT STRING and OCTET STRING values of UnlabelSAX. The text form of a BIT
 * STRING is a string of '0' and '1'; its base64 form holds the bits packed from the most
 * significant bit of each byte, the last byte padded with zeros, and the bit count travels
 * apart in the length attribute. The text form of an OCTET STRING is hex.
 */
public class Base64
{

    /**
     * Line breaks and other characters outside the base64 alphabet are skipped.
     */
    public static String decodeBitString(String str, int length)
    {
        byte bb[] = java.util.Base64.getMimeDecoder().decode(str);
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++)
            sb.append((bb[i / 8] >> 7 - i % 8 & 1) == 0 ? '0' : '1');
        return sb.toString();
    }

    public static String decodeOctetString(String str)
    {
        return Hex.toString(java.util.Base64.getMimeDecoder().decode(str));
    }

    public static String encodeBitString(String str)
    {
        return java.util.Base64.getEncoder().encodeToString(toBytes(str));
    }

    public static String encodeOctetString(String str)
    {
        return java.util.Base64.getEncoder().encodeToString(hexToBytes(str));
    }

    /**
     * Packs a string of '0' and '1' eight bits a byte, the last byte padded with zeros.
     */
    static byte[] toBytes(String bits)
    {
        byte bb[] = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++)
        {
            char c = bits.charAt(i);
            if (c == '1')
                bb[i / 8] |= 128 >> i % 8;
            else
            if (c != '0')
                throw new IllegalArgumentException((new StringBuffer()).append("Not a bit: ").append(c).toString());
        }
        return bb;
    }

    /**
     * Reads hex text in either case, with whitespace around it.
     */
    static byte[] hexToBytes(String hex)
    {
        byte bb[] = HexBin.decode(hex.trim());
        if (bb == null)
            throw new IllegalArgumentException((new StringBuffer()).append("Not hex: ").append(hex).toString());
        return bb;
    }
}
