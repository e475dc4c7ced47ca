/*
 * Turns a stream of Xerces XNI document events into serialized XML bytes. Each engine pushes the
 * events it keeps into a Xerces SAXParser, which passes them as SAX callbacks to an XMLSerializer
 * that writes UTF-8 to the stream given to setOutputStream. setOutputStream must be called before
 * the events arrive: it discards any earlier parser and, for a null stream, leaves none, so later
 * events are dropped. The Element engine keeps only the first element's subtree and the Content
 * engine keeps every event, and getType reports the XML Encryption type identifier matching each
 * choice. Both configure the serializer to leave out the XML declaration and document type and to
 * keep whitespace.
 */
package com.ibm.xml.enc.xni;

import java.io.IOException;
import java.io.OutputStream;

import com.ibm.xml.policy.util.ErrorHandlerImpl;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * The work of serialization is handled by these classes.
 */
public abstract class XNISerializationEngine implements XMLDocumentHandler {

    /**
     * Returns the XML Encryption type identifier for what the engine writes: a whole element for
     * the Element engine, or everything in the event stream for the Content engine.
     */
    public abstract String getType();
    /**
     * Must be called before any event is delivered. Each call builds a fresh parser and serializer
     * for the given stream, so calling it again lets one engine write several outputs in turn.
     */
    public abstract void setOutputStream(OutputStream outStream);

    // XMLDocumentHandler

    public abstract void startDocument(XMLLocator locator, String encoding,
                                       NamespaceContext namespaceContext, Augmentations augs)
        throws XNIException ;
    public abstract void xmlDecl(String version, String encoding,
                                 String standalone, Augmentations augs)
        throws XNIException ;
    public abstract void doctypeDecl(String rootElement,
                                     String publicId, String systemId,
                                     Augmentations augs)
        throws XNIException ;
    public abstract void comment(XMLString text, Augmentations augs)
        throws XNIException ;
    public abstract void processingInstruction(String target, XMLString data, Augmentations augs)
        throws XNIException ;
    public abstract void startElement(QName element, XMLAttributes attrs, Augmentations augs)
        throws XNIException ;
    public abstract void emptyElement(QName element, XMLAttributes attrs, Augmentations augs)
        throws XNIException ;
    public abstract void startGeneralEntity(String name,
                                            XMLResourceIdentifier id, 
                                            String encoding,
                                            Augmentations augs)
        throws XNIException ;
    public abstract void textDecl(String version, String encoding,
                                  Augmentations augs) 
        throws XNIException ;
    public abstract void endGeneralEntity(String name, Augmentations augs)
        throws XNIException ;
    public abstract void characters(XMLString text, Augmentations augs)
        throws XNIException ;
    public abstract void ignorableWhitespace(XMLString text, Augmentations augs)
        throws XNIException ;
    public abstract void endElement(QName element, Augmentations augs)
        throws XNIException ;
    public abstract void startCDATA(Augmentations augs)
        throws XNIException ;
    public abstract void endCDATA(Augmentations augs)
        throws XNIException ;
    public abstract void endDocument(Augmentations augs)
        throws XNIException ;

    /**
     * Kept only to satisfy the XMLDocumentHandler contract; in this file only the getter reads it.
     */
    private XMLDocumentSource fDocumentSource;

    public void setDocumentSource(XMLDocumentSource source) { fDocumentSource = source; }

    public XMLDocumentSource getDocumentSource() { return fDocumentSource; }

    /**
     * Forwards only the first element the handler sees, with everything nested inside it. Events
     * before that element, including xmlDecl and doctypeDecl, and events after it closes,
     * including endDocument, are dropped because fInScope is false then. startDocument alone is
     * always forwarded, since it hands the parser the namespace context its elements need.
     */
    static class XMLElement extends XNISerializationEngine {

