package com.st.stm32cube.ide.mcu.threadx.queues;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

import org.eclipse.cdt.core.IAddress;

/**
 * Model of a ThreadX message queue (TX_QUEUE structure).
 * 
 */
public class Queue extends ModelObjectWithSuspList {
	
	/**
	 * Each field holds a debugger evaluation result as text, or null when the member could not be
	 * read.
	 */
	private String fId;
	private String fName;
	private IAddress fAddress;
	private String fMessageSize;
	private String fCapacity;
	private String fEnqueued;
	
	/**
	 * Gets tx_queue_id field.
	 * 
	 * @return queue ID
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * Sets tx_queue_id field.
	 * 
	 * @param id queue ID
	 */
	public void setId(String id) {
		// Only a real change sets the dirty flag, and Objects.equals treats two nulls as equal.
		// The value is assigned either way. The other setters follow the same rule.
		if(!Objects.equals(fId, id)) {
			setDirty(true);
		}
		fId = id;
	}
	
	/**
	 * Gets tx_queue_name field.
	 * 
	 * @return queue name
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * Sets tx_queue_name field.
	 * 
	 * @param name queue name
	 */
	public void setName(String name) {
		if(!Objects.equals(fName, name)) {
			setDirty(true);
		}
		fName = name;
	}
	
	/**
	 * Gets address of the structure
	 * 
	 * @return address of the structure
	 */
	public IAddress getQueueAddress() {
		return fAddress;
	}
	
	/**
	 * Sets address of the structure
	 * 
	 * @param address address of the structure
	 */
	public void setQueueAddress(IAddress address) {
		if(!Objects.equals(fAddress, address)) {
			setDirty(true);
		}
		fAddress = address;
	}
	
	/**
	 * Gets tx_queue_message_size field.
	 * 
	 * @return queue message size
	 */
	public String getQueueMessageSize() {
		return fMessageSize;
	}
	
	/**
	 * Sets tx_queue_message_size field.
	 * 
	 * @param size queue message size
	 */
	public void setQueueMessageSize(String size) {
		if(!Objects.equals(fMessageSize, size)) {
			setDirty(true);
		}
		fMessageSize = size;
	}
	
	/**
	 * Gets tx_queue_capacity field.
	 * 
	 * @return queue capacity
	 */
	public String getQueueCapacity() {
		return fCapacity;
	}
	
	/**
	 * Sets tx_queue_capacity field.
	 * 
	 * @param capacity queue capacity
	 */
	public void setQueueCapacity(String capacity) {
		if(!Objects.equals(fCapacity, capacity)) {
			setDirty(true);
		}
		fCapacity = capacity;
	}
	
	/**
	 * Gets tx_queue_enqueued field.
	 * 
	 * @return queue message count
	 */
	public String getEnqueued() {
		return fEnqueued;
	}
	
	/**
	 * Sets tx_queue_enqueued field.
	 * 
	 * @param count number of enqueued
	 */
	public void setEnqueued(String count) {
		if(!Objects.equals(fEnqueued, count)) {
			setDirty(true);
		}
		fEnqueued = count;
	}
	
	/**
	 * May return null when the name was not evaluated.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
