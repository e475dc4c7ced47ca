package gov.pelraro.mustang.message;

/**
 * The viewer's answer to a message: whether it was processed, with the reply text or the error.
 */
public class TransportResponse {

	private String response;

	private boolean successful;

	private Throwable exception;

	public String getResponse() {
		return response;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Throwable getException() {
		return exception;
	}
}
