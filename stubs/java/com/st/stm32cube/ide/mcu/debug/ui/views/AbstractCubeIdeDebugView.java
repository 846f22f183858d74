package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.common.utils.ThreadHelper;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the host IDE's debug view base class. The view listens to its own
 * DebugContextManager, started when the subclass calls createPartControl last. A new session
 * shows the view (handleDebugContext), no session hides it (handleUnsupportedContext); each halt
 * reads the target in a background job (updateData) and then refreshes on the UI thread
 * (refreshGUI).
 */
public abstract class AbstractCubeIdeDebugView extends ViewPart implements IDebugContextManagerListener {

	private DebugContextManager fContextManager;
	private Composite fParent;
	private volatile boolean fDisposed;

	public abstract void handleDebugContext();

	public abstract void handleUnsupportedContext();

	/** Reads the target; runs off the UI thread. */
	protected abstract void updateData();

	/** Shows what updateData read; runs on the UI thread. */
	protected abstract void refreshGUI();

	@Override
	public void createPartControl(Composite parent) {
		fParent = parent;
		fContextManager = new DebugContextManager(this);
		fContextManager.start();
	}

	@Override
	public void setFocus() {
		fParent.setFocus();
	}

	@Override
	public void handleSession(String sessionIdentifier) {
		if (sessionIdentifier != null) {
			handleDebugContext();
		} else {
			handleUnsupportedContext();
		}
	}

	@Override
	public void handleSuspend() {
		Job job = Job.create(getPartName(), monitor -> {
			updateData();
			ThreadHelper.runInUiThreadAsync(() -> {
				if (!fDisposed) {
					refreshGUI();
				}
			});
		});
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public void handleExited() {
		handleUnsupportedContext();
	}

	public DebugContextManager.Debugger getDebugger() {
		return fContextManager.getDebugger();
	}

	/**
	 * @return the executor on which the debugger completes request monitors
	 */
	public Executor getExecutor() {
		return getDebugger().getExecutor();
	}

	@Override
	public void dispose() {
		fDisposed = true;
		if (fContextManager != null) {
			fContextManager.dispose();
		}
		super.dispose();
	}
}
