/*
 * Draws one column of the thread list: each instance is built with a column index and answers
 * text, tooltip, image and background for that column only. Cells come from Thread objects, and
 * any other element gives empty text and tooltip and no image. getText maps the numeric thread
 * state to an uppercase label and adds the thread's state info in parentheses for sleep and most
 * suspend states. It formats the other fields through getLabel, which shows the unavailable marker
 * for null values. The idle thread shows only its name, in the name column. The run-indicator
 * column shows an arrow for the running thread and takes no background from the parent class.
 */
package com.st.stm32cube.ide.mcu.threadx.threadlist;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.Activator;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Thread list column label provider
 *
 */
public class ThreadListLabelProvider extends CubeIdeDebugColumnLabelProvider {

        private static final String EMPTY_STRING = ""; //$NON-NLS-1$

        /**
         * Column indices. The index a provider is built with decides which branch of getText and
         * getToolTipText runs, and an index outside 0 to 9 gives empty text and tooltip.
         */
        public static final int COLUMN_RUN_INDICATOR = 0;
        public static final int COLUMN_NAME = 1;
        public static final int COLUMN_PRIO = 2;
        public static final int COLUMN_STATE = 3;
        public static final int COLUMN_RUN_COUNT = 4;
        public static final int COLUMN_STACK_PTR = 5;
        public static final int COLUMN_STACK_START = 6;
        public static final int COLUMN_STACK_END = 7;
        public static final int COLUMN_STACK_SIZE = 8;
        public static final int COLUMN_STACK_MAX = 9;

        // ThreadX thread state values
        private static final int TASK_STATUS_READY = 0;
        private static final int TASK_STATUS_COMPLETED = 1;
        private static final int TASK_STATUS_TERMINATED = 2;
        /**
         * Plain suspension has no state-info suffix in getText and no case of its own in
         * getToolTipText, so its tooltip is the default one.
         */
        private static final int TASK_STATUS_SUSP = 3;
        private static final int TASK_STATUS_SLEEP = 4;
        private static final int TASK_STATUS_SUSP_Q = 5;
        private static final int TASK_STATUS_SUSP_SEM = 6;
        private static final int TASK_STATUS_SUSP_EVENT = 7;
        private static final int TASK_STATUS_SUSP_BLOCK = 8;
        private static final int TASK_STATUS_SUSP_BYTE = 9;
        /**
         * Codes 10 to 12 get fixed suffixes in getText instead of the thread's state info, and
         * they fall to the default tooltip.
         */
        private static final int TASK_STATUS_SUSP_IO = 10;
        private static final int TASK_STATUS_SUSP_FILE = 11;
        private static final int TASK_STATUS_SUSP_TCP_IP = 12;
        private static final int TASK_STATUS_SUSP_MUTEX = 13;

        /**
         * Set once at construction. It selects the column that every method answers for.
         */
        private int fColumnIndex;

        public ThreadListLabelProvider(int columnIndex) {
                fColumnIndex = columnIndex;
        }

        /**
         * Returns the column's help text, except in the state column, where the text depends on
         * the state code. There, a ready thread gets the executing text if it is flagged running.
         * A null state gives an empty tooltip, and so do non-Thread elements and unknown columns.
         */
        @Override
        public String getToolTipText(Object element) {
                if (element instanceof Thread) {
                        Thread thread = (Thread) element;
                        switch (fColumnIndex) {
                        case COLUMN_RUN_INDICATOR:
                                return Messages.ThreadListTooltip_runindicator;
                        case COLUMN_NAME:
                                return Messages.ThreadListTooltip_name;
                        case COLUMN_PRIO:
                                return Messages.ThreadListTooltip_priority;
                        case COLUMN_STATE:
                                Integer state = thread.getThreadState();
                                if (state != null) {
                                        switch (state) {
                                        case TASK_STATUS_READY:
                                                return (thread.isRunning()) ? Messages.ThreadListTooltip_state_ready_exec
                                                                : Messages.ThreadListTooltip_state_ready_ready;
                                        case TASK_STATUS_COMPLETED:
                                                return Messages.ThreadListTooltip_state_completed;
                                        case TASK_STATUS_TERMINATED:
                                                return Messages.ThreadListTooltip_state_terminated;
                                        case TASK_STATUS_SLEEP:
                                                return Messages.ThreadListTooltip_state_sleep;
                                        case TASK_STATUS_SUSP_MUTEX:
                                                return Messages.ThreadListTooltip_state_mutex_susp;
                                        case TASK_STATUS_SUSP_SEM:
                                                return Messages.ThreadListTooltip_state_sem_susp;
                                        case TASK_STATUS_SUSP_Q:
                                                return Messages.ThreadListTooltip_state_queue_susp;
                                        case TASK_STATUS_SUSP_BLOCK:
                                                return Messages.ThreadListTooltip_state_block_susp;
                                        case TASK_STATUS_SUSP_BYTE:
                                                return Messages.ThreadListTooltip_state_byte_susp;
                                        case TASK_STATUS_SUSP_EVENT:
                                                return Messages.ThreadListTooltip_state_event_susp;
                                        // Codes 3, 10, 11 and 12, and any code above 13, land
                                        // here.
                                        default:
                                                return Messages.ThreadListTooltip_state_default;
                                        }
                                } else {
                                        return EMPTY_STRING;
                                }
                        // The inner switch returns on every path, so control never falls through
                        // from the state case into this one.
                        case COLUMN_RUN_COUNT:
                                return Messages.ThreadListTooltip_runcounter;
                        case COLUMN_STACK_PTR:
                                return Messages.ThreadListTooltip_stackptr;
                        case COLUMN_STACK_START:
                                return Messages.ThreadListTooltip_stackstart;
                        case COLUMN_STACK_END:
                                return Messages.ThreadListTooltip_stackend;
                        case COLUMN_STACK_SIZE:
                                return Messages.ThreadListTooltip_stacksize;
                        case COLUMN_STACK_MAX:
                                return Messages.ThreadListTooltip_stackused;
                        default:
                                break;
                        }
                }
                return EMPTY_STRING;
        }

