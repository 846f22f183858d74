/*
 * Supplies the table rows by casting the viewer input to a map and returning its values as an
 * array, leaving row order to the viewer.
 */
package com.st.stm32cube.ide.mcu.threadx.eventflags;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class EventFlagListContentProvider implements IStructuredContentProvider {

    public EventFlagListContentProvider() {}

    @Override
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {
        Map<String, EventFlag> input = (Map<String, EventFlag>) inputElement;
        return input.values().toArray();
    }
}
