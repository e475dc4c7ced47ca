/*
 * Rewrites a SAX stream of ASN.1 values described by XML attributes (type, tagClass, tagging,
 * tagNum, encoding) into a stream whose elements are named after the ASN.1 type or tag class, such
 * as _SEQUENCE or _CONTEXT, and passes it to a wrapped ContentHandler. When an element has a type
 * attribute, its own name is dropped. startElement routes each element by whether it has type and
 * tagClass attributes, and every branch pushes one stack of output names that endElement pops and
 * closes innermost first. A simple value's start event and text are held back until endElement,
 * where the value may be base64-decoded, DER-encoded for implicit tags and re-encoded. Implicit
 * tags of TAGGED or DEFINED types are buffered until a later event shows whether they are
 * PRIMITIVE or CONSTRUCTED.
 */
package com.ibm.xml.asn1;

import com.ibm.util.Hex;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class UnlabelSAX
        extends DefaultHandler
{

    private static final String EMPTY = "";

    /**
     * Receives the rewritten events; every output element is started with an empty namespace URI
     * and local name, and only the qualified name set.
     */
    private ContentHandler handler;

    /**
     * Created for the first implicitly tagged simple value and reinitialised on each later use, so
     * one encoder instance serves all such values.
     */
    private SAX2ASN1 encoder;

    /**
     * Output encoding for BIT STRING and OCTET STRING values and for implicit-tag contents; when
     * null, values are written as decoded and no encoding attribute is added. init does not reset
     * it.
     */
    private String encoding;

    /**
     * Holds one Stack of output element names per open input element, in nesting order. endElement
     * pops the top stack and closes its names last-pushed first; an untagged CHOICE pushes an
     * empty stack so the pops stay matched.
     */
    private Stack typeNames;
    /**
	    Type name of simple element.

	 */
    private String typeName;

    /**
     * Pending implicit tags as alternating entries: a String element name followed by its
     * AttributesImpl, which lacks valueEncoding until flushBufferedElements adds it.
     */
    private Vector elems;

    /**
     * True between a simple element's start and end; characters are only collected while it is
     * set.
     */
    private boolean isSimple;

    private StringBuffer charBuf;

    /**
     * Type name with spaces, such as BIT STRING, that selects the decoding and encoding of the
     * held-back value; reset to null only after a BIT or OCTET STRING is written.
     */
    private String simpleTypeName;

    /**
     * Encoding of the incoming value text, taken from its encoding attribute; null means the text
     * is used as it stands.
     */
    private String simpleEncoding;

    /**
     * Bit count of an encoded BIT STRING, read from its length attribute, or -1 when none was
     * given; passed to the base64 bit-string decoder.
     */
    private int length;
    /**
	    Element name of simple element.

	 */
    private String elemName;

    /**
     * Attributes for the held-back start event of the simple element; filled at start and possibly
     * extended with encoding and length at end.
     */
    private AttributesImpl attList;

    /**
     * The output encoding starts null, so until setEncoding is called values are written without
     * re-encoding.
     */
    public UnlabelSAX(ContentHandler handler)
    {
        this.handler = handler;
        encoder = null;
        encoding = null;
        init();
    }

    /**
     * Resets the per-document parsing state. The handler, the output encoding and the shared
     * encoder are kept, so after init the instance can process another document.
     */
    public void init()
    {
        typeNames = new Stack();
        typeName = null;
        elems = new Vector();
        isSimple = false;
        charBuf = null;
        simpleTypeName = null;
        simpleEncoding = null;
        length = -1;
    }

    /**
     * Read each time a simple element ends, so a change applies to every value that ends
     * afterwards.
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public void startDocument()
            throws SAXException
    {
        handler.startDocument();
    }

    public void endDocument()
            throws SAXException
    {
        handler.endDocument();
    }

    /**
     * The element's own name is used only when it has no type attribute. Example: <foo
     * type="INTEGER"> goes to startElementWithNoTag, and the same element with a tagClass
     * attribute goes to startElementWithTag.
     */
    public void startElement(String uri, String localName, String name, Attributes atts)
            throws SAXException
    {
        String ty = atts.getValue("type");
        if (ty == null)
            startPlainElement(name, atts);
        else
        {
            String tc = atts.getValue("tagClass");
            if (tc == null)
                startElementWithNoTag(atts);
            else
                startElementWithTag(atts);
        }
    }

    /**
     * Accepts elements already named in output form and passes them on. Simple types are held
     * back, structured ones are started at once with no attributes, and tag-class elements keep
     * tagNum and valueEncoding. The name itself is pushed so endElement closes it, and any other
     * name is rejected.
     */
    private void startPlainElement(String name, Attributes atts)
            throws SAXException
    {
        if (name.equals("_BOOLEAN") || name.equals("_INTEGER") || name.equals("_ENUMERATED") || name.equals("_REAL") || name.equals("_BIT_STRING") || name.equals("_OCTET_STRING") || name.equals("_OBJECT_IDENTIFIER") || name.equals("_NumericString") || name.equals("_PrintableString") || name.equals("_TeletexString") || name.equals("_T61String") || name.equals("_VideotexString") || name.equals("_VisibleString") || name.equals("_ISO646String") || name.equals("_IA5String") || name.equals("_GraphicString") || name.equals("_GeneralString") || name.equals("_GeneralizedTime") || name.equals("_UTCTime") || name.equals("_ObjectDescriptor"))
            startBooleanGroup(name, atts);
        else
        if (name.equals("_NULL") || name.equals("_SEQUENCE") || name.equals("_SEQUENCE_OF") || name.equals("_SET") || name.equals("_SET_OF") || name.equals("_EXTERNAL"))
            startSequenceGroup(name, atts);
        else
        if (name.equals("_UNIVERSAL") || name.equals("_APPLICATION") || name.equals("_CONTEXT") || name.equals("_PRIVATE"))
            startUniversalGroup(name, atts);
        else
            throw new SAXException((new StringBuffer()).append("Unknown element name: ").append(name).toString());
        Stack names = new Stack();
        names.push(name);
        typeNames.push(names);
    }

    private void startBooleanGroup(String name, Attributes atts)
            throws SAXException
    {
        isSimple = true;
        charBuf = new StringBuffer();
        // Turns the element name back into a type name: _BIT_STRING becomes BIT STRING.
        simpleTypeName = name.substring(1).replace('_', ' ');
        String en = atts.getValue("encoding");
        if (en != null)
        {
            simpleEncoding = en;
            // A BIT STRING given with an encoding needs a length attribute; without one,
            // Integer.parseInt receives null and throws NumberFormatException.
            if (name.equals("_BIT_STRING"))
                length = Integer.parseInt(atts.getValue("length"));
        }
        elemName = name;
        // Plain simple elements are re-emitted with no attributes; encoding and length may be
        // added when the element ends.
        attList = new AttributesImpl();
    }

    private void startSequenceGroup(String name, Attributes atts)
            throws SAXException
    {
        // Any attributes of the input element are dropped.
        Attributes aa = new AttributesImpl();
        handler.startElement("", "", name, aa);
    }

    private void startUniversalGroup(String name, Attributes atts)
            throws SAXException
    {
        String ve = atts.getValue("valueEncoding");
        // A missing valueEncoding leaves ve null, and the equals call then throws
        // NullPointerException.
        if (ve.equals("PRIMITIVE"))
        {
            // A primitive tag-class element is treated as an OCTET STRING, so its text goes
            // through the same decode and re-encode step when it ends.
            isSimple = true;
            charBuf = new StringBuffer();
            simpleTypeName = "OCTET STRING";
            simpleEncoding = atts.getValue("encoding");
            elemName = name;
            attList = new AttributesImpl();
            attList.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            attList.addAttribute("", "", "valueEncoding", "CDATA", ve);
        } else
        if (ve.equals("CONSTRUCTED"))
        {
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            aa.addAttribute("", "", "valueEncoding", "CDATA", ve);
            handler.startElement("", "", name, aa);
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown value encoding: ").append(ve).toString());
        }
    }

    /**
     * TAGGED and DEFINED without a tagClass fall into the CHOICE branch, which emits no element of
     * its own.
     */
    private void startElementWithNoTag(Attributes atts)
            throws SAXException
    {
        String ty = atts.getValue("type");
        if (ty.equals("BOOLEAN") || ty.equals("INTEGER") || ty.equals("ENUMERATED") || ty.equals("REAL") || ty.equals("BIT STRING") || ty.equals("OCTET STRING") || ty.equals("OBJECT IDENTIFIER") || ty.equals("NumericString") || ty.equals("PrintableString") || ty.equals("TeletexString") || ty.equals("T61String") || ty.equals("VideotexString") || ty.equals("VisibleString") || ty.equals("ISO646String") || ty.equals("IA5String") || ty.equals("GraphicString") || ty.equals("GeneralString") || ty.equals("GeneralizedTime") || ty.equals("UTCTime") || ty.equals("ObjectDescriptor"))
            startBooleanGroupWithNoTag(atts);
        else
        if (ty.equals("NULL"))
            startNullGroupWithNoTag(atts);
        else
        if (ty.equals("SEQUENCE") || ty.equals("SEQUENCE OF") || ty.equals("SET") || ty.equals("SET OF") || ty.equals("EXTERNAL"))
            startSequenceGroupWithNoTag(atts);
        else
        if (ty.equals("CHOICE") || ty.equals("ANY") || ty.equals("TAGGED") || ty.equals("DEFINED"))
            startChoiceGroupWithNoTag(atts);
        else
            throw new SAXException((new StringBuffer()).append("Unknown type: ").append(ty).toString());
    }

    /**
     * An untagged simple value: its _TYPE element, for example _BIT_STRING from BIT STRING, is
     * started only at endElement, together with the collected text.
     */
    private void startBooleanGroupWithNoTag(Attributes atts)
            throws SAXException
    {
        // Implicit tags pending from enclosing TAGGED or DEFINED elements are written first and
        // marked PRIMITIVE, since they wrap this simple value directly.
        if (!elems.isEmpty())
            flushBufferedElements("PRIMITIVE");
        isSimple = true;
        charBuf = new StringBuffer();
        String ty = atts.getValue("type");
        simpleTypeName = ty;
        String en = atts.getValue("encoding");
        if (en != null)
        {
            simpleEncoding = en;
            if (ty.equals("BIT STRING"))
                length = Integer.parseInt(atts.getValue("length"));
        }
        ty = (new StringBuffer()).append("_").append(ty.replace(' ', '_')).toString();
        elemName = ty;
        attList = new AttributesImpl();
        Stack names = new Stack();
        names.push(ty);
        typeNames.push(names);
    }

    /**
     * Starts each pending implicit tag in buffered order, outermost first, sets its valueEncoding
     * to enc, then empties the buffer. Each pass reads two entries, so elems must hold names and
     * attributes in pairs. The matching end events come from the name stacks pushed by
     * startTaggedGroupWithTag.
     */
    private void flushBufferedElements(String enc)
            throws SAXException
    {
        if (!elems.isEmpty())
        {
            Enumeration en = elems.elements();
            do
            {
                if (!en.hasMoreElements())
                    break;
                String na = (String)en.nextElement();
                AttributesImpl aa = (AttributesImpl)en.nextElement();
                aa.addAttribute("", "", "valueEncoding", "CDATA", enc);
                handler.startElement("", "", na, aa);
            } while (true);
            elems.removeAllElements();
        }
    }

    /**
     * NULL is written like an untagged SEQUENCE, but any pending implicit tags around it are
     * marked PRIMITIVE.
     */
    private void startNullGroupWithNoTag(Attributes atts)
            throws SAXException
    {
        startSequenceGroupWithNoTag(atts, "PRIMITIVE");
    }

    private void startSequenceGroupWithNoTag(Attributes atts)
            throws SAXException
    {
        startSequenceGroupWithNoTag(atts, "CONSTRUCTED");
    }

    /**
     * Starts the structured element at once, for example SET OF becomes _SET_OF with no
     * attributes, and pushes that name for endElement to close.
     */
    private void startSequenceGroupWithNoTag(Attributes atts, String enc)
            throws SAXException
    {
        if (!elems.isEmpty())
            flushBufferedElements(enc);
        String ty = atts.getValue("type");
        ty = (new StringBuffer()).append("_").append(ty.replace(' ', '_')).toString();
        Stack names = new Stack();
        names.push(ty);
        Attributes aa = new AttributesImpl();
        handler.startElement("", "", ty, aa);
        typeNames.push(names);
    }

    /**
     * Adds no output element, so the child's elements take its place; the empty stack keeps
     * endElement's pop matched. Pending implicit tags stay buffered for the child.
     */
    private void startChoiceGroupWithNoTag(Attributes atts)
    {
        Stack names = new Stack();
        typeNames.push(names);
    }

    /**
     * Unlike the untagged dispatch, TAGGED and DEFINED here get their own tag-class handling,
     * separate from CHOICE and ANY.
     */
    private void startElementWithTag(Attributes atts)
            throws SAXException
    {
        String ty = atts.getValue("type");
        if (ty.equals("BOOLEAN") || ty.equals("INTEGER") || ty.equals("ENUMERATED") || ty.equals("REAL") || ty.equals("BIT STRING") || ty.equals("OCTET STRING") || ty.equals("OBJECT IDENTIFIER") || ty.equals("NumericString") || ty.equals("PrintableString") || ty.equals("TeletexString") || ty.equals("T61String") || ty.equals("VideotexString") || ty.equals("VisibleString") || ty.equals("ISO646String") || ty.equals("IA5String") || ty.equals("GraphicString") || ty.equals("GeneralString") || ty.equals("GeneralizedTime") || ty.equals("UTCTime") || ty.equals("ObjectDescriptor"))
            startBooleanGroupWithTag(atts);
        else
        if (ty.equals("NULL"))
            startNullGroupWithTag(atts);
        else
        if (ty.equals("SEQUENCE") || ty.equals("SEQUENCE OF") || ty.equals("SET") || ty.equals("SET OF") || ty.equals("EXTERNAL"))
            startSequenceGroupWithTag(atts);
        else
        if (ty.equals("CHOICE") || ty.equals("ANY"))
            startChoiceGroupWithTag(atts);
        else
        if (ty.equals("TAGGED") || ty.equals("DEFINED"))
            startTaggedGroupWithTag(atts);
        else
            throw new SAXException((new StringBuffer()).append("Unknown type: ").append(ty).toString());
    }

    /**
     * A tagged simple value; the tag-class element name is _ followed by tagClass, so CONTEXT
     * gives _CONTEXT.
     */
    private void startBooleanGroupWithTag(Attributes atts)
            throws SAXException
    {
        isSimple = true;
        charBuf = new StringBuffer();
        String tc = atts.getValue("tagClass");
        tc = (new StringBuffer()).append("_").append(tc).toString();
        Stack names = new Stack();
        names.push(tc);
        String ta = atts.getValue("tagging");
        // Explicit: the tag-class element is started now as CONSTRUCTED, and the inner _TYPE
        // element is held back until the end. names holds the tag class and then the type, so the
        // type closes first.
        if (ta.equals("EXPLICIT"))
        {
            if (!elems.isEmpty())
                flushBufferedElements("CONSTRUCTED");
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            aa.addAttribute("", "", "valueEncoding", "CDATA", "CONSTRUCTED");
            handler.startElement("", "", tc, aa);
            String ty = atts.getValue("type");
            simpleTypeName = ty;
            String en = atts.getValue("encoding");
            if (en != null)
            {
                simpleEncoding = en;
                if (ty.equals("BIT STRING"))
                    length = Integer.parseInt(atts.getValue("length"));
            }
            ty = (new StringBuffer()).append("_").append(ty.replace(' ', '_')).toString();
            elemName = ty;
            // The attributes object already passed to the handler is emptied and reused for the
            // deferred inner element.
            aa.clear();
            attList = aa;
            names.push(ty);
        } else
        if (ta.equals("IMPLICIT"))
        {
            // Implicit: no _TYPE element is written. Setting typeName sends the end through
            // endElementWithImplicitTag, which writes the DER contents under the tag-class element
            // marked PRIMITIVE.
            if (!elems.isEmpty())
                flushBufferedElements("PRIMITIVE");
            String ty = atts.getValue("type");
            typeName = ty;
            simpleTypeName = ty;
            String en = atts.getValue("encoding");
            if (en != null)
            {
                simpleEncoding = en;
                if (ty.equals("BIT STRING"))
                    length = Integer.parseInt(atts.getValue("length"));
            }
            elemName = tc;
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            aa.addAttribute("", "", "valueEncoding", "CDATA", "PRIMITIVE");
            attList = aa;
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown tagging: ").append(ta).toString());
        }
        typeNames.push(names);
    }

    private void startNullGroupWithTag(Attributes atts)
            throws SAXException
    {
        startSequenceGroupWithTag(atts, "PRIMITIVE");
    }

    private void startSequenceGroupWithTag(Attributes atts)
            throws SAXException
    {
        startSequenceGroupWithTag(atts, "CONSTRUCTED");
    }

    /**
     * Unlike the simple case, the tag-class element is started immediately with enc as its
     * valueEncoding. For EXPLICIT an inner _TYPE element with no attributes follows, so names
     * holds both.
     */
    private void startSequenceGroupWithTag(Attributes atts, String enc)
            throws SAXException
    {
        if (!elems.isEmpty())
            flushBufferedElements(enc);
        String tc = atts.getValue("tagClass");
        tc = (new StringBuffer()).append("_").append(tc).toString();
        Stack names = new Stack();
        names.push(tc);
        AttributesImpl aa = new AttributesImpl();
        aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
        aa.addAttribute("", "", "valueEncoding", "CDATA", enc);
        handler.startElement("", "", tc, aa);
        // tagging is checked only after the tag-class element has been sent, so an unknown value
        // throws after the handler has already seen that start.
        String ta = atts.getValue("tagging");
        if (ta.equals("EXPLICIT"))
        {
            String ty = atts.getValue("type");
            ty = (new StringBuffer()).append("_").append(ty.replace(' ', '_')).toString();
            names.push(ty);
            aa.clear();
            handler.startElement("", "", ty, aa);
        } else
        if (!ta.equals("IMPLICIT"))
            throw new SAXException((new StringBuffer()).append("Unknown tagging: ").append(ta).toString());
        typeNames.push(names);
    }

    /**
     * A tagged CHOICE or ANY must be EXPLICIT. The tag-class element is written as CONSTRUCTED and
     * the chosen alternative becomes its child; IMPLICIT throws.
     */
    private void startChoiceGroupWithTag(Attributes atts)
            throws SAXException
    {
        Stack names = new Stack();
        String ta = atts.getValue("tagging");
        if (ta.equals("EXPLICIT"))
        {
            if (!elems.isEmpty())
                flushBufferedElements("CONSTRUCTED");
            String tc = atts.getValue("tagClass");
            tc = (new StringBuffer()).append("_").append(tc).toString();
            names.push(tc);
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            aa.addAttribute("", "", "valueEncoding", "CDATA", "CONSTRUCTED");
            handler.startElement("", "", tc, aa);
            typeNames.push(names);
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown tagging: ").append(ta).toString());
        }
    }

    /**
     * An explicit tag is written at once as CONSTRUCTED. An implicit tag is buffered in elems,
     * because PRIMITIVE or CONSTRUCTED depends on the next child's start, or on endElement when
     * there is no child. Either way the tag-class name is pushed to be closed later.
     */
    private void startTaggedGroupWithTag(Attributes atts)
            throws SAXException
    {
        String tc = atts.getValue("tagClass");
        tc = (new StringBuffer()).append("_").append(tc).toString();
        Stack names = new Stack();
        names.push(tc);
        String ta = atts.getValue("tagging");
        if (ta.equals("EXPLICIT"))
        {
            if (!elems.isEmpty())
                flushBufferedElements("CONSTRUCTED");
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            aa.addAttribute("", "", "valueEncoding", "CDATA", "CONSTRUCTED");
            handler.startElement("", "", tc, aa);
        } else
        if (ta.equals("IMPLICIT"))
        {
            if (elems == null)
                elems = new Vector();
            elems.addElement(tc);
            AttributesImpl aa = new AttributesImpl();
            aa.addAttribute("", "", "tagNum", "CDATA", atts.getValue("tagNum"));
            elems.addElement(aa);
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown tagging: ").append(ta).toString());
        }
        typeNames.push(names);
    }

    /**
     * A simple element's start event is deferred to here, so its start, characters and end still
     * reach the handler in that order. Implicit tags still buffered, as those of an element with
     * only text, are written first as PRIMITIVE. Each startElement pushed exactly one stack of
     * names. Popping it closes them innermost first, and an empty stack closes nothing.
     */
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        if (!elems.isEmpty())
            flushBufferedElements("PRIMITIVE");
        if (isSimple)
        {
            String st = charBuf.toString();
            // typeName is non-null only after the IMPLICIT branch of startBooleanGroupWithTag.
            if (typeName == null)
                endElementWithNoTagOrExplicitTag(st);
            else
            {
                endElementWithImplicitTag(st);
                // Cleared so that the next simple element takes the other path unless it is
                // implicitly tagged too.
                typeName = null;
            }
            charBuf = null;
            isSimple = false;
        }
        Stack names = (Stack)typeNames.pop();
        do
        {
            if (names.empty())
                break;
            handler.endElement("", "", (String)names.pop());
        } while (true);
    }

    /**
     * Writes the held-back simple element. A BIT or OCTET STRING is decoded from its input
     * encoding, then re-encoded in the output encoding with an encoding attribute added; a BIT
     * STRING also gets a length equal to the decoded string's length. Other types keep their text
     * unchanged.
     */
    private void endElementWithNoTagOrExplicitTag(String str)
            throws SAXException
    {
        if (simpleTypeName.equals("BIT STRING") || simpleTypeName.equals("OCTET STRING"))
        {
            if (simpleEncoding != null)
                str = decodeString(str, simpleTypeName, simpleEncoding, length);
            if (encoding != null)
            {
                attList.addAttribute("", "", "encoding", "CDATA", encoding);
                if (simpleTypeName.equals("BIT STRING"))
                    attList.addAttribute("", "", "length", "CDATA", String.valueOf(str.length()));
                str = encodeString(str, simpleTypeName, encoding);
            }
            simpleTypeName = null;
            simpleEncoding = null;
            length = -1;
        }
        handler.startElement("", "", elemName, attList);
        elemName = null;
        attList = null;
        // The whole value goes out in one characters call after the start event; the end event
        // comes from endElement's names stack.
        char cc[] = str.toCharArray();
        handler.characters(cc, 0, cc.length);
    }

    /**
     * Recognises only base64, and only for BIT STRING and OCTET STRING; len is the bit count given
     * to the BIT STRING decoder. Anything else throws SAXException.
     */
    private String decodeString(String str, String name, String enc, int len)
            throws SAXException
    {
        String result = null;
        if (name.equals("BIT STRING"))
        {
            if (enc.equals("base64"))
                result = Base64.decodeBitString(str, len);
            else
                throw new SAXException((new StringBuffer()).append("Unknown encoding: ").append(enc).toString());
        } else
        if (name.equals("OCTET STRING"))
        {
            if (enc.equals("base64"))
                result = Base64.decodeOctetString(str);
            else
                throw new SAXException((new StringBuffer()).append("Unknown encoding: ").append(enc).toString());
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown type name: ").append(name).toString());
        }
        return result;
    }

    /**
     * Output-side counterpart of decodeString; any other encoding or type name throws
     * SAXException.
     */
    private String encodeString(String str, String name, String enc)
            throws SAXException
    {
        String result = null;
        if (name.equals("BIT STRING"))
        {
            if (enc.equals("base64"))
                result = Base64.encodeBitString(str);
            else
                throw new SAXException((new StringBuffer()).append("Unknown encoding: ").append(enc).toString());
        } else
        if (name.equals("OCTET STRING"))
        {
            if (enc.equals("base64"))
                result = Base64.encodeOctetString(str);
            else
                throw new SAXException((new StringBuffer()).append("Unknown encoding: ").append(enc).toString());
        } else
        {
            throw new SAXException((new StringBuffer()).append("Unknown type name: ").append(name).toString());
        }
        return result;
    }

    /**
     * Decodes the value as in the untagged path, DER-encodes it as its declared type and keeps
     * only the contents as hex. With an output encoding, that hex string is encoded as an OCTET
     * STRING and an encoding attribute is added; no length attribute is written here.
     */
    private void endElementWithImplicitTag(String str)
            throws SAXException
    {
        if (simpleTypeName.equals("BIT STRING") || simpleTypeName.equals("OCTET STRING"))
        {
            if (simpleEncoding != null)
                str = decodeString(str, simpleTypeName, simpleEncoding, length);
            simpleTypeName = null;
            simpleEncoding = null;
            length = -1;
        }
        // typeName still holds the declared type here, even for a BIT or OCTET STRING whose
        // simpleTypeName was just cleared.
        str = encodeValue(str, typeName);
        if (encoding != null)
        {
            attList.addAttribute("", "", "encoding", "CDATA", encoding);
            str = encodeString(str, "OCTET STRING", encoding);
        }
        handler.startElement("", "", elemName, attList);
        elemName = null;
        attList = null;
        char cc[] = str.toCharArray();
        handler.characters(cc, 0, cc.length);
    }

    /**
     * Feeds str to the SAX2ASN1 encoder as a one-element document, for example INTEGER becomes
     * _INTEGER. It then keeps only the value part of the resulting TLV and returns it as hex
     * through Hex.toString.
     */
    private String encodeValue(String str, String name)
            throws SAXException
    {
        if (encoder == null)
            encoder = new SAX2ASN1();
        else
            encoder.init();
        String ty = (new StringBuffer()).append("_").append(name.replace(' ', '_')).toString();
        Attributes aa = new AttributesImpl();
        encoder.startElement("", "", ty, aa);
        char cc[] = str.toCharArray();
        encoder.characters(cc, 0, cc.length);
        encoder.endElement("", "", ty);
        byte bb[] = encoder.toByteArray();
        bb = getValue(bb);
        return Hex.toString(bb);
    }

    /**
     * Skips the tag byte and the length field, reading the length from the second byte. If bit 7
     * is clear, that byte is the length and the value starts at 2: 02 01 05 gives 05. Otherwise
     * its low seven bits count further length bytes: 04 81 C8 has one, so the value starts at 3
     * and is tlv.length minus 3 bytes long.
     */
    private byte[] getValue(byte tlv[])
    {
        byte value[] = null;
        if ((128 & tlv[1]) == 0)
            value = getByteArray(tlv, 2, tlv.length - 2);
        else
        {
            int l = 127 & tlv[1];
            value = getByteArray(tlv, l + 2, tlv.length - l - 2);
        }
        return value;
    }

    /**
     * Copies len bytes, starting at byts[off], into a new array.
     */
    private byte[] getByteArray(byte byts[], int off, int len)
    {
        byte copy[] = new byte[len];
        int i = 0;
        for (int j = off; i < len; j++)
        {
            copy[i] = byts[j];
            i++;
        }

        return copy;
    }

    /**
     * Text outside a simple element, such as whitespace between structured elements, is dropped. A
     * value split over several calls is joined in charBuf.
     */
    public void characters(char chars[], int start, int length)
            throws SAXException
    {
        if (isSimple)
            charBuf.append(chars, start, length);
    }
}
