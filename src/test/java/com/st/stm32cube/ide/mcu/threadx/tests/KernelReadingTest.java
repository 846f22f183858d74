/*
 * Checks the low-level reads the ThreadX views depend on, using ProbeView as a bare
 * AbstractThreadXView wired to a chosen debugger. The parsers AddressInfo.parse, parseTaskName and
 * Thread.calcStackUsage are fed literal strings and bytes. Kernel state and list walks run against
 * the two ELF debuggers from Workbench: target, whose kernel runs and whose thread list returns to
 * its head, and testTarget, whose kernel is initialising and whose list ends on zero.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.AddressInfo;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX.KernelState;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX.StructEval;
import com.st.stm32cube.ide.mcu.threadx.threadlist.Thread;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.utils.Addr32;
import org.eclipse.debug.core.model.MemoryByte;
import org.junit.jupiter.api.Test;

/**
 * The rules the views read the kernel by: pointer and name parsing, stack usage, kernel state and
 * list walks.
 */
class KernelReadingTest {

	/**
	 * Member list passed to evaluateList, so each walked node carries its tx_thread_name
	 * evaluation for names to read.
	 */
	private static final List<String> NAME = List.of("tx_thread_name"); //$NON-NLS-1$

	/**
	 * Maps each walked node to its parsed name, in walk order; a node without that member gives
	 * parseTaskName null, which yields a null name.
	 */
	private static List<String> names(ProbeView view, List<StructEval> evals) {
		return evals.stream().map(e -> view.parseTaskName(e.getMemberEvaluation("tx_thread_name").orElse(null))) //$NON-NLS-1$
				.collect(Collectors.toList());
	}

