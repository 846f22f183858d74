package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the host IDE's thread helper.
 */
public class ThreadHelper {

	/**
	 * Runs the runnable later on the UI thread; returns at once.
	 */
	public static void runInUiThreadAsync(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
