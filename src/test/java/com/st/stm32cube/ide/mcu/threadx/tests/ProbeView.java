/*
 * Lets tests call AbstractThreadXView's kernel reads without a workbench part: the debugger comes
 * from the constructor instead of the debug context, and every GUI hook does nothing, so nothing
 * is drawn or refreshed.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX.KernelState;

/**
 * A ThreadX view that is never shown: it reads the kernel through the debugger it is given.
 */
class ProbeView extends AbstractThreadXView {

	private final DebugContextManager.Debugger fDebugger;

	ProbeView(DebugContextManager.Debugger debugger) {
		fDebugger = debugger;
	}

	@Override
	public DebugContextManager.Debugger getDebugger() {
		return fDebugger;
	}

	/**
	 * Exposes the protected getKernelState to the tests in this package.
	 */
	KernelState kernelState() {
		return getKernelState();
	}

	@Override
	public void handleDebugContext() {
	}

	@Override
	public void handleUnsupportedContext() {
	}

	@Override
	protected void updateData() {
	}

	@Override
	protected void refreshGUI() {
	}
}
