/*
 * Holds the id, name, owner name, owner address and ownership count of one mutex, plus the
 * suspension list state it inherits; every setter except the one for the owner address marks the
 * object dirty only when the value changes.
 */
package com.st.stm32cube.ide.mcu.threadx.mutexes;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

import org.eclipse.cdt.core.IAddress;

public class Mutex extends ModelObjectWithSuspList {

	private String fId;
    private String fName;
    private String fOwner;
    /**
     * Address of the owning thread's control block: zero means no owner, and null means the owner
     * member could not be parsed.
     */
    private IAddress fOwnerAddress;
    private String fOwnerCount;

    public String getId() {
        return fId;
    }

    public void setId(String id) {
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

	public String getMutexOwner() {
		return fOwner;
	}

	public void setMutexOwner(String owner) {
		if (!Objects.equals(fOwner, owner)) {
			setDirty(true);
		}
		fOwner = owner;
	}

	public IAddress getMutexOwnerAddress() {
		return fOwnerAddress;
	}

	/**
	 * Never changes the dirty flag.
	 */
	public void setMutexOwnerAddress(IAddress owner) {
		fOwnerAddress = owner;
	}

	public String getMutexOwnerCount() {
		return fOwnerCount;
	}

	public void setMutexOwnerCount(String count) {
		if (!Objects.equals(fOwnerCount, count)) {
			setDirty(true);
		}
		fOwnerCount = count;
	}

    @Override
    public String toString() {
        return getName();
    }
}
