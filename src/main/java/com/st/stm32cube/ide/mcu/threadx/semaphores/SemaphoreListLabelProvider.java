/*
 * Turns a Semaphore into the text and tooltip of one of three table columns, chosen by the index
 * passed to the constructor.
 */
package com.st.stm32cube.ide.mcu.threadx.semaphores;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

/**
 * Label provider for Semaphore list table
 * 
 * 
 */
public class SemaphoreListLabelProvider extends CubeIdeDebugColumnLabelProvider {
	
	private static final String EMPTY_STRING = "";
	
	/** Name column index */
	public static final int COLUMN_NAME = 0;
	/** Count column index */
	public static final int COLUMN_COUNT = 1;
	/** Threads suspended column index */
	public static final int COLUMN_SUSP_LIST = 2;
	
	
	/**
	 * Fixed at construction, this index selects which branch of getText and getToolTipText
	 * answers.
	 */
	private int fColumnIndex;
	
	public SemaphoreListLabelProvider(int columnIndex) {
		fColumnIndex = columnIndex;
	}
    
    @Override
    public String getToolTipText(Object element) {
	    switch(fColumnIndex) {
	    case COLUMN_NAME:
			return Messages.SemaphoreListTooltip_name;
		case COLUMN_COUNT:
			return Messages.SemaphoreListTooltip_count;
		case COLUMN_SUSP_LIST:
			return Messages.SemaphoreListTooltip_suspended;
		default:
			return EMPTY_STRING;
	    }
    }
    
    @Override
    public String getText(Object element) {
		if (element instanceof Semaphore) {
			Semaphore sem = (Semaphore)element;
            switch(fColumnIndex){
            case COLUMN_NAME:
				return getLabel(sem.getName());
            case COLUMN_COUNT:
				return getLabel(sem.getSemaphoreCount());
			case COLUMN_SUSP_LIST:
				return getLabel(sem.getSuspensionList());
            }
        }
        // Returned for any element that is not a Semaphore, or for any column index other than the
        // three defined.
        return EMPTY_STRING;
    }
    
    /**
     * A null field is stored when a member evaluation is absent, and it is shown as the
     * unavailable marker rather than as an empty cell.
     */
    private String getLabel(String value) {
    	return value != null ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
    }
	
}
