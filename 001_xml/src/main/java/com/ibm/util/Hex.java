package com.ibm.util;

import org.apache.xerces.impl.dv.util.HexBin;

/**
 * Hex text of bytes, two upper-case digits a byte, as written by the served Xerces.
 */
public class Hex
{

    public static String toString(byte bytes[])
    {
        return HexBin.encode(bytes);
    }
}
