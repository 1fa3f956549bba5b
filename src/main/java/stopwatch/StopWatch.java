package stopwatch;

import java.io.Serializable;

/**
 * Measures the time since start() and estimates the time left from the fraction of work done.
 */
public class StopWatch implements Serializable {

	long startTime = System.currentTimeMillis();

	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * @param fractionDone the part of the work completed, between 0 and 1
	 * @return the estimated remaining time as h:mm:ss
	 */
	public String getRemainingTimeString(double fractionDone) {
		long elapsed = System.currentTimeMillis() - startTime;
		long remaining = fractionDone > 0 ? (long) (elapsed * (1 - fractionDone) / fractionDone / 1000) : 0;
		return String.format("%d:%02d:%02d", remaining / 3600, remaining / 60 % 60, remaining % 60);
	}
}
