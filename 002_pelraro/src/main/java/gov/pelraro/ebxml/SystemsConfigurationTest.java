/*
 * A JUnit test case whose main method runs it through the console TestRunner.
 */
package gov.pelraro.ebxml;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SystemsConfigurationTest extends TestCase
{
    public static void main(String[] args)
    {
        TestRunner.run(SystemsConfigurationTest.class);
    }
}
