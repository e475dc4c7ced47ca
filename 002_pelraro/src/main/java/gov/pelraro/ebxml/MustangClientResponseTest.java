/*
 * Declares an empty JUnit TestCase subclass in the package of MustangClientResponse.
 */
package gov.pelraro.ebxml;

import junit.framework.TestCase;

public class MustangClientResponseTest extends TestCase
{
}
