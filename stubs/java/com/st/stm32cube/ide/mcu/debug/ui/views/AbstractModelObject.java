package com.st.stm32cube.ide.mcu.debug.ui.views;

/**
 * Stand-in for the host IDE's model object of a debug view row. Dirty: a value changed since the
 * last halt. Initialized: the row was already shown at an earlier halt.
 */
public abstract class AbstractModelObject {

	private boolean fDirty;
	private boolean fInitialized;

	public boolean isDirty() {
		return fDirty;
	}

	public void setDirty(boolean dirty) {
		fDirty = dirty;
	}

	public boolean isInitialized() {
		return fInitialized;
	}

	public void setInitialized(boolean initialized) {
		fInitialized = initialized;
	}
}
