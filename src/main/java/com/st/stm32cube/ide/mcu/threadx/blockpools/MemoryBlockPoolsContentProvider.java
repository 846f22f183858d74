/*
 * Turns the viewer input into table rows: the input must be a Map of pools, and each value becomes
 * one row while the keys are ignored.
 */
package com.st.stm32cube.ide.mcu.threadx.blockpools;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class MemoryBlockPoolsContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		@SuppressWarnings("unchecked")
		Map<String, MemoryBlockPool> input = (Map<String, MemoryBlockPool>) inputElement;
		return input.values().toArray();
	}

}
