/*
 * Gives the text and tooltip for one of the four columns of the mutex table; the view builds one
 * instance per column, and each cell's text comes from the Mutex getter that matches the bound
 * column index.
 */
package com.st.stm32cube.ide.mcu.threadx.mutexes;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

public class MutexListLabelProvider extends CubeIdeDebugColumnLabelProvider {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final int     COLUMN_NAME = 0;
    public static final int     COLUMN_OWNER = 1;
    public static final int     COLUMN_COUNT = 2;
    public static final int     COLUMN_SUSP_LIST = 3;

    /**
     * One of the COLUMN_ constants; any other value gives empty text and an empty tooltip.
     */
    private int fColumnIndex;

    public MutexListLabelProvider(int columnIndex) {
        super();
        fColumnIndex = columnIndex;
    }

    @Override
    public String getToolTipText(Object element) {
        // The tooltip depends only on the column, so every row in a column shows the same hint.
        switch (fColumnIndex) {
            case COLUMN_NAME:
                return Messages.MutexListTooltip_name;
            case COLUMN_OWNER:
                return Messages.MutexListTooltip_owner;
            case COLUMN_COUNT:
                return Messages.MutexListTooltip_count;
            case COLUMN_SUSP_LIST:
                return Messages.MutexListTooltip_suspended;
            default:
                return EMPTY_STRING;
        }
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Mutex) {
            Mutex mut = (Mutex) element;
            switch (fColumnIndex) {
                case COLUMN_NAME:
                    return getLabel(mut.getName());
                case COLUMN_OWNER:
                    return getLabel(mut.getMutexOwner());
                case COLUMN_COUNT:
                    return getLabel(mut.getMutexOwnerCount());
                case COLUMN_SUSP_LIST:
                    return getLabel(mut.getSuspensionList());
            }
        }
        return EMPTY_STRING;
    }
    /**
     * Turns null into DATA_UNAVAIL_STR, while the empty owner set for an unowned mutex stays a
     * blank cell; an element that is not a Mutex gets empty text.
     */
    private String getLabel(String value) {
        return (value != null) ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
    }
}