	/**
	 * The byte cast keeps only the low eight bits, so values such as 0xEF, above Byte.MAX_VALUE,
	 * still fit.
	 */
	private static MemoryByte[] bytes(int... values) {
		MemoryByte[] bytes = new MemoryByte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = new MemoryByte((byte) values[i]);
		}
		return bytes;
	}

	@Test
	void addressInfoTakesALeadingHexPointerAndKeepsTheRest() {
		// The address is the leading hex token, compared through Addr32 so its case does not
		// matter; the symbol is everything after it, leading space included.
		AddressInfo info = AddressInfo.parse("0x20016C44 <g_msg_pump>"); //$NON-NLS-1$
		assertEquals(new Addr32("0x20016c44"), info.getAddress()); //$NON-NLS-1$
		assertEquals(" <g_msg_pump>", info.getSymbol()); //$NON-NLS-1$
		// A bare pointer gives an empty symbol, not null.
		assertEquals("", AddressInfo.parse("0x0").getSymbol()); //$NON-NLS-1$ //$NON-NLS-2$
		// Text without a leading 0x pointer, such as a decimal number or a debugger error message,
		// parses to null, as does null itself.
		assertNull(AddressInfo.parse("42")); //$NON-NLS-1$
		assertNull(AddressInfo.parse("<error: Cannot access memory at address 0x10>")); //$NON-NLS-1$
		assertNull(AddressInfo.parse(null));
	}

	@Test
	void parseTaskNameTakesTheOneQuotedName() {
		ProbeView view = new ProbeView(null);
		// The name is the text between the one pair of double quotes, wherever that pair sits
		// after the pointer.
		assertEquals("Idle", view.parseTaskName("0x10045554 \"Idle\"")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("two words", view.parseTaskName("0x4 <name> \"two words\"")); //$NON-NLS-1$ //$NON-NLS-2$
		// No quotes, a third quote or an unclosed quote all give null rather than a partial name.
		assertNull(view.parseTaskName("0x0")); //$NON-NLS-1$
		assertNull(view.parseTaskName("0x4 \"a \"b\"")); //$NON-NLS-1$
		assertNull(view.parseTaskName("0x4 \"")); //$NON-NLS-1$
		assertNull(view.parseTaskName(null));
	}

	@Test
	void stackUsageIsTheSizeLessTheLeadingFill() {
		// Usage counts from the first byte that is not 0xEF to the end: three fill bytes lead, so
		// 8 - 3 = 5, and the later 0xEF at index 4 still counts as used.
		assertEquals(5, Thread.calcStackUsage(bytes(0xEF, 0xEF, 0xEF, 1, 0xEF, 2, 3, 4)));
		assertEquals(0, Thread.calcStackUsage(bytes(0xEF, 0xEF)));
		// A non-fill first byte makes the whole array used, 2 of 2; an all-fill or null read gives
		// 0.
		assertEquals(2, Thread.calcStackUsage(bytes(0, 0xEF)));
		assertEquals(0, Thread.calcStackUsage(null));
	}

	@Test
	void kernelStateFollowsTheSystemState() throws Exception {
		// A debugger on an ELF that does not exist reports NA.
		assertEquals(KernelState.RUNNING, new ProbeView(Workbench.target()).kernelState());
		assertEquals(KernelState.INITIALIZING, new ProbeView(Workbench.testTarget()).kernelState());
		ProbeView noKernel = new ProbeView(new DebugContextManager.Debugger("/nonexistent/target.elf")); //$NON-NLS-1$
		assertEquals(KernelState.NA, noKernel.kernelState());
		// Only the missing kernel makes checkThreadXRunning false: an initialising kernel still
		// counts as running.
		assertFalse(noKernel.checkThreadXRunning());
		assertTrue(new ProbeView(Workbench.testTarget()).checkThreadXRunning());
	}

	@Test
	void listWalksEndOnReturningToTheHeadOrOnZeroAndFailOnAnUnreadableLink() throws Exception {
		ProbeView view = new ProbeView(Workbench.target());
		// The walk starts at the pointer variable's value and follows tx_thread_created_next until
		// it comes back to the first node, so each of the eleven threads appears once, in list
		// order.
		List<StructEval> created = view.evaluateList("_tx_thread_created_ptr", "tx_thread_created_next", "TX_THREAD*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				NAME);
		assertEquals(List.of("main_thread", "ready_thread", "sleep_thread", "queue_reader_1", "queue_reader_2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"sem_waiter", "mutex_waiter", "event_waiter", "block_waiter", "byte_waiter", "done_thread"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				names(view, created));

		ProbeView zeroEnded = new ProbeView(Workbench.testTarget());
		// On testTarget the last node's next is zero, which also ends the walk.
		assertEquals(List.of("first", "last"), names(zeroEnded, zeroEnded.evaluateList("_tx_thread_created_ptr", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"tx_thread_created_next", "TX_THREAD*", NAME))); //$NON-NLS-1$ //$NON-NLS-2$

		// A start at 0x10, or the system-state variable read as a list head, hits an unreadable
		// link, and the whole walk returns null instead of a partial list.
		assertNull(view.evaluateList(new Addr32("0x10"), "tx_thread_created_next", "TX_THREAD*", NAME)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(view.evaluateList("_tx_thread_system_state", "tx_thread_created_next", "TX_THREAD*", NAME)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		AddressInfo rxWaiters = AddressInfo.parse(Workbench.target().evaluateExpression("rx_queue.tx_queue_suspension_list")); //$NON-NLS-1$
		// Waiters are joined with commas and no spaces; a zero head gives an empty string.
		assertEquals("queue_reader_1,queue_reader_2", view.getSuspensionListFormated(rxWaiters.getAddress())); //$NON-NLS-1$
		assertEquals("", view.getSuspensionListFormated(Addr32.ZERO)); //$NON-NLS-1$
		AddressInfo unnamed = AddressInfo.parse(Workbench.testTarget().evaluateExpression("unnamed_waiters")); //$NON-NLS-1$
		// Waiters without a readable name give the DATA_UNAVAIL_STR placeholder, not an empty or
		// partial list.
		assertEquals(AbstractThreadXView.DATA_UNAVAIL_STR, zeroEnded.getSuspensionListFormated(unnamed.getAddress()));
	}
}
