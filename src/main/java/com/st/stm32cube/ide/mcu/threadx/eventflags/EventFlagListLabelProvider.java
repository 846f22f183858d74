/*
 * Gives the text and tooltip for one column of the event flags table; the view builds one instance
 * per column, and each cell's text comes from the EventFlag getter that matches the bound column
 * index.
 */
package com.st.stm32cube.ide.mcu.threadx.eventflags;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

public class EventFlagListLabelProvider extends CubeIdeDebugColumnLabelProvider {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final int     COLUMN_NAME = 0;
    public static final int     COLUMN_CURR_VAL = 1;
    public static final int     COLUMN_SUSP_LIST = 2;

    /**
     * One of the COLUMN_ constants; any other value gives empty text and an empty tooltip.
     */
    private int fColumnIndex;

    public EventFlagListLabelProvider(int columnIndex) {
        super();
        fColumnIndex = columnIndex;
    }

    @Override
    public String getToolTipText(Object element) {
        // The tooltip depends only on the column, so every row in a column shows the same hint.
        switch (fColumnIndex) {
            case COLUMN_NAME:
                return Messages.EventFlagListTooltip_name;
            case COLUMN_CURR_VAL:
                return Messages.EventFlagListTooltip_currentvalue;
            case COLUMN_SUSP_LIST:
                return Messages.EventFlagListTooltip_suspended;
            default:
                return EMPTY_STRING;
        }
    }

    @Override
    public String getText(Object element) {
        if (element instanceof EventFlag) {
            EventFlag eventFlag = (EventFlag) element;
            switch (fColumnIndex) {
                case COLUMN_NAME:
                    return getLabel(eventFlag.getName());
                case COLUMN_CURR_VAL:
                    return getLabel(eventFlag.getEventFlagValue());
                case COLUMN_SUSP_LIST:
                    return getLabel(eventFlag.getSuspensionList());
            }
        }
        return EMPTY_STRING;
    }
    /**
     * A null field becomes DATA_UNAVAIL_STR, while an element that is not an EventFlag gets empty
     * text.
     */
    private String getLabel(String value) {
        return (value != null) ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
    }
}
