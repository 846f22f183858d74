/*
 * Produces the cell text and tooltip for one column of the byte pool table. One instance is made
 * per column, and the index given to the constructor selects which pool value it shows. A null
 * value shows as AbstractThreadXView.DATA_UNAVAIL_STR. An unknown index or a non-pool element
 * gives an empty string.
 */
package com.st.stm32cube.ide.mcu.threadx.bytepools;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

public class MemoryBytePoolsLabelProvider extends CubeIdeDebugColumnLabelProvider {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Values accepted by the constructor to pick the column's content; any other index yields
     * empty text and an empty tooltip.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_ADDRESS = 1;
    public static final int COLUMN_USED = 2;
    public static final int COLUMN_FREE = 3;
    public static final int COLUMN_SIZE = 4;
    public static final int COLUMN_FRAGMENTS = 5;
    public static final int COLUMN_SUSP = 6;

    private int fColumnIndex;

    public MemoryBytePoolsLabelProvider(int columnIndex) {
        fColumnIndex = columnIndex;
    }

    @Override
    public String getToolTipText(Object element) {
        // The tooltip depends only on the column, not on the element, so every row of a column
        // shows the same tooltip.
        switch (fColumnIndex) {
        case COLUMN_NAME:
            return Messages.MemoryBytePoolsTooltip_name;
        case COLUMN_ADDRESS:
            return Messages.MemoryBytePoolsTooltip_address;
        case COLUMN_USED:
            return Messages.MemoryBytePoolsTooltip_used;
        case COLUMN_FREE:
            return Messages.MemoryBytePoolsTooltip_free;
        case COLUMN_SIZE:
            return Messages.MemoryBytePoolsTooltip_size;
        case COLUMN_FRAGMENTS:
            return Messages.MemoryBytePoolsTooltip_fragments;
        case COLUMN_SUSP:
            return Messages.MemoryBytePoolsTooltip_suspended;
        default:
            return EMPTY_STRING;
        }
    }

    @Override
    public String getText(Object element) {

        if (!(element instanceof MemoryBytePool))
            return EMPTY_STRING;
        MemoryBytePool pool = (MemoryBytePool) element;
        
        String memSize = pool.getPoolSize();

        switch (fColumnIndex) {
        case COLUMN_NAME:
            return getLabel(pool.getName());
        case COLUMN_ADDRESS:
            return getLabel(pool.getAddress());
        case COLUMN_USED:
            try {
                // Used bytes are size minus available; for example, size 4096 and available 1024
                // give 3072. Integer.parseInt throws NumberFormatException on null or non-decimal
                // text, so either value missing or unparsable shows the unavailable marker
                // instead.
                return String.valueOf(Integer.parseInt(memSize) - Integer.parseInt(pool.getAvailable()));
            } catch (NumberFormatException e) {
                return AbstractThreadXView.DATA_UNAVAIL_STR;
            }
        case COLUMN_FREE:
            return getLabel(pool.getAvailable());
        case COLUMN_SIZE:
            return getLabel(memSize);
        case COLUMN_FRAGMENTS:
            return getLabel(pool.getNumberOfFragments());
        case COLUMN_SUSP:
            return getLabel(pool.getSuspensionList());
        default:
            return EMPTY_STRING;
        }
    }

    /**
     * Only null is replaced by the marker; an empty string is shown as is.
     */
    private String getLabel(String value) {
        return value != null ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
    }

}
