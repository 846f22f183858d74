/*
 * Opens the thread list view on the target ELF and checks what a user sees: one row per thread,
 * state text, stack addresses computed through the debugger, the running-thread marker and the
 * title image. A second test turns on stack checking through the toolbar action and checks the
 * usage figures read from each stack's fill. hex is shared with ObjectViewsTest to format expected
 * addresses the way the views print them.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.row;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.rows;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.threadx.Activator;
import com.st.stm32cube.ide.mcu.threadx.threadlist.Thread;
import com.st.stm32cube.ide.mcu.threadx.threadlist.ThreadXThreadList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

class ThreadListViewTest {

	static final String ID = "com.st.stm32cube.ide.mcu.threadx.threadlist.ThreadXThreadList"; //$NON-NLS-1$

	/**
	 * The unsigned int cast makes the debugger return a plain number, which Long.decode reads
	 * whether decimal or 0x-prefixed; the result is printed as 0x plus eight zero-padded hex
	 * digits.
	 */
	static String hex(String expression) throws Exception {
		return String.format("0x%08x", Long.decode(Workbench.target().evaluateExpression("(unsigned int)" + expression))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void showsEveryThreadWithItsStateAndStack() throws Exception {
		IViewPart view = Workbench.showView(ID);
		// Twelve rows: the eleven created threads plus Idle.
		List<Map<String, String>> rows = rows(view, 12);
		assertEquals(12, rows.size(), rows::toString);

		Map<String, String> main = row(rows, "main_thread");
		assertEquals("5", main.get("Priority"));
		assertEquals("RUNNING", main.get("State"));
		assertEquals("42", main.get("Run Count"));
		assertEquals(hex("&main_stack"), main.get("Stack Start"));
		// Stack End is the address of the last byte, index 1023, not one past it; the stack
		// pointer is 624 bytes in.
		assertEquals(hex("&main_stack[1023]"), main.get("Stack End"));
		assertEquals("1024", main.get("Stack Size"));
		assertEquals(hex("&main_stack[624]"), main.get("Stack Ptr"));

		assertEquals("READY", row(rows, "ready_thread").get("State"));
		// SLEEP carries a number in parentheses, while SUSPENDED carries the name of the object
		// each thread waits on, the same names the object views list as Suspended.
		assertEquals("SLEEP (120)", row(rows, "sleep_thread").get("State"));
		assertEquals("SUSPENDED (rx_queue)", row(rows, "queue_reader_1").get("State"));
		assertEquals("SUSPENDED (rx_queue)", row(rows, "queue_reader_2").get("State"));
		assertEquals("SUSPENDED (data_sem)", row(rows, "sem_waiter").get("State"));
		assertEquals("SUSPENDED (bus_mutex)", row(rows, "mutex_waiter").get("State"));
		assertEquals("SUSPENDED (io_events)", row(rows, "event_waiter").get("State"));
		assertEquals("SUSPENDED (frame_pool)", row(rows, "block_waiter").get("State"));
		assertEquals("SUSPENDED (heap_pool)", row(rows, "byte_waiter").get("State"));
		assertEquals("COMPLETED", row(rows, "done_thread").get("State"));
		assertEquals("", row(rows, "Idle").get("State"));

		Table table = Workbench.table(view);
		// A row counts as marked when its first column carries an image; column 1 holds the name.
		List<String> arrowed = ui(() -> {
			List<String> names = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				if (item.getImage(0) != null) {
					names.add(item.getText(1));
				}
			}
			return names;
		});
		// Exactly one thread, the running one, carries the marker.
		assertEquals(List.of("main_thread"), arrowed);
		// The title image must be the image the resource manager returns for debugts_obj.gif from
		// this plug-in's bundle; both lookups run on the UI thread.
		assertEquals(ui(() -> SWTResourceManager.getImage(Activator.getDefault().getBundle(), "debugts_obj.gif")),
				ui(view::getTitleImage));
	}

	@Test
	@SuppressWarnings("unchecked")
	void stackCheckingToggleShowsUsageFromTheFill() throws Exception {
		IViewPart view = Workbench.showView(ID);
		// Waits for the first full table before the idle-order check and the toggle.
		rows(view, 12);
		// The target's layout makes the view's map iterate the idle entry last.
		Field threads = ThreadXThreadList.class.getDeclaredField("fThreadList"); //$NON-NLS-1$
		threads.setAccessible(true);
		// Reads the view's private thread map by reflection; the copied list keeps the map's
		// iteration order.
		List<Thread> order = new ArrayList<>(((Map<?, Thread>) threads.get(view)).values());
		assertEquals("Idle", order.get(order.size() - 1).getName()); //$NON-NLS-1$
		// The stack-checking toggle is the first item in the view's toolbar.
		IAction toggle = ui(() -> ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager()
				.getItems()[0]).getAction());
		ui(() -> {
			// setChecked alone does not run the action, so run follows it to apply the new state.
			toggle.setChecked(true);
			toggle.run();
			return null;
		});
		List<Map<String, String>> rows = rows(view, 12);
		// Usage is the stack size less its leading fill, as in Thread.calcStackUsage; Idle's cell
		// stays empty with checking on.
		assertEquals("400", row(rows, "main_thread").get("Stack Usage"));
		assertEquals("128", row(rows, "ready_thread").get("Stack Usage"));
		assertEquals("96", row(rows, "queue_reader_1").get("Stack Usage"));
		assertEquals("32", row(rows, "done_thread").get("Stack Usage"));
		assertEquals("", row(rows, "Idle").get("Stack Usage"));
	}
}
