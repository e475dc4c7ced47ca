package gov.pelraro.mustang.platform;

/**
 * Signals an invalid platform setting, such as a malformed version string.
 */
public class PlatformException extends RuntimeException {

	public PlatformException(String message) {
		super(message);
	}
}
