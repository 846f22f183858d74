package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/**
 * Stand-in for CDT DSF's DataRequestMonitor: the debugger sets its data or its error and calls
 * done(), which runs handleCompleted() on the executor given at construction.
 *
 * @param <V> type of the data
 */
public class DataRequestMonitor<V> {

	private final Executor fExecutor;
	private V fData;
	private String fErrorMessage;

	/**
	 * @param executor runs handleCompleted()
	 * @param parentRequestMonitor not chained: the callers pass none
	 */
	public DataRequestMonitor(Executor executor, DataRequestMonitor<?> parentRequestMonitor) {
		// The parent is dropped in this stub, unlike CDT DSF, where a monitor that ends in error
		// passes its status to the parent and completes it.
		fExecutor = executor;
	}

	public void setData(V data) {
		fData = data;
	}

	public V getData() {
		return fData;
	}

	public void setErrorMessage(String message) {
		fErrorMessage = message;
	}

	public boolean isSuccess() {
		return fErrorMessage == null;
	}

	/**
	 * Completes the request on the monitor's executor.
	 */
	public void done() {
		fExecutor.execute(this::handleCompleted);
	}

	protected void handleCompleted() {
		if (!isSuccess()) {
			handleError();
		}
	}

	protected void handleError() {
		System.err.println("Debugger request failed: " + fErrorMessage); //$NON-NLS-1$
	}
}
