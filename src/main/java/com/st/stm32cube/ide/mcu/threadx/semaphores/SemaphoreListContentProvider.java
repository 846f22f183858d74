/*
 * Supplies the values of the view's input map as the table's rows and ignores the keys; an input
 * that is not a Map causes a ClassCastException.
 */
package com.st.stm32cube.ide.mcu.threadx.semaphores;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for Semaphore list view.
 * 
 */
public class SemaphoreListContentProvider implements IStructuredContentProvider {
	
	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		Map<String, Semaphore> input = (Map<String, Semaphore>)inputElement;
		return input.values().toArray();
	}
}
