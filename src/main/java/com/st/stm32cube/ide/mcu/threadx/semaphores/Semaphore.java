package com.st.stm32cube.ide.mcu.threadx.semaphores;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

/**
 * Model of a ThreadX semaphore (TX_SEMAPHORE structure).
 * 
 */
public class Semaphore extends ModelObjectWithSuspList {
	
	/**
	 * Each field holds a debugger evaluation result as text, or null when the member could not be
	 * read.
	 */
	private String fId;
	private String fName;
	private String fCount;
	private String fSuspCount;
	
	/**
	 * Gets tx_semaphore_id field.
	 * 
	 * @return semaphore ID
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * Sets tx_semaphore_id field.
	 * 
	 * @param id semaphore ID
	 */
	public void setId(String id) {
		// Only a real change sets the dirty flag, and Objects.equals treats two nulls as equal.
		// The value is assigned either way.
		if(!Objects.equals(fId, id)) {
			setDirty(true);
		}
		fId = id;
	}
	
	/**
	 * Gets tx_semaphore_name field.
	 * 
	 * @return semaphore name
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * Sets tx_semaphore_name field.
	 * 
	 * @param name semaphore name
	 */
	public void setName(String name) {
		if(!Objects.equals(fName, name)) {
			setDirty(true);
		}
		fName = name;
	}
	
	/**
	 * Gets tx_semaphore_count field.
	 * 
	 * @return semaphore count
	 */
	public String getSemaphoreCount() {
		return fCount;
	}
	
	/**
	 * Sets tx_semaphore_count field.
	 * 
	 * @param count semaphore count
	 */
	public void setSemaphoreCount(String count) {
		if(!Objects.equals(fCount, count)) {
			setDirty(true);
		}
		fCount = count;
	}
	
	/**
	 * Gets tx_semaphore_suspended_count field.
	 * 
	 * @return number of suspended threads
	 */
	public String getSemaphoreSuspendedCount() {
		return fSuspCount;
	}
	
	/**
	 * Sets tx_semaphore_suspended_count field.
	 * 
	 * @param count number of suspended threads
	 */
	public void setSemaphoreSuspendedCount(String count) {
		if(!Objects.equals(fSuspCount, count)) {
			setDirty(true);
		}
		fSuspCount = count;
	}
	
	/**
	 * May return null when the name was not evaluated.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
