/*
 * Supplies the table rows by casting the viewer input to a map of pools and returning only its
 * values as an array; the keys are never shown.
 */
package com.st.stm32cube.ide.mcu.threadx.bytepools;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class MemoryBytePoolsContentProvider implements IStructuredContentProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getElements(Object inputElement) {
        // The cast is unchecked, so an input that is not a Map fails here with ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, MemoryBytePool> input = (Map<String, MemoryBytePool>) inputElement;
        return input.values().toArray();
    }
}
