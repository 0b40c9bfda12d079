/*
 * Process-wide throttle that reports whether a call comes within interval ms of the previous call,
 * 300 by default. Every call records its own time, so each interval is measured from the last
 * call, not the first.
 */
package com.renvozo.app.throttle;

public class ClickThrottle
{
	private static long lastCallTime = 0;
	
	public static synchronized boolean isRepeatedCall()
	{
		return isRepeatedCall(300);
	}
	
	public static synchronized boolean isRepeatedCall(int interval)
	{
		long current = System.currentTimeMillis();
		
		// If the clock has gone backwards, current is below lastCallTime and the call is not a
		// repeat. Example: calls at 1000 and 1200 give true (200 < 300), and a call at 1600 gives
		// false (400 measured from 1200).
		boolean isRepeated = current >= lastCallTime && (current - lastCallTime) < interval;
		
		lastCallTime = current;
		
		return isRepeated;
	}
}
