/*
 * Declares an empty public class with no fields or methods.
 */
package gov.pelraro.ebxml;

public class TestTransport
{
}
