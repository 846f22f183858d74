/*
 * Holds the display values of one ThreadX timer plus the target address of its internal timer
 * structure. Each setter compares the new value with Objects.equals and sets the inherited dirty
 * flag only on a change; no setter ever clears it. ThreadXTimers resets dirty before re-applying
 * values, so after an update the flag means something changed in that pass.
 */
package com.st.stm32cube.ide.mcu.threadx.timers;

import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractModelObject;

import java.util.Objects;

import org.eclipse.cdt.core.IAddress;

public class Timer extends AbstractModelObject {
	
	private String       fId;	
	private String       fName;
	private String       fRemaining;
	private String       fReInit;
	private String       fFunction;
	private IAddress     fInternal;				 // link to TX_TIMER_INTERNAL structure

	public String getId() {
		return fId;
	}
	public void setId(String id) {
		// Setting the same value twice, including null to null, leaves the dirty flag alone.
		if (!Objects.equals(fId, id))
			setDirty(true);
		this.fId = id;
	}

	public String getName() {
		return fName;
	}
	public void setName(String name) {
		if (!Objects.equals(fName, name))
			setDirty(true);		
		this.fName = name;
	}

	public String getRemaining() {
		return fRemaining;
	}
	public void setRemaining(String value) {
		if (!Objects.equals(fRemaining, value))
			setDirty(true);
		this.fRemaining = value;
	}

	public String getReinit() {
		return fReInit;
	}
	public void setReInit(String value) {
		if (!Objects.equals(fReInit, value))
			setDirty(true);		
		this.fReInit = value;
	}
	
	public String getFunction() {
		return fFunction;
	}
	public void setFunction(String function) {
		if (!Objects.equals(fFunction, function))
			setDirty(true);		
		this.fFunction = function;
	}

	public IAddress getInternalAddress() {
		return fInternal;
	}
	public void setInternalAddress(IAddress address) {
		if (!Objects.equals(fInternal, address))
			setDirty(true);		
		this.fInternal = address;
	}

	/**
	 * Returns the name as is, which may be null.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
