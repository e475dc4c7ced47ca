package gov.pelraro.ebxml;

/**
 * Signals a failure to reach, authenticate with, or get a valid answer from a remote service.
 * It is unchecked, since it crosses most of the transport layer.
 */
public class TransportException extends RuntimeException {

   public TransportException() {
      super();
   }

   public TransportException(String message) {
      super(message);
   }

   public TransportException(String message, Throwable cause) {
      super(message, cause);
   }

   public TransportException(Throwable cause) {
      super(cause);
   }
}
