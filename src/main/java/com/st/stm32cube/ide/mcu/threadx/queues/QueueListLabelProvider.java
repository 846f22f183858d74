/*
 * Turns a Queue into the text and tooltip of one table column. Each instance is fixed to the
 * column index given at construction, and the view creates one instance per column.
 */
package com.st.stm32cube.ide.mcu.threadx.queues;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

/**
 * Label provider for Message queue list table
 * 
 */
public class QueueListLabelProvider extends CubeIdeDebugColumnLabelProvider {
	
	private static final String EMPTY_STRING = "";
	
	/** Name column index */
	public static final int COLUMN_NAME = 0;
	/** Address column index */
	public static final int COLUMN_ADDRESS = 1;
	/** Capacity column index */
	public static final int COLUMN_CAPACITY = 2;
	/** Used column index */
	public static final int COLUMN_USED = 3;
	/** Free column index */
	public static final int COLUMN_FREE = 4;
	/** Entry size column index */
	public static final int COLUMN_ENTRY_SIZE = 5;
	/** Threads suspended column index */
	public static final int COLUMN_SUSP_LIST = 6;
	
	
	private int fColumnIndex;
	
	public QueueListLabelProvider(int columnIndex) {
		fColumnIndex = columnIndex;
	}
    
    @Override
    public String getToolTipText(Object element) {
	    switch(fColumnIndex) {
	    case COLUMN_NAME:
			return Messages.QueueListTooltip_name;
		case COLUMN_ADDRESS:
			return Messages.QueueListTooltip_address;
		case COLUMN_CAPACITY:
			return Messages.QueueListTooltip_capacity;
		case COLUMN_USED:
			return Messages.QueueListTooltip_used;
		case COLUMN_FREE:
			return Messages.QueueListTooltip_free;
		case COLUMN_ENTRY_SIZE:
			return Messages.QueueListTooltip_entrysize;
		case COLUMN_SUSP_LIST:
			return Messages.QueueListTooltip_suspended;
		default:
			return EMPTY_STRING;
	    }
    }
    
    @Override
    public String getText(Object element) {
		if (element instanceof Queue) {
			Queue queue = (Queue)element;
            switch(fColumnIndex){
            case COLUMN_NAME:
				return getLabel(queue.getName());
            case COLUMN_ADDRESS:
				// The address is shown from the stored IAddress in hex, or as the unavailable
				// marker when no address has been set.
				return queue.getQueueAddress() == null ? AbstractThreadXView.DATA_UNAVAIL_STR : queue.getQueueAddress().toHexAddressString();
			case COLUMN_CAPACITY:
				return getLabel(queue.getQueueCapacity());
			case COLUMN_USED:
				return getLabel(queue.getEnqueued());
			case COLUMN_FREE:
				try {
					// Free is derived as capacity minus enqueued; for example, capacity "10" and
					// enqueued "3" give "7". A null or non-numeric value makes parseInt throw
					// NumberFormatException, and the unavailable marker below is returned instead.
					return "" + (Integer.parseInt(queue.getQueueCapacity()) - Integer.parseInt(queue.getEnqueued())); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					/* ignore */
				}
				return AbstractThreadXView.DATA_UNAVAIL_STR;
			case COLUMN_ENTRY_SIZE:
				return getLabel(queue.getQueueMessageSize());
			case COLUMN_SUSP_LIST:
				return getLabel(queue.getSuspensionList());
            }
        }
        // Reached for an element that is not a Queue, or for a column index outside the switch.
        return EMPTY_STRING;
    }
    
    /**
     * A null value is stored when a member evaluation is absent, and it is shown as the
     * unavailable marker rather than as a blank cell.
     */
    private String getLabel(String value) {
    	return value != null ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
    }
	
}
