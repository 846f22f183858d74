/*
 * Holds the values shown for one ThreadX memory byte pool, each kept as a string. Every setter
 * compares the new value with the stored one and calls setDirty(true) only when they differ. The
 * value is stored either way. So a caller that clears the dirty flag before running the setters
 * can tell afterwards whether anything changed.
 */
package com.st.stm32cube.ide.mcu.threadx.bytepools;

import com.st.stm32cube.ide.mcu.threadx.common.ModelObjectWithSuspList;

import java.util.Objects;

public class MemoryBytePool extends ModelObjectWithSuspList {

    // simple properties
    private String fId;
    private String fName;
    private String fAvailable;
    private String fSize;
    private String fFragments;
    private String fAddress;

    public String getId() {
        return fId;
    }

    public void setId(String id) {
        // Objects.equals treats two nulls as equal, so setting null over null leaves the dirty
        // flag alone, while null over any text marks the pool dirty.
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

    public String getAvailable() {
        return fAvailable;
    }

    public void setAvailable(String count) {
        if (!Objects.equals(fAvailable, count))
            setDirty(true);
        this.fAvailable = count;
    }

    public String getNumberOfFragments() {
        return fFragments;
    }

    public void setNumberOfFragments(String count) {
        if (!Objects.equals(fFragments, count))
            setDirty(true);
        this.fFragments = count;
    }

    public String getPoolSize() {
        return fSize;
    }

    public void setPoolSize(String size) {
        if (!Objects.equals(fSize, size))
            setDirty(true);
        this.fSize = size;
    }

    public String getAddress() {
        return fAddress;
    }

    public void setAddress(String address) {
        if (!Objects.equals(fAddress, address))
            setDirty(true);
        this.fAddress = address;
    }

    @Override
    public String toString() {
        // Returns the name as stored, so this is null until setName has been given a non-null
        // value.
        return getName();
    }
}
