/*
 * Gives tests blocking helpers on top of SWT's single UI thread. ui runs a callable there and
 * hands back its value or failure, and the waiting helpers poll through it every 100 ms until a
 * condition holds or TIMEOUT_MS passes. Views are opened by id, their tables found by walking the
 * part's widget tree, and rows copied as column title to cell text. The two debuggers are created
 * lazily, once per JVM, from the ELF path in a system property, and every test shares them.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static org.junit.jupiter.api.Assertions.fail;

import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Test helpers: run on the UI thread, open a view, read its table as the user sees it, find
 * shells and widgets, and reach the target stand-ins.
 */
final class Workbench {

	/**
	 * Upper bound for every wait; a timed-out wait either fails or returns its last read,
	 * depending on the helper.
	 */
	static final long TIMEOUT_MS = 20_000;

	private static DebugContextManager.Debugger sTarget;
	private static DebugContextManager.Debugger sTestTarget;

	private Workbench() {
	}

	/**
	 * syncExec returns no value, so the result and any exception are carried out in lists; any
	 * Exception from the callable comes back wrapped in an AssertionError, and a null result
	 * returns as null.
	 */
	static <T> T ui(Callable<T> callable) {
		List<T> result = new ArrayList<>();
		List<Exception> error = new ArrayList<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.add(callable.call());
			} catch (Exception e) {
				error.add(e);
			}
		});
		if (!error.isEmpty()) {
			throw new AssertionError(error.get(0));
		}
		return result.get(0);
	}

	static IViewPart showView(String id) {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id));
	}

	static Table table(IViewPart view) {
		// Takes the first Table under the part's widget in depth-first child order, so a view with
		// several tables yields the first one found.
		return ui(() -> find((Composite) view.getSite().getService(MPart.class).getWidget(), Table.class,
				t -> true));
	}

	/**
	 * Waits until the view's table shows the given number of rows, and returns them, each keyed by
	 * column title.
	 */
	static List<Map<String, String>> rows(IViewPart view, int count) {
		Table table = table(view);
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		List<Map<String, String>> rows;
		// Reads at least once, then re-reads every 100 ms until the count matches or the timeout
		// passes; the last read is returned either way, so callers check the size themselves.
		do {
			rows = ui(() -> {
				List<Map<String, String>> read = new ArrayList<>();
				for (TableItem item : table.getItems()) {
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < table.getColumnCount(); i++) {
						// Keyed by column title in column order; duplicate titles would keep only
						// the later column's text.
						row.put(table.getColumn(i).getText(), item.getText(i));
					}
					read.add(row);
				}
				return read;
			});
		} while (rows.size() != count && pause(end));
		return rows;
	}

	static Map<String, String> row(List<Map<String, String>> rows, String name) {
		// First row whose Name column equals name; a missing row fails with the whole table in the
		// message.
		return rows.stream().filter(r -> name.equals(r.get("Name"))).findFirst() //$NON-NLS-1$
				.orElseThrow(() -> new AssertionError("no row " + name + " in " + rows)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Waits for an open shell with that title other than the one given.
	 */
	static Shell shell(String title, Shell other) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		do {
			Shell found = ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					// Excluding other lets a test wait for a confirm or error box that shares its
					// parent dialog's title; hidden shells are skipped.
					if (shell != other && shell.isVisible() && title.equals(shell.getText())) {
						return shell;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
		} while (pause(end));
		// fail always throws; its generic return type lets it stand as the return value.
		return fail("no shell " + title); //$NON-NLS-1$
	}

	static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// Each check runs on the UI thread, since the conditions read widget state.
		while (!ui(condition)) {
			if (!pause(end)) {
				fail("timed out"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Depth-first in child order: returns the first match, or null when there is none.
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean pause(long end) {
		// Returns false once past the deadline, otherwise sleeps 100 ms and returns true; an
		// interrupt restores the flag, so later sleeps end at once and the wait spins until the
		// deadline.
		if (System.currentTimeMillis() > end) {
			return false;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	static Path targetElf() {
		// The property must be set: Path.of throws on null.
		return Path.of(System.getProperty(DebugContextManager.TARGET_ELF_PROPERTY));
	}

	/** A debugger on the target stand-in. */
	static synchronized DebugContextManager.Debugger target() throws IOException {
		// Synchronized, so concurrent callers share one debugger per ELF.
		if (sTarget == null) {
			sTarget = new DebugContextManager.Debugger(targetElf().toString());
		}
		return sTarget;
	}

	/** A debugger on the test target: kernel initialising, zero-ended list, unreadable trace buffer. */
	static synchronized DebugContextManager.Debugger testTarget() throws IOException {
		if (sTestTarget == null) {
			// test_target.elf is expected in the same directory as the main ELF.
			sTestTarget = new DebugContextManager.Debugger(targetElf().resolveSibling("test_target.elf").toString()); //$NON-NLS-1$
		}
		return sTestTarget;
	}
}
