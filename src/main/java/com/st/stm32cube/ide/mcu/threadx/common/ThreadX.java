/*
 * Holds ThreadX kernel constants, small value types and the preference node that the views share.
 * AbstractThreadXView compares the _tx_thread_system_state value with the INIT bounds to choose a
 * KernelState, and evaluateStructure returns StructEval objects whose member map it fills.
 */
package com.st.stm32cube.ide.mcu.threadx.common;

import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ThreadX {

    public static final String THREADX_PREFS = "com.st.stm32cube.ide.mcu.threadx.threadx_preferences"; //$NON-NLS-1$

	/**
	 * getKernelState reports INITIALIZING only when the parsed value equals one of these two
	 * exactly, for example 4042322160 (0xF0F0F0F0); any other number counts as RUNNING.
	 */
	public static final long THREAD_SYSTEM_STATE_INIT_MIN = 0xF0F0F0F0L;
	public static final long THREAD_SYSTEM_STATE_INIT_MAX = 0xF0F0F0F1L;
	
	/**
	 * Inclusive bounds of a range that starts just above zero and ends one below INIT_MIN.
	 */
	public static final long THREAD_SYSTEM_STATE_ISR_MIN = 0x00000001L;
	public static final long THREAD_SYSTEM_STATE_ISR_MAX = 0xF0F0F0EFL;
	
	public static final long THREAD_SYSTEM_STATE_EXEC_VAL = 0L; 
	public static final long THREAD_SYSTEM_STATE_IDLE_VAL = 0L; 
		
	public static final int THREAD_SYSTEM_STATE_INIT = 0;
	public static final int THREAD_SYSTEM_STATE_IDLE = 1;
	public static final int THREAD_SYSTEM_STATE_EXEC = 2;
	public static final int THREAD_SYSTEM_STATE_ISR = 3;
	public static final int THREAD_SYSTEM_STATE_UNKNOWN = -1;

	
	/** Internal ThreaX corresponding thread states **/
	public static final int TX_READY = 0;
	public static final int TX_COMPLETED = 1;
	public static final int TX_TERMINATED = 2;
	public static final int TX_SUSPENDED = 3;
	public static final int TX_SLEEP = 4;
	public static final int TX_QUEUE_SUSP = 5;
	public static final int TX_SEMAPHORE_SUSP = 6;
	public static final int TX_EVENT_FLAG = 7;
	public static final int TX_BLOCK_MEMORY = 8; 
	public static final int TX_BYTE_MEMORY = 9;
	public static final int TX_IO_DRIVER = 10;
	public static final int TX_FILE = 11; 
	public static final int TX_TCP_IP = 12;
	public static final int TX_MUTEX_SUSP = 13;
	
    public static final String IDLE_THREAD_NAME = "Idle"; //$NON-NLS-1$

	/**
	 * Pairs a structure's address with a map keyed by the symbol expression string; the
	 * constructor keeps the map passed in, so entries that evaluateStructure adds later in its
	 * callbacks appear here too.
	 */
	public static class StructEval {
		
		private IAddress address;
		
		private Map<String, String> memberEval;
		
		public StructEval(IAddress address, Map<String, String> memberEval) {
			super();
			this.address = address;
			this.memberEval = memberEval;
		}
		
		public IAddress getAddress() {
			return address;
		}
		
		/**
		 * Empty until the member's evaluation has arrived, and also when that evaluation failed.
		 */
		public Optional<String> getMemberEvaluation(String member) {
			
			return Optional.ofNullable(memberEval.get(member));
		}
		
		
	}
	
	/**
	 * NA is used when the system state variable is missing or its value is not a decimal number.
	 */
	public static enum KernelState {
	    NA,
        INITIALIZING,
        RUNNING;
	}
	
	
	/**
	 * Get standard ThreadX preferences.
	 * @return Preferences object
	 */
	public static IEclipsePreferences getPreferences() {
		// Instance-scope preference node named by THREADX_PREFS.
		return InstanceScope.INSTANCE.getNode(THREADX_PREFS);
	}
	
	
}