        /**
         * Puts the Element engine back in its starting state so a new stream starts a new search
         * for the first element. Without clearing fFirstElement, a second output would never
         * receive any element.
         */
        private void reset() {
            fSAXParser = null;
            fFirstElement = true;
            fInScope = false;
            fDepthOfNestOfElements = 0;
        }

        /**
         * Identifies output that is one whole element, tags included.
         */
        public String getType() { return "http://www.w3.org/2001/04/xmlenc#Element"; }

        public void setOutputStream(OutputStream outStream) {
            reset();
            if (outStream == null) {
                return;
            }
            // UTF-8 with no declaration and no document type leaves only the serialized nodes in
            // the output. Preserve-space keeps whitespace text as received instead of letting the
            // serializer reformat it.
            OutputFormat outputFormat = new OutputFormat();
            outputFormat.setEncoding("UTF-8");
            outputFormat.setOmitDocumentType(true);
            outputFormat.setOmitXMLDeclaration(true);
            outputFormat.setPreserveSpace(true);
            ContentHandler contentHandler = null;
            try {
                // Events go from the parser to this content handler, then through the serializer
                // to outStream.
                contentHandler = new XMLSerializer(outStream, outputFormat).asContentHandler();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Xerces' SAXParser also implements XMLDocumentHandler, so here it takes XNI events
            // directly and converts them to SAX calls instead of reading any input.
            fSAXParser = new SAXParser();
            fSAXParser.setContentHandler(contentHandler);
            fSAXParser.setErrorHandler(new ErrorHandlerImpl());
            try {
                // With namespaces on, the content handler gets namespace URIs and local names.
                // With namespace-prefixes on, xmlns attributes are also reported as ordinary
                // attributes, so the serializer writes the declarations out.
                fSAXParser.setFeature("http://xml.org/sax/features/namespaces", true);
                fSAXParser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            }
            catch (SAXException e) {
                // If a feature is rejected, the wrapped exception, or the SAXException itself when
                // nothing is wrapped, is printed and setup goes on.
                Exception ex = e.getException();
                if (ex == null) {
                    ex = e;
                }
                ex.printStackTrace();
            }
            // The reset comes after the handlers and features are set and before any event is
            // pushed into the parser.
            fSAXParser.reset();
            return;
        }

        /**
         * Null until setOutputStream gets a non-null stream; each forwarding method checks it, so
         * events without a stream only update the scope bookkeeping.
         */
        private SAXParser fSAXParser;

        /**
         * True until the first startElement or emptyElement arrives. After that no later element
         * can open a scope, so at most one subtree is written for each setOutputStream call.
         */
        private boolean fFirstElement = true;
        /**
         * Gates every forwarding method except startDocument, and is true only while events belong
         * to the first element's subtree.
         */
        private boolean fInScope;
        /**
         * Number of open elements in the subtree, counting the first element itself. It is 1 right
         * after the first element opens, and the scope closes when it drops below 1.
         */
        private int fDepthOfNestOfElements;

        public XMLElement() {
        }

        // XMLDocumentHandler

        public void startDocument(XMLLocator locator, String encoding,
                                  NamespaceContext namespaceContext, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.startDocument(locator, encoding, namespaceContext, augs);
            }
            return;	
        }

        public void xmlDecl(String version, String encoding,
                            String standalone, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.xmlDecl(version, encoding,
                                   standalone, augs);
            }
            return;	
        }

