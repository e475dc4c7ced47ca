/*
 * Sends a payload, a ping or a certificate lookup as a multipart HTTP post that carries a SOAP
 * ebXML envelope, then splits the multipart reply and checks it with regular expressions. send,
 * ping and getCertFromLdap each log in through the shared context, build an envelope, wrap it in
 * FileParts and pass them to doPost. doPost writes the reply's boundary into a caller-supplied
 * buffer, and responseParts needs that boundary to split the reply. When the service asks for
 * encrypted payloads, send first fetches the recipient certificate with an LDAP-search post, and
 * encryptBody wraps the data in XML Encryption under a fresh session key.
 */
package gov.pelraro.ebxml;

import com.ibm.xml.enc.AlgorithmFactoryExtn;
import com.ibm.xml.enc.EncryptionContext;
import com.ibm.xml.enc.KeyInfoResolvingException;
import com.ibm.xml.enc.StructureException;

import gov.pelraro.mustang.platform.SDNCredentials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends messages using ebxml.
 */
public class EbxmlChannel extends Channel {

  Log log = LogFactory.getLog(EbxmlChannel.class);

  /**
   * Searched for anywhere in the second part of a send reply; the tag and value are matched
   * without regard to case, and whitespace around the value is allowed.
   */
  private static Pattern STATUS
    = Pattern.compile("<status>\\s*insertsucceeded\\s*</status>",
      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  /**
   * The reluctant group captures the text of the first error element only; DOTALL is not set, so
   * an error value that spans lines does not match.
   */
  private static Pattern ERROR
    = Pattern.compile("<error>(.*?)</error>",
      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  /**
   * Checked against the first part of a ping reply, the envelope, whose action must read Pong.
   */
  private static Pattern PING
    = Pattern.compile("<eb:Action>\\s*Pong\\s*</eb:Action>",
      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  /**
   * Required in the second part of an LDAP-search reply.
   */
  private static Pattern LDAP
    = Pattern.compile("<status>\\s*success\\s*</status>",
      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  /**
   * Stores the client context that send and ping lock on and labels this channel's activity as
   * PHINms.
   */
  public EbxmlChannel(ClientContext c) {
    context = c;
    setSdnActivity("PHINms");
  }

  /**
   * Returns normally only when the post gets status 200 and a two-part reply whose second part
   * reports insertsucceeded with error none; every failure, including a failed check, is passed
   * through ClientContext.wrapException.
   */
  public void send(String txId, byte[] data) throws TransportException {
    // Login, post and response check all run under the context's monitor, so other send or ping
    // calls on the same context wait until this exchange ends.
    synchronized (context) {
      try {
        // should they really log in for every send?
        context.login(this, null, /*renew*/false, client);

        // ebxml envelope (contains header)
        String env = envelope(service, txId);

        // Part order matters: the envelope goes first and the payload second, the same layout used
        // for the LDAP search.
        FilePart part = new FilePart("ebxml-envelope@pelraro.gov",
            new ByteArrayPartSource("envelope.txt",env.getBytes()),
            "text/xml",null);

        PartBase bodyPart = null;
        FilePart part1 = null;
        // An encrypted send makes an extra round trip to fetch the recipient certificate before
        // the payload part is built.
        if (service.isEncryptPayload()) {
          // use public key to encrypt data
          X509Certificate recipientPublicKey = getCertFromLdap();
          byte[] body = encryptBody(recipientPublicKey, data);
          part1 = new FilePart("ebxml-payload@pelraro.gov",
              new ByteArrayPartSource("payload.txt",body), "text/xml", null);
        } else {
          // Unencrypted data is sent as raw bytes with the part's default content type rather than
          // text/xml.
          part1 = new FilePart("ebxml-payload@pelraro.gov",
              new ByteArrayPartSource("payload.txt",data));
        }
        Part[] parts = new Part[] { part, part1 };


        PHINmsPost post = new PHINmsPost(service);

        // do post
        StringBuffer boundary = new StringBuffer();
        // doPost fills boundary from the reply's content-type header, so the buffer is read only
        // after doPost returns.
        MustangClientResponse mrc = doPost(post, service, parts, boundary);

        // verify response
        List rparts = responseParts(mrc, boundary.toString());
        // Throws TransportException on any failed check, and the catch below rewraps it.
        assertEbxmlSendSuccess(rparts);
      }
      catch (Exception e) {
        throw ClientContext.wrapException(null,e);
      }
    }
  }

  /**
   * Adds the parts, runs the post through the context with the 3 passed as given, rejects any
   * status other than 200, and copies the reply's multipart boundary into responseBoundary when
   * that buffer is not null.
   */
  private MustangClientResponse doPost(NetegrityPost post, Service route,
      Part[] parts, StringBuffer responseBoundary) throws Exception {
    try {
      // post file
      post.addParts(parts);

      context.execute(post, 3, client);

      if (post.getStatusCode() != HttpStatus.SC_OK) {
        throw new TransportException("Failed to send message");
      }

      if (responseBoundary != null) {
        // Example: a header value of multipart/related; type=text/xml; boundary=abc appends abc.
        // If the header or its boundary parameter is missing, this chain dereferences null and
        // throws.
        Header h = post.getResponseHeader("content-type");
        // <type>/<subtype>; <attribute1>=<value1>; <attributeN>=<valueN>
        responseBoundary.append(
            h.getElements()[0].getParameterByName("boundary").getValue());
      }

      // Runs before the finally block, so the body stream is taken while the connection is still
      // held.
      return new MustangClientResponse(post.getResponseBodyAsStream());
    }
    finally {
      // Releases the connection on every path, including the throw for a status other than 200.
      post.releaseConnection();
    }
  }

  /**
   * Returns false without logging in or posting when the context is not ready. Otherwise it sends
   * an envelope-only post with the ebXML ping service and action, records availability from
   * whether the reply's envelope says Pong, and returns that value.
   */
  public boolean ping() throws Exception {
    synchronized (context) {
      // should they really log in for every send?
      try {
        // The ping service and action are set on the object returned by clone, not on the
        // channel's own service field.
        Service pingService = service.clone();
        pingService.setEbService("urn:oasis:names:tc:ebxml-msg:service");
        pingService.setEbAction("Ping");
        if (!context.ready(this)) {
          return false;
        }
        context.login(this, null, /*renew*/false, client);

        // ebxml envelope (contains header)
        String env = envelope(pingService, null);

        FilePart part = new FilePart("ebxml-envelope@pelraro.gov",
            new ByteArrayPartSource("envelope.txt",env.getBytes()),
            "text/xml",null);

        Part[] parts = new Part[] { part };

        PHINmsPost post = new PHINmsPost(pingService);

        // do post
        StringBuffer boundary = new StringBuffer();
        MustangClientResponse mrc = doPost(post, pingService, parts, boundary);

        // verify response
        List rparts = responseParts(mrc, boundary.toString());
        // assertPingSendSuccess returns false instead of throwing, so a well-formed reply without
        // Pong marks the channel unavailable without raising an exception.
        setAvailable(assertPingSendSuccess(rparts));
      }
      catch (Exception te) {
        // Any failure marks the channel unavailable before rethrowing, and the new exception keeps
        // only the message, not the cause.
        log.error("Error connecting to server", te);
        setAvailable(false);
        throw new Exception(te.getMessage());
      }

      // Reached only on success, so this returns the value just set from the ping check.
      return isAvailable();
    }
  }

  /**
   * Posts a base64 search query as the second part, after an envelope with service LDAP and action
   * search. It requires a three-part reply whose second part reports success, then decodes the
   * third part from base64 into the recipient certificate.
   */
  private X509Certificate getCertFromLdap() throws Exception {
    // Chunked encoding breaks the base64 text into lines, and the query part below is marked with
    // base64 transfer encoding to match.
    byte[] data = Base64.encodeBase64Chunked((""
        + "<ldapSearch>"
        + "<publicKeyLdapAddress>directory.verisign.com</publicKeyLdapAddress>"
        + "<publicKeyBaseDN>o=Centers for Disease Control and Prevention"
        + "</publicKeyBaseDN>"
        + "<publicKeyLdapDN>cn=cdc phinms</publicKeyLdapDN>"
        + "</ldapSearch>").getBytes());

    Service ldapService = service.clone();
    if (ldapService == null) {
      throw new TransportException("Could not find route to cdc");
    }
    ldapService.setEbService("LDAP");
    ldapService.setEbAction("search");
    // Falls back to partyId.senderId when the cloned service has no CPA id.
    String cpaId = getCpaId(ldapService);

    String from = this.getSenderEbxmlId();
    // use phinms-ebxml id of receiver
    String to = ldapService.getPartyId();
    // Calls the eight-argument form directly, so here no record or message id is derived from the
    // clock.
    String env = envelope(from, to, cpaId, new Date(),
        ldapService.getEbService(), ldapService.getEbAction(), null, null);
    FilePart part = new FilePart("ebxml-envelope@pelraro.gov",
        new ByteArrayPartSource("envelope.txt",env.getBytes()), "text/xml", null);

    // base64-encoded ldap query part
    FilePart fp = new FilePart("ldapquery.txt",
        new ByteArrayPartSource("ldapquery.txt", data));
    fp.setTransferEncoding("base64");

    Part[] parts = new Part[] { part, fp };

    PHINmsPost post = new PHINmsPost(ldapService);


    // do post
    StringBuffer boundary = new StringBuffer();
    MustangClientResponse response = doPost(post, ldapService, parts, boundary);

    // verify response
    List rparts = responseParts(response, boundary.toString());
    assertLdapSendSuccess(rparts);

    // cert is in third part
    byte[] recipientPublicKeyData = Base64.decodeBase64((byte[]) rparts.get(2));
    X509Certificate c =
      SDNCredentials.getCertificateFromSerialForm(recipientPublicKeyData);

    log.debug("Retrieved public-key for data encryption");

    return c;
  }

  /**
   * Splits the raw reply on the given boundary into a list of part bodies, in order and with part
   * headers dropped.
   */
  private List responseParts(MustangClientResponse mrc, String boundary) {
    byte[] t = mrc.getContent();
    try {
      // Decoding and re-encoding both use the platform default charset, so how non-ASCII bytes
      // come through depends on that charset.
      String s = new String(t);
      // Change line endings from \n to \r\n
      s = s.replaceAll("\r?\n", "\r\n");
      ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
      MultipartStream st = new MultipartStream(bais, boundary.getBytes());
      ArrayList<byte[]> list = new ArrayList<byte[]>();
      // If no boundary is found, the list comes back empty, and the send check then reports a
      // reply with no parts.
      boolean gotPart = st.skipPreamble();
      while (gotPart) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        st.readHeaders();
        st.readBodyData(baos);
        list.add(baos.toByteArray());
        // Moves past the delimiter that ends the current body; the loop stops once skipPreamble
        // reports no further part.
        gotPart = st.skipPreamble();
      }
      return list;
    } catch (MultipartStream.MalformedStreamException e) {
      throw new TransportException("Response was not properly formatted", e);
    } catch (IOException ioe) {
      throw new TransportException("Error converting response", ioe);
    }
  }

  // TODO: have more specific exceptions?
  private void assertEbxmlSendSuccess(List rparts) {
    // TODO: use a schema validator of some sort
    int size = rparts.size();
    // Exactly two parts are accepted, and fewer or more raise a TransportException that names the
    // case.
    if (size == 0) {
      throw new TransportException("Response does not have any parts");
    } else if (size == 1) {
      throw new TransportException("Missing response data");
    } else if (size != 2) {
      throw new TransportException("Too many parts in response");
    }

    // second part is the phinms response
    String response = new String((byte[])rparts.get(1));
    // Matching is a plain search, so the status element passes wherever it sits in the text.
    Matcher m = STATUS.matcher(response);
    boolean success = m.find();
    if (!success) {
      throw new TransportException("Ebxml receiver did not accept message");
    }

    // Success also needs an error element whose first occurrence reads none, in any case:
    // <error>none</error> passes, <error>timeout</error> throws with timeout in the message,
    // <error> none </error> throws because the spaces are kept, and a missing element throws a
    // format error.
    m = ERROR.matcher(response);
    String errorValue = null;
    if (m.find()) {
      errorValue = m.group(1);
      if (!"none".equalsIgnoreCase(errorValue)) {
        throw new TransportException(
            "Ebxml receiver did not accept message: " + errorValue);
      }
    } else {
      throw new TransportException("Response format error: no error field found");
    }
  }

  /**
   * Returns whether the envelope part of a ping reply carries action Pong. Replies with zero or
   * two parts log an error and return false, while replies with one part or three or more are
   * checked.
   */
  private boolean assertPingSendSuccess(List rparts) {

    // TODO: use a schema validator of some sort
    int size = rparts.size();
    if (size == 0) {
      log.error("Response does not have any parts");
      return false;
    } else if (size == 2) {
      log.error("Too many parts in response");
      return false;
    }

    // first part is the ebxml response envelope
    String response = new String((byte[]) rparts.get(0));
    Matcher m = PING.matcher(response);
    return m.find();
  }

  // TODO: have more specific exceptions?
  private void assertLdapSendSuccess(List rparts) {
    // TODO: use a schema validator of some sort
    int size = rparts.size();
    // For example, a two-part reply fails here with the message Response only has 2 parts;
    // expected 3 parts.
    if (size != 3) {
      throw new TransportException("Response only has " + size + " parts; expected 3 parts");
    }

    // second part is the phinms response
    String response = new String((byte[])rparts.get(1));
    Matcher m = LDAP.matcher(response);
    if (!m.find()) {
      throw new TransportException("LDAP query did not return successfully");
    }
  }

  /**
   * Fills the envelope with this channel's sender id and the route's party, CPA id, service and
   * action, using txId as the message id; a null txId lets the seven-argument form derive one from
   * the clock.
   */
  private String envelope(Service route, String txId) {
    String cpaId = getCpaId(route);
    String from = getSenderEbxmlId();
    String to = route.getPartyId();
    return envelope(from , to, cpaId, new Date(), route.getEbService(),
        route.getEbAction(), txId);
  }

  /**
   * Uses the route's CPA id when set; otherwise it joins the party and sender ids with a dot.
   * Party P and sender S give P.S, a null party gives S, a null sender gives P. with the dot kept,
   * and both null give an empty string.
   */
  private String getCpaId(Service route) {

    String cpaId = route.getCpaId();
    if (cpaId == null) {       // blank out null
      cpaId = route.getPartyId() == null ? "" : route.getPartyId() + ".";
      cpaId += getSenderEbxmlId() == null ? "" : getSenderEbxmlId();
    }

    return cpaId;
  }

  private static String envelope(String from, String to, String cpaid, Date time,
      String service, String action, String mid) {
    // record id and (default) message id are derived from the current time
    long now = System.currentTimeMillis();
    // Example: now = 255 gives record id 255 and, when no message id is given, message id ff.
    String rid = new Long(now).toString();
    if (mid == null) {
      mid = Long.toHexString(now);
    }

    return envelope(from, to, cpaid, time, service, action, rid, mid);
  }

  /**
   * Fills a fixed SOAP ebXML template by string concatenation; values are appended without XML
   * escaping, so they must not contain markup characters.
   */
  private static String envelope(String from, String to, String cpaid, Date time,
      String service, String action, String recordid, String messageid) {
    // Null strings become empty elements, and a null time means the current time.
    if (from == null) {
      from = "";
    }
    if (to == null) {
      to = "";
    }
    if (cpaid == null) {
      cpaid = "";
    }
    if (service == null) {
      service = "";
    }
    if (action == null) {
      action = "";
    }
    if (time == null) {
      time = new Date();
    }

    String arguments = null;

    String recipient = "";

    // The conversation id and timestamp are both the time in milliseconds, and the message id is
    // that number with a fixed domain suffix; time 1000 gives 1000 for both.
    String conversationid = time.getTime() + "";

    String emessageid = conversationid + "@pelraro.gov";
    String timestamp = conversationid;

    boolean signed = false;

    // the rest is really just hardcoded stuff
    String reference = "test1.txt@pelraro.gov";

    StringBuffer s = new StringBuffer();
    s.append("<soap-env:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\" xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd\"><soap-env:Header>");
    s.append("<eb:MessageHeader soap-env:mustUnderstand=\"1\" eb:version=\"2.0\">");
    s.append("<eb:From><eb:PartyId eb:type=\"zz\">").append(from).append("</eb:PartyId></eb:From>");
    s.append("<eb:To><eb:PartyId eb:type=\"zz\">").append(to).append("</eb:PartyId></eb:To>");
    s.append("<eb:CPAId>").append(cpaid).append("</eb:CPAId>");
    s.append("<eb:ConversationId>").append(conversationid).append("</eb:ConversationId>");
    s.append("<eb:Service eb:type=\"string\">").append(service).append("</eb:Service>");
    s.append("<eb:Action>").append(action).append("</eb:Action>");
    s.append("<eb:MessageData>");
    s.append("<eb:MessageId>").append(emessageid).append("</eb:MessageId>");
    s.append("<eb:Timestamp>").append(timestamp).append("</eb:Timestamp>");
    s.append("</eb:MessageData></eb:MessageHeader>");
    s.append("<eb:SyncReply soap-env:actor=\"http://schemas.xmlsoap.org/soap/actor/next\" soap-env:mustUnderstand=\"1\" eb:version=\"2.0\"></eb:SyncReply>");
    // signed is false, so the acknowledgement request is marked unsigned.
    s.append("<eb:AckRequested soap-env:actor=\"urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH\" soap-env:mustUnderstand=\"1\" eb:signed=\"").append(signed).append("\" eb:version=\"2.0\"></eb:AckRequested>");
    s.append("</soap-env:Header>");
    s.append("<soap-env:Body><eb:Manifest eb:version=\"2.0\">");
    s.append("<eb:Reference xlink:href=\"").append(reference).append("\" xlink:type=\"simple\"></eb:Reference>");
    s.append("<MetaData xmlns=\"http://www.pelraro.gov/manifest/databaseinfo\" soap-env:mustUnderstand=\"0\">");
    s.append("<DatabaseInfo soap-env:mustUnderstand=\"0\">");
    s.append("<RecordId soap-env:mustUnderstand=\"0\">").append(recordid).append("</RecordId>");
    s.append("<MessageId>").append(messageid).append("</MessageId>");
    s.append("<Arguments>").append(arguments).append("</Arguments>");
    s.append("<MessageRecipient>").append(recipient).append("</MessageRecipient>");
    s.append("</DatabaseInfo></MetaData></eb:Manifest></soap-env:Body></soap-env:Envelope>");
    return s.toString();
  }

  /**
   * Builds an XML Encryption template that uses Triple DES for the data and an RSA 1.5 wrapped key
   * named by the certificate's subject DN, and generates a session key for it. It encrypts the
   * session key with the certificate's public key into EncryptedKey, then the data with the
   * session key into the outer element, and serialises the document.
   */
  private static byte[] encryptBody(X509Certificate cert, byte[] data)
    throws TransportException {
    // the key name is the subject distinguished name of the certificate
    String keyId = cert.getSubjectDN().getName();
    Key recipientPublicKey = cert.getPublicKey();

    // TODO: make this a stylesheet
    StringBuffer s = new StringBuffer();
    s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    s.append("<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\" Id=\"ed1\" Type=\"http://www.w3.org/2001/04/xmlenc#Element\">");
    s.append("<EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#tripledes-cbc\"></EncryptionMethod>");
    s.append("<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">");
    s.append("<EncryptedKey xmlns=\"http://www.w3.org/2001/04/xmlenc#\">");
    s.append("<EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"></EncryptionMethod>");
    s.append("<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">");
    s.append("<KeyName>").append(keyId).append("</KeyName>");
    s.append("</KeyInfo>");
    s.append("<CipherData>");
    s.append("<CipherValue></CipherValue>");
    s.append("</CipherData>");
    s.append("</EncryptedKey>");
    s.append("</KeyInfo>");
    s.append("<CipherData>");
    s.append("<CipherValue></CipherValue>");
    s.append("</CipherData>");
    s.append("</EncryptedData>");

    Document doc = null;
    try {
      InputSource is = new InputSource(new ByteArrayInputStream(s.toString().getBytes()));
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setValidating(false);
      doc = dbf.newDocumentBuilder().parse(is);
    } catch (ParserConfigurationException pce) {
      throw new TransportException("Could not parse xml encryption template", pce);
    } catch (IOException ioe) {
      throw new TransportException("Could not parse xml encryption template", ioe);
    } catch (SAXException sae) {
      throw new TransportException("Could not parse xml encryption template", sae);
    }

    Element xmlEncryptionTemplate = doc.getDocumentElement();
    // getElementsByTagName matches the unprefixed name EncryptedKey, and the template holds
    // exactly one such element.
    Element xmlEncryptionKey = (Element)
      xmlEncryptionTemplate.getElementsByTagName("EncryptedKey").item(0);

    EncryptionContext context = new EncryptionContext();
    Key xmlSessionKey = null;
    try {
      // The session key is generated against the outer EncryptedData element, whose method is
      // Triple DES.
      context.setEncryptedType(xmlEncryptionTemplate, null, null, null);
      context.setAlgorithmFactory(new AlgorithmFactoryExtn());
      xmlSessionKey = context.generateKey();
    } catch (StructureException se) {
      throw new TransportException("Could not generate xml-session key", se);
    } catch (GeneralSecurityException gse) {
      throw new TransportException("Could not generate xml-session key", gse);
    }

    // encrypt with public key
    try {
      // The inner EncryptedKey is encrypted before the outer EncryptedData. Both calls share one
      // context, and each call resets its template, data and key.
      doEncryption(context, xmlEncryptionKey, xmlSessionKey,
          recipientPublicKey);
    } catch (TransportException te) {
      // Only the cause is carried over; the inner exception's message is replaced.
      throw new TransportException("Could not encrypt xml-session key", te.getCause());
    }

    // encrypt the body with the session key
    try {
      doEncryption(context, xmlEncryptionTemplate, data, xmlSessionKey);
    } catch (TransportException te) {
      throw new TransportException("Could not encrypt xml-session key", te.getCause());
    }

    // serialize the encrypted document
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // An identity transformer writes the whole encrypted document to bytes in its default output
      // form.
      TransformerFactory.newInstance().newTransformer().transform(
          new DOMSource(doc), new StreamResult(baos));
    } catch (TransformerException te) {
      throw new TransportException("Could not serialize encrypted xml", te);
    }

    return baos.toByteArray();
  }

  /**
   * Key-wrapping form: sets the session key itself as the data, then delegates with null bytes so
   * that the byte form leaves that data in place.
   */
  private static void doEncryption(EncryptionContext context, Element template,
      Key data, Key key) {

    context.setData(data);
    doEncryption(context, template, (byte[]) null, key);
  }

  /**
   * Sets data only when bytes are given, then binds the template and key and encrypts; each
   * checked library exception is wrapped in a TransportException as its cause.
   */
  private static void doEncryption(EncryptionContext context, Element template,
      byte[] data, Key key) {
    if (data != null) {
      context.setData(new ByteArrayInputStream(data));
    }

    context.setEncryptedType(template, null,null,null);
    context.setKey(key);

    try {
      context.encrypt();
    }
    catch (GeneralSecurityException gse) {
      throw new TransportException(gse);
    }
    catch (KeyInfoResolvingException kire) {
      throw new TransportException(kire);
    }
    catch (StructureException se) {
      throw new TransportException(se);
    }
    catch (IOException ioe) {
      throw new TransportException(ioe);
    }
  }

  /**
   * This id is the From party of every envelope and part of the CPA id fallback.
   */
  private String getSenderEbxmlId() {
    return context.getEbxmlId();
  }
}
