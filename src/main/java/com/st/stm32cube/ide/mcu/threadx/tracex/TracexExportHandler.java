/*
 * Enables a TraceX export command only while a debug session is active, the target is suspended
 * and the debugger can evaluate the ThreadX trace header pointer. When run, it opens an export
 * dialog with the active launch configuration and debugger. A context manager started in the
 * constructor reports session, suspend, resume and exit events back to this handler, which then
 * sets or clears enablement.
 */
package com.st.stm32cube.ide.mcu.threadx.tracex;

import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;
import com.st.stm32cube.ide.mcu.debug.ui.views.IDebugContextManagerListener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of ThreadX TraceX export command/button support.
 */
public class TracexExportHandler extends AbstractHandler implements IDebugContextManagerListener {

	private DebugContextManager fContextManager;
	private String fActiveSessionId;

	public TracexExportHandler() {
		// The manager receives this handler as its listener, so its callbacks drive
		// setBaseEnabled; dispose releases it.
		fContextManager = new DebugContextManager(this);
		fContextManager.start();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// isEnabled reflects the last setBaseEnabled call, so the dialog opens only if the latest
		// event found export possible.
		if (isEnabled()) {
			TracexExportDialog exportDialog = new TracexExportDialog(Display.getDefault().getActiveShell(), fContextManager.getActiveLaunchConfiguration(), fContextManager.getDebugger());
			exportDialog.open();
		}
		return null;
	}

	@Override
	public void dispose() {
		fContextManager.dispose();
		super.dispose();
	}

	@Override
	public void handleSession(String sessionIdentifier) {
		fActiveSessionId = sessionIdentifier;
		if (checkExportPossible()) {
			setBaseEnabled(true);
		} else {
			setBaseEnabled(false);
		}
	}

	@Override
	public void handleSuspend() {
		if (checkExportPossible()) {
			setBaseEnabled(true);
		} else {
			setBaseEnabled(false);
		}
	}

	@Override
	public void handleResume() {
		// Resuming disables without checking, because checkExportPossible needs a suspended target
		// anyway.
		setBaseEnabled(false);
	}

	@Override
	public void handleExited() {
		setBaseEnabled(false);
	}

	private boolean checkExportPossible() {
		// A null evaluation result means the trace header pointer could not be read, so export
		// stays off.
		if (fActiveSessionId != null && fContextManager.targetSuspended()) {
			// We need the marker that identifies ThreadX Trace recording
			return fContextManager.getDebugger().evaluateExpression("(unsigned int)_tx_trace_header_ptr") != null; //$NON-NLS-1$
	    }
		return false;
	}
}
