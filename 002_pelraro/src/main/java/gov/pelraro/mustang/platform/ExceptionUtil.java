/*
 * Static helpers that log throwables under a user id, turn a throwable or source into a short
 * label, and rethrow any throwable as unchecked.
 */
package gov.pelraro.mustang.platform;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExceptionUtil {
	
	protected static Log log = LogFactory.getLog(ExceptionUtil.class);	

	public static void logThrowable(Throwable e, String userId, Object source) {
		log.error("[" + userId + "] Abnormal termination", e);
		// Prints the calling thread's current stack trace to standard error, in addition to the
		// logged trace.
		if (e instanceof OutOfMemoryError) {
			System.err
					.println("Thread stack trace that shows where an OutOfMemoryError was thrown: "
							+ new Date());
			Thread.dumpStack();
		}
	}

	public static String getType(Throwable e) {
		if (e == null)
			return null;

		if (e instanceof OutOfMemoryError) {
			return "OutOfMemoryError";
		}

		// May return null when the throwable has no message; only OutOfMemoryError gets a fixed
		// label.
		return e.getMessage();
	}

	public static String getName(Object source) {
		String name = null;
		if (source == null) {
			name = "<?>";
		} else if (source instanceof String) {
			name = (String) source;
		} else {
			name = source.getClass().getName();
		}
		return name;
	}
	
	/**
	 * Never returns normally: errors and runtime exceptions propagate unchanged, and checked
	 * throwables are wrapped with the original as cause. A null argument makes throw raise
	 * NullPointerException, which is rethrown as is.
	 */
	public static void rethrowUnchecked (Throwable e) {
        try {
            throw e;
        }
        catch (Error e1) {
            throw e1;
        }
        catch (RuntimeException e1) {
            throw e1;
        }
        catch (Throwable e1) {  // checked throwables are wrapped
            throw new RuntimeException(e1);
        }
    }
}
