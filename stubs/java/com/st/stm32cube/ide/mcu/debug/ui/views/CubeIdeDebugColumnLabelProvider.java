package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for the host IDE's debug view column label provider: marks the background of a row
 * whose values changed since the last halt.
 */
public class CubeIdeDebugColumnLabelProvider extends ColumnLabelProvider {

	@Override
	public Color getBackground(Object element) {
		if (element instanceof AbstractModelObject) {
			AbstractModelObject object = (AbstractModelObject) element;
			if (object.isInitialized() && object.isDirty()) {
				return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
			}
		}
		return null;
	}
}