        public void doctypeDecl(String rootElement,
                                String publicId, String systemId, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.doctypeDecl(rootElement, publicId, systemId, augs);
            }
            return;
        }

        public void comment(XMLString text, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.comment(text, augs);
            }
            return;	
        }

        public void processingInstruction(String target, XMLString data, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.processingInstruction(target, data, augs);
            }
            return;	
        }

        public void startElement(QName element, XMLAttributes attrs, Augmentations augs)
            throws XNIException {
            // Inside the subtree, each start tag adds one level and is forwarded. Elements that
            // arrive after the scope has closed match neither branch and are dropped.
            if (fInScope) {
                fDepthOfNestOfElements++;
                if (fSAXParser != null) {
                    fSAXParser.startElement(element, attrs, augs);
                }
            }
            else if (fFirstElement) {
                // Opening the scope and then calling this method again lets the branch above count
                // the first element, giving depth 1, and forward it, so the first element takes
                // the same path as nested ones.
                fFirstElement = false;
                fInScope = true;			
                startElement(element, attrs, augs);
            }
            return;	    
        }

        public void emptyElement(QName element, XMLAttributes attrs, Augmentations augs)
            throws XNIException {
            // An empty element is replayed as a start followed by an end, so it goes through the
            // same scope and depth bookkeeping, and the parser receives startElement and
            // endElement rather than emptyElement. If it is the first element, depth goes to 1 and
            // back to 0 and the scope closes at once.
            startElement(element, attrs, augs);
            endElement(element, augs);
            return;	
        }

        public void startGeneralEntity(String name,
                                       XMLResourceIdentifier id,
                                       String encoding,
                                       Augmentations augs)
            throws XNIException {
            // Entity boundaries are forwarded only inside the subtree, the same as content.
            if (fInScope && fSAXParser != null) {
                fSAXParser.startGeneralEntity(name,  id, encoding, augs);
            }
            return;	
        }

        public void textDecl(String version, String encoding,
                             Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.textDecl(version, encoding, augs);
            }
            return;	
        }

        public void endGeneralEntity(String name, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.endGeneralEntity(name, augs);
            }
            return;	
        }

        public void characters(XMLString text, Augmentations augs)
            throws XNIException {
            // Text before the first element or after it closes, such as whitespace between
            // top-level nodes, is dropped here.
            if (fInScope && fSAXParser != null) {
                fSAXParser.characters(text, augs);
            }
            return;	
        }

        public void ignorableWhitespace(XMLString text, Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.ignorableWhitespace(text, augs);
            }
            return;	
        }

        public void endElement(QName element, Augmentations augs)
            throws XNIException {
            // Trace for a root a holding an empty child b: start a opens the scope at depth 1; b
            // goes to 2, and its end brings depth back to 1; end a is forwarded, depth becomes 0
            // and the scope closes.
            if (fInScope) {

                // The end tag is forwarded before the depth check, so the closing tag of the first
                // element itself is written.
                if (fSAXParser != null) {
                    fSAXParser.endElement(element, augs);
                }

                fDepthOfNestOfElements--;
                // Once closed, the scope never reopens because fFirstElement is already false. End
                // tags outside the scope are not counted, so depth never goes below 0.
                if (fDepthOfNestOfElements < 1) {
                    fInScope = false;
                }
            }
            return;	    
        }

        public void startCDATA(Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) { 
                fSAXParser.startCDATA(augs);
            }
            return;	
        }

        public void endCDATA(Augmentations augs)
            throws XNIException {
            if (fInScope && fSAXParser != null) {
                fSAXParser.endCDATA(augs);
            }
            return;	
        }

        public void endDocument(Augmentations augs)
            throws XNIException {
            // Reached only if the document ends while the first element is still open, because a
            // completed subtree has already cleared fInScope.
            if (fInScope && fSAXParser != null) {
                fSAXParser.endDocument(augs);
            }
            return;
        }
    }
    
    /**
     * Forwards every event to the parser unfiltered, so comments, processing instructions and text
     * around the root all reach the serializer. The declaration and doctype events are passed on
     * too, but the output format is set to omit them.
     */
    static class XMLContent extends XNISerializationEngine {

        /**
         * Only the parser needs clearing, since this engine keeps no scope state.
         */
        private void reset() {
            fSAXParser = null;
        }

        /**
         * Identifies output that holds the whole event stream rather than one selected element.
         */
        public String getType() { return "http://www.w3.org/2001/04/xmlenc#Content"; }

        /**
         * Builds the same serializer and parser chain as the Element engine, with the same format
         * and namespace settings.
         */
        public void setOutputStream(OutputStream outStream) {
            reset();
            if (outStream == null) {
                return;
            }
            OutputFormat outputFormat = new OutputFormat();
            outputFormat.setEncoding("UTF-8");
            outputFormat.setOmitDocumentType(true);
            outputFormat.setOmitXMLDeclaration(true);
            outputFormat.setPreserveSpace(true);
            ContentHandler contentHandler = null;
            try {
                contentHandler = new XMLSerializer(outStream, outputFormat).asContentHandler();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            fSAXParser = new SAXParser();
            fSAXParser.setContentHandler(contentHandler);
            fSAXParser.setErrorHandler(new ErrorHandlerImpl());
            try {
                fSAXParser.setFeature("http://xml.org/sax/features/namespaces", true);
                fSAXParser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            }
            catch (SAXException e) {
                Exception ex = e.getException();
                if (ex == null) {
                    ex = e;
                }
                ex.printStackTrace();
            }
            fSAXParser.reset();
            return;
        }

        /**
         * Null until a non-null stream is set; while null, every event is ignored.
         */
        private SAXParser fSAXParser;

        public XMLContent() {
        }

        // XMLDocumentHandler

        public void startDocument(XMLLocator locator, String encoding,
                                  NamespaceContext namespaceContext, Augmentations augs)
            throws XNIException {
            // Hands the parser the locator and namespace context it uses for all later events.
            if (fSAXParser != null) {
                fSAXParser.startDocument(locator, encoding, namespaceContext, augs);
            }
            return;	
        }

        public void xmlDecl(String version, String encoding,
                            String standalone, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.xmlDecl(version, encoding,
                                   standalone, augs);
            }
            return;	
        }

        public void doctypeDecl(String rootElement,
                                String publicId, String systemId, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.doctypeDecl(rootElement, publicId, systemId, augs);
            }
            return;
        }

        public void comment(XMLString text, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.comment(text, augs);
            }
            return;	
        }

        public void processingInstruction(String target, XMLString data, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.processingInstruction(target, data, augs);
            }
            return;	
        }

        public void startElement(QName element, XMLAttributes attrs, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.startElement(element, attrs, augs);
            }
            return;	    
        }

        public void emptyElement(QName element, XMLAttributes attrs, Augmentations augs)
            throws XNIException {
            // Unlike the Element engine, an empty element is passed on as a single emptyElement
            // call, since there is no depth to track.
            if (fSAXParser != null) {
                fSAXParser.emptyElement(element, attrs, augs);
            }
            return;	
        }

        public void startGeneralEntity(String name,
                                       XMLResourceIdentifier id,
                                       String encoding,
                                       Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.startGeneralEntity(name,  id, encoding, augs);
            }
            return;	
        }

        public void textDecl(String version, String encoding,
                             Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.textDecl(version, encoding, augs);
            }
            return;	
        }

        public void endGeneralEntity(String name, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.endGeneralEntity(name, augs);
            }
            return;	
        }

        public void characters(XMLString text, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.characters(text, augs);
            }
            return;	
        }

        public void ignorableWhitespace(XMLString text, Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.ignorableWhitespace(text, augs);
            }
            return;	
        }

        public void endElement(QName element, Augmentations augs)
            throws XNIException {
            // End tags are forwarded with no bookkeeping, so the output can hold more than one
            // top-level element when the events do.
            if (fSAXParser != null) {
                fSAXParser.endElement(element, augs);
            }
            return;	    
        }

        public void startCDATA(Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) { 
                fSAXParser.startCDATA(augs);
            }
            return;	
        }

        public void endCDATA(Augmentations augs)
            throws XNIException {
            if (fSAXParser != null) {
                fSAXParser.endCDATA(augs);
            }
            return;	
        }

        public void endDocument(Augmentations augs)
            throws XNIException {
            // When a stream is set, endDocument always reaches the parser here, so the SAX
            // document is closed after the last event.
            if (fSAXParser != null) {
                fSAXParser.endDocument(augs);
            }
            return;
        }
    }
}
