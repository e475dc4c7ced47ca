package gov.pelraro.ebxml.configuration;

/**
 * Enumeration of the possible versions of an activation key.  A version not listed here is assumed to be invalid.
 */
public enum ActivationVersion
{
    v1,
    a
}
