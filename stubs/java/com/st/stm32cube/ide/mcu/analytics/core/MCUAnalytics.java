package com.st.stm32cube.ide.mcu.analytics.core;

/**
 * Stand-in for the host IDE's usage analytics service: it records and sends nothing.
 */
public class MCUAnalytics {

	/**
	 * @param context the caller's context (may be null)
	 * @param event name of the usage event
	 */
	public static void registerEvent(Object context, String event) {
		// Nothing is sent: the analytics service is not part of this build.
	}
}
