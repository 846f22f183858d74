/*
 * Opens each ThreadX object view through the workbench by its id, waits for its table to reach the
 * expected row count and compares whole rows, keyed by column title, with the values the target
 * ELF holds. Addresses are not written into the test; hex and symbol read them from the debugger.
 * Rows are looked up by name, so the order in which a view lists its objects does not matter.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static com.st.stm32cube.ide.mcu.threadx.tests.ThreadListViewTest.hex;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.row;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each view opened as the workbench opens it, its table against the target stand-in.
 */
class ObjectViewsTest {

	/**
	 * Prefix shared by the view ids; each test appends the package-relative class name.
	 */
	private static final String VIEWS = "com.st.stm32cube.ide.mcu.threadx."; //$NON-NLS-1$

	/**
	 * Workbench.rows returns whatever it last read once its timeout passes, so the count is
	 * asserted here, with the table dump as the message.
	 */
	private static List<Map<String, String>> show(String view, int count) {
		List<Map<String, String>> rows = rows(Workbench.showView(VIEWS + view), count);
		assertEquals(count, rows.size(), rows::toString);
		return rows;
	}

	/**
	 * Formats an expression's value like a pointer without leading zeros: 0x00001234 becomes
	 * 0x1234, and zero collapses to just 0x.
	 */
	private static String symbol(String expression) throws Exception {
		return hex(expression).replaceFirst("^0x0*", "0x"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void messageQueues() throws Exception {
		List<Map<String, String>> rows = show("queues.ThreadXMessageQueues", 2); //$NON-NLS-1$
		// Free is capacity minus used, 16 - 0 = 16 and 32 - 5 = 27; Suspended joins the waiting
		// threads' names with commas and is empty when none wait.
		assertEquals(Map.of("Name", "rx_queue", "Address", hex("&rx_queue"), "Capacity", "16", "Used", "0", "Free", "16",
				"Message size", "4", "Suspended", "queue_reader_1,queue_reader_2"), row(rows, "rx_queue"));
		assertEquals(Map.of("Name", "tx_queue", "Address", hex("&tx_queue"), "Capacity", "32", "Used", "5", "Free", "27",
				"Message size", "2", "Suspended", ""), row(rows, "tx_queue"));
	}

	@Test
	void semaphores() {
		List<Map<String, String>> rows = show("semaphores.ThreadXSemaphoreList", 2); //$NON-NLS-1$
		assertEquals(Map.of("Name", "data_sem", "Count", "0", "Suspended", "sem_waiter"), row(rows, "data_sem"));
		assertEquals(Map.of("Name", "spare_sem", "Count", "3", "Suspended", ""), row(rows, "spare_sem"));
	}

	@Test
	void mutexes() {
		List<Map<String, String>> rows = show("mutexes.ThreadXMutexList", 2); //$NON-NLS-1$
		// Owner shows the holding thread's name and is empty, with a count of 0, when nothing
		// holds the mutex.
		assertEquals(Map.of("Name", "bus_mutex", "Owner", "main_thread", "Owner Count", "2", "Suspended", "mutex_waiter"),
				row(rows, "bus_mutex"));
		assertEquals(Map.of("Name", "log_mutex", "Owner", "", "Owner Count", "0", "Suspended", ""), row(rows, "log_mutex"));
	}

	@Test
	void eventFlags() {
		List<Map<String, String>> rows = show("eventflags.ThreadXEventFlags", 2); //$NON-NLS-1$
		assertEquals(Map.of("Name", "io_events", "Flags", "18", "Suspended", "event_waiter"), row(rows, "io_events"));
		// Flags print as an unsigned decimal, so a value with the top bit set shows as 2147483649
		// rather than as a negative number.
		assertEquals(Map.of("Name", "power_events", "Flags", "2147483649", "Suspended", ""), row(rows, "power_events"));
	}

	@Test
	void memoryBlockPools() throws Exception {
		List<Map<String, String>> rows = show("blockpools.ThreadXMemoryBlockPools", 2); //$NON-NLS-1$
		// The address cell is the pool's area pointer followed by the symbol and an empty quoted
		// string; Used is total minus free, 10 - 0, and the pool size is 10 blocks of 64, that is
		// 640.
		assertEquals(Map.of("Name", "frame_pool", "Address", symbol("frame_area") + " <frame_area> \"\"", "Used", "10",
				"Free", "0", "Total", "10", "Block size", "64", "Pool size", "640", "Suspended", "block_waiter"),
				row(rows, "frame_pool"));
		assertEquals("3", row(rows, "packet_pool").get("Used"));
	}

	@Test
	void memoryBytePools() throws Exception {
		List<Map<String, String>> rows = show("bytepools.ThreadXMemoryBytePools", 2); //$NON-NLS-1$
		// Used is size minus free: 4096 - 96 = 4000.
		assertEquals(Map.of("Name", "heap_pool", "Address", symbol("heap_area") + " <heap_area> \"\"", "Used", "4000",
				"Free", "96", "Size", "4096", "Fragments", "7", "Suspended", "byte_waiter"), row(rows, "heap_pool"));
		assertEquals("548", row(rows, "net_pool").get("Used"));
	}

	@Test
	void timers() throws Exception {
		List<Map<String, String>> rows = show("timers.ThreadXTimers", 2); //$NON-NLS-1$
		// Function shows the function pointer as an address plus the symbol in angle brackets,
		// without the quoted part the pool addresses carry.
		assertEquals(Map.of("Name", "blink_timer", "Remaining", "25", "Re-init", "100", "Function",
				symbol("blink_timeout") + " <blink_timeout>"), row(rows, "blink_timer"));
		assertEquals(Map.of("Name", "watchdog_timer", "Remaining", "0", "Re-init", "0", "Function",
				symbol("watchdog_timeout") + " <watchdog_timeout>"), row(rows, "watchdog_timer"));
	}
}
