/*
 * Supplies the tooltip and cell text for one table column. Each instance is bound to a single
 * column index when it is built, so the view creates one instance per column. Cell text comes from
 * MemoryBlockPool's string fields, and a null field is shown as DATA_UNAVAIL_STR.
 */
package com.st.stm32cube.ide.mcu.threadx.blockpools;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

public class MemoryBlockPoolsLabelProvider extends CubeIdeDebugColumnLabelProvider {

	private static final String EMPTY_STRING = "";

	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_ADDRESS = 1;
	public static final int COLUMN_USED = 2;
	public static final int COLUMN_FREE = 3;
	public static final int COLUMN_TOTAL = 4;
	public static final int COLUMN_BLOCK_SIZE = 5;
	public static final int COLUMN_POOL_SIZE = 6;
	public static final int COLUMN_SUSP = 7;

	/**
	 * Fixed at construction; it selects the case in both getToolTipText and getText.
	 */
	private int fColumnIndex;

	public MemoryBlockPoolsLabelProvider(int columnIndex) {
		fColumnIndex = columnIndex;
	}

	@Override
	public String getToolTipText(Object element) {
		switch (fColumnIndex) {
		case COLUMN_NAME:
			return Messages.MemoryBlockPoolsTooltip_name;
		case COLUMN_ADDRESS:
			return Messages.MemoryBlockPoolsTooltip_address;
		case COLUMN_USED:
			return Messages.MemoryBlockPoolsTooltip_used;
		case COLUMN_FREE:
			return Messages.MemoryBlockPoolsTooltip_free;
		case COLUMN_TOTAL:
			return Messages.MemoryBlockPoolsTooltip_total;
		case COLUMN_BLOCK_SIZE:
			return Messages.MemoryBlockPoolsTooltip_blocksize;
		case COLUMN_POOL_SIZE:
			return Messages.MemoryBlockPoolsTooltip_poolsize;
		case COLUMN_SUSP:
			return Messages.MemoryBlockPoolsTooltip_suspended;
		}
		return EMPTY_STRING;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof MemoryBlockPool) {
			MemoryBlockPool pool = (MemoryBlockPool) element;
			switch (fColumnIndex) {
			case COLUMN_NAME:
				return getLabel(pool.getName());
			case COLUMN_ADDRESS:
				return getLabel(pool.getAddress());
			// Used is derived as total minus available. For example, total "10" and available "4"
			// give "6". A null or non-decimal string throws NumberFormatException, and the cell
			// then shows the unavailable marker.
			case COLUMN_USED:
				try {
					return ""+ (Integer.parseInt(pool.getTotal()) - Integer.parseInt(pool.getAvailable()));
				} catch (NumberFormatException e) {
					return AbstractThreadXView.DATA_UNAVAIL_STR;
				}

			case COLUMN_FREE:
				return getLabel(pool.getAvailable());
			case COLUMN_TOTAL:
				return getLabel(pool.getTotal());
			case COLUMN_BLOCK_SIZE:
				return getLabel(pool.getBlockSize());
			case COLUMN_POOL_SIZE:
				return getLabel(pool.getPoolSize());
			case COLUMN_SUSP:
				return getLabel(pool.getSuspensionList());
			}
		}
		// Elements that are not pools, and column indexes outside 0..7, get blank cells.
		return EMPTY_STRING;
	}


	private String getLabel(String value) {
		return value != null ? value : AbstractThreadXView.DATA_UNAVAIL_STR;
	}

}
