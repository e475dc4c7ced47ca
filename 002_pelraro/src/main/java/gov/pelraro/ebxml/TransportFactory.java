/*
 * Declares an empty public class; it holds no members at all.
 */
package gov.pelraro.ebxml;

public class TransportFactory
{
}
