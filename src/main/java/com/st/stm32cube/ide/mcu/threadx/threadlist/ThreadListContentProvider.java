/*
 * Supplies the rows of the thread list. When the viewer input is a HashMap, its values become the
 * rows in the map's iteration order. Any other input, including null, gives no rows.
 */
package com.st.stm32cube.ide.mcu.threadx.threadlist;

import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class ThreadListContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
                if (inputElement instanceof HashMap) {
                        HashMap<?, ?> input = (HashMap<?, ?>) inputElement;
                        return input.values().toArray();
                }
                return new Object[0];
        }
}
