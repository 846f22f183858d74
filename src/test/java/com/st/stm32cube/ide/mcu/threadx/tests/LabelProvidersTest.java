/*
 * Drives the table label providers directly with hand-filled model objects; no view or debugger is
 * involved. Derived columns subtract two string fields parsed as numbers and fall back to N/A when
 * either is missing or not numeric. Thread states combine a state code, the running flag and a
 * detail string into text and tooltip. A last test checks that every Messages field has loaded its
 * text.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.st.stm32cube.ide.mcu.threadx.blockpools.MemoryBlockPool;
import com.st.stm32cube.ide.mcu.threadx.blockpools.MemoryBlockPoolsLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.bytepools.MemoryBytePool;
import com.st.stm32cube.ide.mcu.threadx.bytepools.MemoryBytePoolsLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.common.Messages;
import com.st.stm32cube.ide.mcu.threadx.queues.Queue;
import com.st.stm32cube.ide.mcu.threadx.queues.QueueListLabelProvider;
import com.st.stm32cube.ide.mcu.threadx.threadlist.Thread;
import com.st.stm32cube.ide.mcu.threadx.threadlist.ThreadListLabelProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.cdt.utils.Addr32;
import org.junit.jupiter.api.Test;

/**
 * Derived columns, the thread state's wording and unavailable values.
 */
class LabelProvidersTest {

	/**
	 * Text the label providers show for any value they cannot produce.
	 */
	private static final String NA = "N/A"; //$NON-NLS-1$

	@Test
	void derivedColumnsShowTheDifferenceOrUnavailable() {
		Queue queue = new Queue();
		queue.setQueueCapacity("10"); //$NON-NLS-1$
		queue.setEnqueued("3"); //$NON-NLS-1$
		QueueListLabelProvider free = new QueueListLabelProvider(QueueListLabelProvider.COLUMN_FREE);
		// Free is capacity minus enqueued: 10 - 3 = 7.
		assertEquals("7", free.getText(queue)); //$NON-NLS-1$
		// Clearing one operand turns the difference into N/A, and an address never set also shows
		// N/A.
		queue.setEnqueued(null);
		assertEquals(NA, free.getText(queue));
		assertEquals(NA, new QueueListLabelProvider(QueueListLabelProvider.COLUMN_ADDRESS).getText(queue));

		MemoryBlockPool blocks = new MemoryBlockPool();
		blocks.setTotal("10"); //$NON-NLS-1$
		blocks.setAvailable("4"); //$NON-NLS-1$
		// Used for a block pool is total minus available: 10 - 4 = 6.
		assertEquals("6", new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_USED).getText(blocks)); //$NON-NLS-1$
		// A non-numeric operand such as "many" gives N/A instead of an exception.
		blocks.setAvailable("many"); //$NON-NLS-1$
		assertEquals(NA, new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_USED).getText(blocks));

		MemoryBytePool bytes = new MemoryBytePool();
		bytes.setPoolSize("4096"); //$NON-NLS-1$
		bytes.setAvailable("96"); //$NON-NLS-1$
		// Byte pool Used is size minus available, 4096 - 96 = 4000, while the fragment count,
		// never set, shows N/A.
		assertEquals("4000", new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_USED).getText(bytes)); //$NON-NLS-1$
		assertEquals(NA, new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_FRAGMENTS).getText(bytes));
	}

	@Test
	void threadStateIsWordedWithItsDetailAndTooltip() {
		ThreadListLabelProvider state = new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STATE);
		Thread thread = new Thread();
		thread.setName("worker"); //$NON-NLS-1$
		thread.setThreadState(0);
		thread.setRunning(true);
		// State 0 reads RUNNING only while the running flag is set and READY otherwise; the
		// running case gets the ready-and-executing tooltip.
		assertEquals("RUNNING", state.getText(thread)); //$NON-NLS-1$
		assertEquals(Messages.ThreadListTooltip_state_ready_exec, state.getToolTipText(thread));
		thread.setRunning(false);
		assertEquals("READY", state.getText(thread)); //$NON-NLS-1$
		// This state appends the state info in parentheses and takes the mutex tooltip.
		thread.setThreadState(13);
		thread.setStateInfo("bus_mutex"); //$NON-NLS-1$
		assertEquals("SUSPENDED (bus_mutex)", state.getText(thread)); //$NON-NLS-1$
		assertEquals(Messages.ThreadListTooltip_state_mutex_susp, state.getToolTipText(thread));
		// Code 10 shows the fixed detail IO_DRIVER in place of the state info and falls back to
		// the default tooltip.
		thread.setThreadState(10);
		assertEquals("SUSPENDED (IO_DRIVER)", state.getText(thread)); //$NON-NLS-1$
		assertEquals(Messages.ThreadListTooltip_state_default, state.getToolTipText(thread));
		// An unknown code such as 99 and a null code both read N/A; with no code the tooltip is
		// empty.
		thread.setThreadState(99);
		assertEquals(NA, state.getText(thread));
		thread.setThreadState(null);
		assertEquals(NA, state.getText(thread));
		assertEquals("", state.getToolTipText(thread)); //$NON-NLS-1$

		// Addresses print as 0x plus eight zero-padded hex digits, so 0x404020 becomes 0x00404020;
		// the stack size was never set and shows N/A.
		thread.setStackStart(new Addr32("0x404020")); //$NON-NLS-1$
		assertEquals("0x00404020", new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_START).getText(thread)); //$NON-NLS-1$
		assertEquals(NA, new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_SIZE).getText(thread));

		// A thread named Idle gets an empty state cell, although the same null code gave N/A under
		// another name; its name still shows.
		thread.setName("Idle"); //$NON-NLS-1$
		assertEquals("", state.getText(thread)); //$NON-NLS-1$
		assertEquals("Idle", new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_NAME).getText(thread)); //$NON-NLS-1$
	}

	@Test
	void everyMessageHasItsText() throws Exception {
		// Scans every public static String of Messages and fails on null text or on the NLS
		// missing-message marker, naming the field in the failure.
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				assertNotNull(text, field.getName());
				assertFalse(text.startsWith("NLS missing message"), field.getName()); //$NON-NLS-1$
			}
		}
	}
}