        /**
         * Only the run-indicator column drops the parent's background and returns null, which
         * JFace treats as the default background. Every other column uses super.getBackground.
         */
        @Override
        public Color getBackground(Object element) {
                if (fColumnIndex != COLUMN_RUN_INDICATOR) {
                        return super.getBackground(element);
                }
                return null;
        }

        /**
         * The arrow is loaded through SWTResourceManager by path from this plug-in's bundle. It
         * appears only in the run-indicator column and only for a thread flagged running. Other
         * threads and columns get no image.
         */
        @Override
        public Image getImage(Object element) {
                if (element instanceof Thread) {
                        Thread task = (Thread) element;
                        if (fColumnIndex == COLUMN_RUN_INDICATOR && task.isRunning()) {
                                return SWTResourceManager.getImage(Activator.getDefault().getBundle(),
                                                "tasklist/arrow_right.png"); //$NON-NLS-1$
                        }
                }
                return null;
        }

        @Override
        public String getText(Object element) {
                if (element instanceof Thread) {
                        Thread thread = (Thread) element;

                        //Neglect Idle thread
                        if (ThreadX.IDLE_THREAD_NAME.equals(thread.getName())) {
                                // The name column keeps the idle name so the row can still be
                                // identified. All other cells of that row are blank, including the
                                // state and stack columns.
                                if (fColumnIndex == COLUMN_NAME) {
                                        return ThreadX.IDLE_THREAD_NAME;
                                }
                                return EMPTY_STRING;
                        }
                        switch (fColumnIndex) {
                        case COLUMN_NAME:
                                return getLabel(thread.getName());
                        case COLUMN_PRIO:
                                return getLabel(thread.getPrio());
                        case COLUMN_STATE:
                                Integer state = thread.getThreadState();
                                if (state != null) {
                                        switch (state) {
                                        case TASK_STATUS_READY:
                                                // A ready code is split by the running flag on the
                                                // Thread: for example, state 0 with isRunning true
                                                // shows RUNNING, and with false shows READY.
                                                return (thread.isRunning()) ? "RUNNING" : "READY"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_COMPLETED:
                                                return "COMPLETED"; //$NON-NLS-1$
                                        case TASK_STATUS_TERMINATED:
                                                return "TERMINATED"; //$NON-NLS-1$
                                        case TASK_STATUS_SUSP:
                                                return "SUSPENDED"; //$NON-NLS-1$
                                        case TASK_STATUS_SLEEP:
                                                // getStateInfo is joined as it is, so a null info
                                                // shows as the text null inside the parentheses.
                                                return "SLEEP (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_SUSP_Q:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_SUSP_SEM:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_SUSP_EVENT:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_SUSP_BLOCK:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        case TASK_STATUS_SUSP_BYTE:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        // These three codes use fixed suffixes rather than the
                                        // thread's state info.
                                        case TASK_STATUS_SUSP_IO:
                                                return "SUSPENDED (IO_DRIVER)"; //$NON-NLS-1$
                                        case TASK_STATUS_SUSP_FILE:
                                                return "SUSPENDED (TX_FILE)"; //$NON-NLS-1$
                                        case TASK_STATUS_SUSP_TCP_IP:
                                                return "SUSPENDED (TCP_IP)"; //$NON-NLS-1$
                                        case TASK_STATUS_SUSP_MUTEX:
                                                return "SUSPENDED (" + thread.getStateInfo() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                                        // Unknown codes and a null state both show the unavailable
                                        // marker instead of a number.
                                        default:
                                                return AbstractThreadXView.DATA_UNAVAIL_STR;
                                        }
                                } else {
                                        return AbstractThreadXView.DATA_UNAVAIL_STR;
                                }
                        case COLUMN_RUN_COUNT:
                                return getLabel(thread.getRunCount());
                        case COLUMN_STACK_PTR:
                                return getLabel(thread.getStackPointer());
                        case COLUMN_STACK_START:
                                return getLabel(thread.getStackStart());
                        case COLUMN_STACK_END:
                                return getLabel(thread.getStackEnd());
                        case COLUMN_STACK_SIZE:
                                // Stack size is an Integer and prints in decimal, while the three
                                // address columns print in hex through toHexAddressString.
                                return getLabel(thread.getStackSize());
                        case COLUMN_STACK_MAX:
                                // Stack usage is stored as a string already, so it is shown
                                // exactly as it was set.
                                return getLabel(thread.getStackUsage());
                        // The run-indicator column has no case here, so it reaches this point
                        // along with unknown indices and gets the empty string. Its content is the
                        // image alone.
                        default:
                                break;
                        }
                }
                return EMPTY_STRING;
        }

        /**
         * Formats a cell value by its type: IAddress as a hex address string, Integer in decimal,
         * and String unchanged. Null and any other type leave the unavailable marker, so a null
         * stack pointer, for example, shows DATA_UNAVAIL_STR rather than an empty cell.
         */
        private String getLabel(Object obj) {
                String ret = AbstractThreadXView.DATA_UNAVAIL_STR;
                if (obj != null) {
                        if (obj instanceof IAddress) {
                                ret = ((IAddress) obj).toHexAddressString();
                        } else if (obj instanceof Integer) {
                                ret = ((Integer) obj).toString();
                        } else if (obj instanceof String) {
                                ret = (String) obj;
                        }
                }
                return ret;
        }
}
