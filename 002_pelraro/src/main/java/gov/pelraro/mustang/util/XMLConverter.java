package gov.pelraro.mustang.util;

import com.thoughtworks.xstream.XStream;

/**
 * Convert XML into an object graph, with a customized converter routines that support Enum type.
 */
public class XMLConverter extends XStream {

    public XMLConverter() {
        this.registerConverter(new EnumConverter());
    }
}
