package com.ibm.xml.policy.xacl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between Date and text in one fixed format: US locale, SHORT date and SHORT time as
 * "M/d/yy h:mm a", for example "4/16/02 10:30 AM", whatever the JDK's own SHORT styles are.
 * Date2String output therefore parses back with String2Date, but minutes are the finest unit kept.
 */
public class XaclDateFormat {

    private static final int style = DateFormat.SHORT;
	
    public static String getCurrentTime() {

		Date currentTime = new Date(System.currentTimeMillis());

        // Each call gets a new DateFormat because DateFormat instances are not thread-safe.
        DateFormat df = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
                                                       
        return df.format(currentTime);
    }

    public static String Date2String(Date date) {

        DateFormat df = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
                                                       
        return df.format(date);
    }
    
    public static Date String2Date(String str) throws XaclException {

        DateFormat df = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
                                                       
        
        try {
            // Any parse failure is reported as DATE_FORMAT_ERROR and carries the input text.
            return df.parse(str);
        } catch (Exception e) {
            throw new XaclException(XaclException.DATE_FORMAT_ERROR, "in interpreting " + str);
        }
    }
}
