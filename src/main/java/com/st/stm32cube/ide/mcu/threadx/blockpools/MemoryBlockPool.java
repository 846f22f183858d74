/*
 * Holds the display values of one memory block pool as strings, each exposed through a getter and
 * setter. Every setter compares the new value with the stored one using the null-safe
 * Objects.equals and calls the inherited setDirty(true) only when they differ, then stores the
 * value whether or not it changed. The suspension list fields and the dirty and initialized flags
 * come from the superclass.
 */
package com.st.stm32cube.ide.mcu.threadx.blockpools;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

public class MemoryBlockPool extends ModelObjectWithSuspList {

	private String fId;
	private String fName;
	private String fAvailable;
	private String fTotal;
	private String fPoolSize;
	private String fBlockSize;
	private String fAddress;

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		// A repeated equal value, including null after null, leaves the dirty flag untouched; this
		// object never clears the flag itself.
		if (!Objects.equals(fId, id)) {
			setDirty(true);
		}
		fId = id;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		if (!Objects.equals(fName, name)) {
			setDirty(true);
		}
		fName = name;
	}

	public String getAvailable() {
		return fAvailable;
	}

	public void setAvailable(String count) {
		if (!Objects.equals(fAvailable, count)) {
			setDirty(true);
		}
		fAvailable = count;
	}

	public String getTotal() {
		return fTotal;
	}

	public void setTotal(String count) {
		if (!Objects.equals(fTotal, count)) {
			setDirty(true);
		}
		fTotal = count;
	}

	public String getPoolSize() {
		return fPoolSize;
	}

	public void setPoolSize(String size) {
		if (!Objects.equals(fPoolSize, size)) {
			setDirty(true);
		}
		fPoolSize = size;
	}

	public String getBlockSize() {
		return fBlockSize;
	}

	public void setBlockSize(String size) {
		if (!Objects.equals(fBlockSize, size)) {
			setDirty(true);
		}
		fBlockSize = size;
	}


	public String getAddress() {
		return fAddress;
	}

	public void setAddress(String address) {
		if (!Objects.equals(fAddress, address)) {
			setDirty(true);
		}
		fAddress = address;
	}

	/**
	 * The table's text is the pool name, which stays null until setName gives it a value.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
