/*
 * SAX error handler that prints the stack trace of warnings and recoverable errors, using the
 * wrapped exception when one is set, and lets parsing continue; fatal errors are rethrown instead.
 */
package com.ibm.xml.policy.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandlerImpl implements ErrorHandler {

    private void printStackTrace(SAXException saxe) {
        Exception ex = saxe.getException();
        if (ex == null) {
            ex = saxe;
        }
        ex.printStackTrace();
    }

    public void warning(SAXParseException saxe) throws SAXException {
        printStackTrace(saxe);
    }

    public void error(SAXParseException saxe) throws SAXException {
        printStackTrace(saxe);
    }

    public void fatalError(SAXParseException saxe) throws SAXException {
        // Throwing here ends the parse, and the parser's caller receives this exception.
        throw saxe;
    }
}
