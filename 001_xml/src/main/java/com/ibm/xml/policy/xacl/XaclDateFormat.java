package com.ibm.xml.policy.xacl;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between Date and text in one fixed format: US locale, SHORT date and SHORT time.
 * Date2String output therefore parses back with String2Date, but minutes are the finest unit kept.
 */
public class XaclDateFormat {

    private static final int style = DateFormat.SHORT;
	
    public static String getCurrentTime() {

		Date currentTime = new Date(System.currentTimeMillis());

        // Each call gets a new DateFormat because DateFormat instances are not thread-safe.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                       DateFormat.SHORT,
                                                       Locale.US);
                                                       
        return df.format(currentTime);
    }

    public static String Date2String(Date date) {

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                       DateFormat.SHORT,
                                                       Locale.US);
                                                       
        return df.format(date);
    }
    
    public static Date String2Date(String str) throws XaclException {

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                       DateFormat.SHORT,
                                                       Locale.US);
                                                       
        
        try {
            // Any parse failure is reported as DATE_FORMAT_ERROR and carries the input text.
            return df.parse(str);
        } catch (Exception e) {
            throw new XaclException(XaclException.DATE_FORMAT_ERROR, "in interpreting " + str);
        }
    }
}
