/*
 * Feeds a timer table. The input must be a Map of String to Timer, any other input fails the cast,
 * and rows come in the order the map's values iterate.
 */
package com.st.stm32cube.ide.mcu.threadx.timers;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for Timer list view.
 *
 */
public class TimerListContentProvider implements IStructuredContentProvider {

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		// Rows are the map's values, one per timer.
		Map<String, Timer> input = (Map<String, Timer>) inputElement;
		return input.values().toArray();
	}
}
