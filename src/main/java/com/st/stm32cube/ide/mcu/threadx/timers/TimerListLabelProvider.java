/*
 * Each instance serves one column: the index chosen at construction selects both the Timer getter
 * that supplies the cell text and the column's tooltip. A null value shows the view's unavailable
 * placeholder. An element that is not a Timer, or an index outside the four constants, yields an
 * empty string.
 */
package com.st.stm32cube.ide.mcu.threadx.timers;

import com.st.stm32cube.ide.mcu.debug.ui.views.CubeIdeDebugColumnLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;

public class TimerListLabelProvider extends CubeIdeDebugColumnLabelProvider {
	
	private final static String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * These are passed explicitly when each column is built, so they select a getter rather than a
	 * table column position.
	 */
	public final static int COLUMN_NAME = 0;
	public final static int COLUMN_REMAINING = 1;
	public final static int COLUMN_RE_INIT = 2;
	public final static int COLUMN_FUNCTION = 3;
		
	private int fColumnIndex;
	
	public TimerListLabelProvider(int columnIndex) {
		this.fColumnIndex = columnIndex;
	}
	
	@Override
	public String getToolTipText(Object element) {
		switch (fColumnIndex) {
		case COLUMN_NAME:
			return Messages.TimerListTooltip_name;
		case COLUMN_REMAINING:
			return Messages.TimerListTooltip_remaining;
		case COLUMN_RE_INIT:
			return Messages.TimerListTooltip_reinit;
		case COLUMN_FUNCTION:
			return Messages.TimerListTooltip_function;
		}
		return EMPTY_STRING;
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof Timer) {
			Timer timer = (Timer) element;
			switch (fColumnIndex) {
			case COLUMN_NAME:
				return getLabel(timer.getName());
				
			case COLUMN_REMAINING:
				return getLabel(timer.getRemaining());
				
			case COLUMN_RE_INIT:
				return getLabel(timer.getReinit());

			case COLUMN_FUNCTION:
				return getLabel(timer.getFunction());

			}
		}

		return EMPTY_STRING;
	}
	
	private String getLabel(String t) {
		// Maps a missing value to the shared placeholder, so the cell is never blank for a Timer
		// row.
		return t != null ? t : AbstractThreadXView.DATA_UNAVAIL_STR;
	}
}
