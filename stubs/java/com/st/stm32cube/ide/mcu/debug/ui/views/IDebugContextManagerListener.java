package com.st.stm32cube.ide.mcu.debug.ui.views;

/**
 * Stand-in for the host IDE's debug-context listener: told by a DebugContextManager when a debug
 * session starts and when its target halts, resumes or exits.
 */
public interface IDebugContextManagerListener {

	/**
	 * @param sessionIdentifier the new session, or null when there is none
	 */
	void handleSession(String sessionIdentifier);

	void handleSuspend();

	void handleResume();

	void handleExited();
}
