package com.st.stm32cube.ide.mcu.threadx.common;

import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractModelObject;

import java.util.Objects;

import org.eclipse.cdt.core.IAddress;

/**
 * Model object which has list of suspended tasks.
 */
public abstract class ModelObjectWithSuspList
	extends AbstractModelObject {

	private IAddress fSuspListHead;
	private String fSuspList;
		
	
	/**
	 * @return Suspension list as formated string
	 */
	public String getSuspensionList() {
		return fSuspList;
	}
	
	public void setSuspensionList(String list) {
		// The comparison is null-safe. The object is marked dirty only when the formatted text
		// actually changes.
		if (!Objects.equals(fSuspList, list)) {
			setDirty(true);
		}
		this.fSuspList = list;
	}

	/**
	 * @return Head address of suspension list
	 */
	public IAddress getSuspensionListHead() {
		return fSuspListHead;
	}

	public void setSuspensionListHead(IAddress list) {
		// Changing the head never marks the object dirty.
		this.fSuspListHead = list;
	}
	
}
