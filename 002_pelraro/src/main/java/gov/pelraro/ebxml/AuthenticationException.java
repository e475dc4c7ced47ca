package gov.pelraro.ebxml;

/**
 * TransportException implementation that indicates failure of authentication.
 *
 */
public class AuthenticationException extends TransportException {
   /**
    * Creates an instance with no message, and without
    * setting a cause.
    */
   public AuthenticationException() {
      // Adds no state of its own; every constructor only delegates, so this type exists to be
      // caught separately from TransportException.
      super();
   }

   /**
    * Creates an instance with the given message, and without
    * setting a cause.
    */
   public AuthenticationException(String arg0) {
      super(arg0);
   }

   /**
    * Creates an instance with the supplied message and cause.
    */
   public AuthenticationException(String arg0, Throwable arg1) {
      super(arg0, arg1);
   }
}
