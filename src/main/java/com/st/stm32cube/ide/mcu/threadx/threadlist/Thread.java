/*
 * Holds the values shown for one RTOS thread in the thread list view, as strings, boxed integers
 * and target addresses, plus a flag for the thread that is currently executing. Every setter
 * except setTCB compares the new value with the old one using Objects.equals, so nulls are
 * handled. It calls setDirty(true) only when the value changes, and stores the new value either
 * way. The static calcStackUsage turns a read of stack memory into a count of used bytes by
 * skipping the leading fill bytes. toString gives the name, with a fixed late-sorting string in
 * place of the idle thread's name.
 */
package com.st.stm32cube.ide.mcu.threadx.threadlist;

import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractModelObject;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX;

import java.util.Objects;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Thread object
 */
public class Thread extends AbstractModelObject {

        private String fId;
        private String fName;
        private String fPrio;
        /**
         * Raw state code. The label provider maps it to text, and null shows as unavailable.
         */
        private Integer fThreadState;
        private String fRunCount;
        private IAddress fStackStart;
        private IAddress fStackEnd;
        private Integer fStackSize;
        private IAddress fStackPtr;
        private String fStackUsage;
        private IAddress fStackHighMark;
        private IAddress fTCB;
        /**
         * Extra detail that is shown in parentheses after the state text for sleep and most
         * suspended states.
         */
        private String fStateInfo;
        /**
         * When this is true and the state is ready, the thread is shown as RUNNING and gets the
         * run-indicator arrow.
         */
        private boolean fRunning = false;
        /**
         * Byte value that never-written stack memory is expected to hold. calcStackUsage compares
         * each byte against its low eight bits.
         */
        public static int STACK_INIT_PATTERN = 0xEF;

        /**
         * Returns the count of bytes from the first non-fill byte to the end of the array, so the
         * unused end of the stack must come first in the array. For the 8 bytes EF EF EF 12 EF EF
         * EF EF, the loop stops at index 3 and returns 8 - 3 = 5. A null array, an empty array and
         * an array made only of fill bytes all give 0.
         */
        public static int calcStackUsage(MemoryByte[] stack) {
                int ret = 0;
                if (stack != null) {
                        int used = stack.length;
                        for (MemoryByte mByte : stack) {
                                // The cast matters: getValue() yields a signed byte, so the fill
                                // byte reads as -17, while STACK_INIT_PATTERN is the int 239 and
                                // would never match.
                                if (mByte.getValue() != (byte) STACK_INIT_PATTERN) {
                                        break;
                                }
                                used--;
                        }
                        ret = used;
                }
                return ret;
        }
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

        public String getPrio() {
                return fPrio;
        }

        public void setPrio(String prio) {
                if (!Objects.equals(fPrio, prio)) {
                        setDirty(true);
                }
                fPrio = prio;
        }

        public boolean isRunning() {
                return fRunning;
        }

        public void setRunning(boolean running) {
                if (fRunning != running) {
                        setDirty(true);
                }
                fRunning = running;
        }

        public Integer getThreadState() {
                return fThreadState;
        }

        /**
         * State codes are boxed, so Objects.equals compares their values. A reference comparison
         * could report a change for two equal codes outside the Integer cache.
         */
        public void setThreadState(Integer state) {
                if (!Objects.equals(fThreadState, state)) {
                        setDirty(true);
                }
                fThreadState = state;
        }

        public String getRunCount() {
                return fRunCount;
        }

        public void setRunCount(String count) {
                if (!Objects.equals(fRunCount, count)) {
                        setDirty(true);
                }
                fRunCount = count;
        }

        public IAddress getStackStart() {
                return fStackStart;
        }

        public void setStackStart(IAddress address) {
                if (!Objects.equals(fStackStart, address)) {
                        setDirty(true);
                }
                fStackStart = address;
        }

        public IAddress getStackEnd() {
                return fStackEnd;
        }

        public void setStackEnd(IAddress address) {
                if (!Objects.equals(fStackEnd, address)) {
                        setDirty(true);
                }
                fStackEnd = address;
        }

        public Integer getStackSize() {
                return fStackSize;
        }

        public void setStackSize(Integer size) {
                if (!Objects.equals(fStackSize, size)) {
                        setDirty(true);
                }
                fStackSize = size;
        }

        public IAddress getStackPointer() {
                return fStackPtr;
        }

        public void setStackPointer(IAddress address) {
                if (!Objects.equals(fStackPtr, address)) {
                        setDirty(true);
                }
                fStackPtr = address;
        }

        public String getStackUsage() {
                return fStackUsage;
        }

        public void setStackUsage(String stackUsage) {
                if (!Objects.equals(fStackUsage, stackUsage)) {
                        setDirty(true);
                }
                fStackUsage = stackUsage;
        }

        public IAddress getStackHighWaterMark() {
                return fStackHighMark;
        }

        public void setStackHighWaterMark(IAddress address) {
                if (!Objects.equals(fStackHighMark, address)) {
                        setDirty(true);
                }
                fStackHighMark = address;
        }

        public IAddress getTCB() {
                return fTCB;
        }

        /**
         * Unlike the other setters, a new TCB address does not mark the object dirty.
         */
        public void setTCB(IAddress address) {
                fTCB = address;
        }

        public String getStateInfo() {
                return fStateInfo;
        }

        public void setStateInfo(String info) {
            if (!Objects.equals(fStateInfo, info)) {
                    setDirty(true);
            }
            fStateInfo = info;
    }

        @Override
        public String toString() {
                if (getName() != null && getName().equals(ThreadX.IDLE_THREAD_NAME)) {
                        //Replace name by trailing characters to have the idle thread at the end of the sorted list
                        return "zzzzz";
                }
                // This is null when no name has been set.
                return getName();
        }
}
