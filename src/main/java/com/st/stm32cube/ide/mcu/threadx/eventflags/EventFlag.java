/*
 * Holds the id, name and current flags text of one event flags group, plus the suspension list
 * state it inherits; each setter marks the object dirty only when the new value differs, with
 * Objects.equals treating two nulls as equal.
 */
package com.st.stm32cube.ide.mcu.threadx.eventflags;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

public class EventFlag extends ModelObjectWithSuspList {

	private String fId;
	private String fName;
	private String fCurrent;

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

	public String getEventFlagValue() {
		return fCurrent;
	}

	public void setEventFlagValue(String value) {
		if (!Objects.equals(fCurrent, value)) {
			setDirty(true);
		}
		fCurrent = value;
	}

	@Override
	public String toString() {
		// Returns null when the name was never read or could not be read.
		return getName();
	}
}
