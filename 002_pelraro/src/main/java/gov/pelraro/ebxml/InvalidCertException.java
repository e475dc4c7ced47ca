/*
 * TransportException subtype for certificate errors, with a no-argument constructor and a message
 * constructor.
 */
package gov.pelraro.ebxml;

public class InvalidCertException extends TransportException {

  public InvalidCertException() {
    super();
  }

  public InvalidCertException(String arg0) {
    super(arg0);
  }

}
