/*
 * Supplies the table rows by casting the viewer input to a map and returning its values as an
 * array, leaving row order to the viewer.
 */
package com.st.stm32cube.ide.mcu.threadx.mutexes;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class MutexListContentProvider implements IStructuredContentProvider {

    public MutexListContentProvider() {}

    @Override
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {
        Map<String, Mutex> input = (Map<String, Mutex>) inputElement;
        return input.values().toArray();
    }
}
