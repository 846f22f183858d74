/*
 * Holds the plug-in's localized user-visible strings: the state names of model objects, general
 * labels, and the tooltip labels for each ThreadX object view. The static initializer fills the
 * public static fields from a properties bundle when the class loads, matching each field name to
 * a key, so code reads Messages.X as a plain static field.
 */
package com.st.stm32cube.ide.mcu.threadx.common;

import org.eclipse.osgi.util.NLS;

/**
 * The fields are public, static and not final because NLS assigns them by reflection; making them
 * final or renaming one without renaming its key in the bundle breaks that assignment.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved inside this package; NLS also looks up
	 * locale-specific variants of it, so translations go in files that share this name.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.threadx.common.messages"; //$NON-NLS-1$
	
	/**
	 * Editable model object - states
	 */
	public static String AbstractModelObject_StateDormant;
	/**
	 * Display names for model object states; the suspended and waiting variants are separate keys,
	 * so each can get its own translation.
	 */
	public static String AbstractModelObject_StateReady;
	public static String AbstractModelObject_StateRunning;
	public static String AbstractModelObject_StateSuspended;
	public static String AbstractModelObject_StateWaiting;
	public static String AbstractModelObject_StateWaitingSuspended;

	/**
	 * General strings / labels
	 */
	public static String AbstractTrueStudioDebugView_debugger_update_job;
	/**
	 * Label strings for the general views; their keys keep the view prefixes that are written into
	 * these field names.
	 */
	public static String AbstractTrueStudioRtosView_ID;	
	public static String SEND;
	public static String AbstractTrueStudioRtosView_STATUS;
	public static String AbstractTrueStudioRtosView_BLOCKING ;
	public static String AbstractTrueStudioRtosView_Error_illegal_number_format;
	public static String RECEIVE; 
	public static String PEND; 
	public static String FIFO;	 
	public static String PRIORITY;
    /**
     * AbstractThreadXView copies this into its own DATA_UNAVAIL_STR and shows it for a suspended
     * thread whose name has not arrived from the debugger or does not parse.
     */
    public static String DATA_UNAVAIL_STR; 
    public static String NONE_STRING; 
    public static String IDLE; 
    public static String NO;
    public static String YES;
    public static String DISABLE;
    public static String ENABLE;
	
	
	/**
	 * Tooltips
	 */
	public static String EventFlagListTooltip_currentvalue; 
	/**
	 * Tooltip labels are grouped by the ThreadX object each view lists: event flags, block and
	 * byte pools, mutexes, queues, semaphores, threads and timers.
	 */
	public static String EventFlagListTooltip_name;
	public static String EventFlagListTooltip_suspended; 
		
	public static String MemoryBlockPoolsTooltip_name;
	public static String MemoryBlockPoolsTooltip_address;
	public static String MemoryBlockPoolsTooltip_used; 
	public static String MemoryBlockPoolsTooltip_free;
	public static String MemoryBlockPoolsTooltip_total;
	public static String MemoryBlockPoolsTooltip_blocksize; 
	public static String MemoryBlockPoolsTooltip_poolsize;
	public static String MemoryBlockPoolsTooltip_suspended;	

	public static String  MemoryBytePoolsTooltip_address; 
	public static String  MemoryBytePoolsTooltip_fragments;
	public static String  MemoryBytePoolsTooltip_free; 
	public static String  MemoryBytePoolsTooltip_name; 
	public static String  MemoryBytePoolsTooltip_size; 
	public static String  MemoryBytePoolsTooltip_suspended; 
	public static String  MemoryBytePoolsTooltip_used;
	
	public static String MutexListTooltip_count;  
	public static String MutexListTooltip_name; 
	public static String MutexListTooltip_owner;
	public static String MutexListTooltip_suspended; 

	
	public static String QueueListTooltip_address;
	public static String QueueListTooltip_capacity;
	public static String QueueListTooltip_entrysize;
	public static String QueueListTooltip_free;
	public static String QueueListTooltip_name;
	public static String QueueListTooltip_suspended;
	public static String QueueListTooltip_used;
	
	public static String SemaphoreListTooltip_count;
	public static String SemaphoreListTooltip_name;
	public static String SemaphoreListTooltip_suspended;

	public static String ThreadListTooltip_name;
	public static String ThreadListTooltip_priority; 
	public static String ThreadListTooltip_runcounter;
	public static String ThreadListTooltip_runindicator;
	public static String ThreadListTooltip_stackend;
	public static String ThreadListTooltip_stackptr;
	public static String ThreadListTooltip_stacksize;
	public static String ThreadListTooltip_stackstart;
	public static String ThreadListTooltip_stackused;
	/**
	 * One label per thread state; these sit beside the TX_ thread state codes in ThreadX.
	 */
	public static String ThreadListTooltip_state_block_susp;
	public static String ThreadListTooltip_state_byte_susp;
	public static String ThreadListTooltip_state_completed; 
	public static String ThreadListTooltip_state_default;
	public static String ThreadListTooltip_state_event_susp;
	public static String ThreadListTooltip_state_mutex_susp; 
	public static String ThreadListTooltip_state_queue_susp;
	public static String ThreadListTooltip_state_ready_exec;
	public static String ThreadListTooltip_state_ready_ready; 
	public static String ThreadListTooltip_state_sem_susp;
	public static String ThreadListTooltip_state_sleep;
	public static String ThreadListTooltip_state_terminated;
	
	public static String TimerListTooltip_function;
	public static String TimerListTooltip_name; 
	public static String TimerListTooltip_reinit; 
	public static String TimerListTooltip_remaining;

	public static String UNKNOWN;
	
	
	static {
		// Runs once at class load, before any field can be read; a key with no matching field is
		// ignored, and a field with no key gets a placeholder text naming the missing key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because every member is static.
	 */
	private Messages() {
	}
}
