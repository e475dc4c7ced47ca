package gov.pelraro.mustang.util;

/**
 * Converts Enum values to and from their names; XStream's own converter does the work.
 */
public class EnumConverter extends com.thoughtworks.xstream.converters.enums.EnumConverter {
}
