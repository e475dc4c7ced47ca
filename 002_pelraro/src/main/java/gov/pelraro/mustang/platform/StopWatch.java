/*
 * Measures an interval: whole seconds of wall-clock time and the drop in free heap since the last
 * reset, plus the largest drop seen by elapsed calls. elapsedAndReset reports these and then
 * starts a new interval.
 */
package gov.pelraro.mustang.platform;

public class StopWatch {

	private static final long KB = 1024;

	private long start;
	private long memory;
	private long maxDiff;

	public StopWatch() {
		reset();
	}

	private static long free() {
		return Runtime.getRuntime().freeMemory();
	}

	public String elapsed() {
		long diff = memory - free();
		if (diff > maxDiff) {
			maxDiff = diff;
		}
		return "Delta: secs=" + (System.currentTimeMillis() - start) / 1000 + ", KB=" + diff / KB + "(" + maxDiff / KB + ")";
	}

	public String elapsedAndReset() {
		String s = elapsed();
		reset();
		return s;
	}

	private void reset() {
		start = System.currentTimeMillis();
		memory = free();
		maxDiff = Long.MIN_VALUE;
	}

}
