/*
 * Drives the TraceX export dialog as a user would. The dialog is opened, or the export command
 * run, asynchronously on the UI thread; the test thread then polls for the shell by title, fills
 * the destination field and presses buttons by posting selection events. Posting is needed because
 * the dialogs are modal and would block a synchronous call until closed. The tests check that an
 * export writes exactly the target's trace buffer, that validation and overwrite confirmation gate
 * the export, and that failures show an error and leave no file.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.find;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.ui;
import static com.st.stm32cube.ide.mcu.threadx.tests.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;
import com.st.stm32cube.ide.mcu.threadx.tracex.TracexExportDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

class TracexExportTest {

	/**
	 * The dialog and its confirm and error boxes all carry this title, so a box is told apart from
	 * its parent by excluding the parent shell.
	 */
	private static final String TITLE = TracexExportDialog.SHELL_TITLE;
	private static final String COMMAND = "com.st.stm32cube.ide.mcu.threadx.tracex.export"; //$NON-NLS-1$

	/** The target stand-in's trace buffer: byte i is (i * 37 + 11) mod 256. */
	private static byte[] traceBuffer() {
		// Returns the expected file contents; the byte cast keeps the low eight bits, so i = 7
		// gives 270, stored as 14.
		byte[] bytes = new byte[4096];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 37 + 11);
		}
		return bytes;
	}

	private static void setDestination(Shell dialog, String path) {
		ui(() -> {
			// The destination is the only bordered Text in the dialog; setText fires a modify
			// event, so the dialog's validation runs as if the user had typed.
			find(dialog, Text.class, t -> (t.getStyle() & SWT.BORDER) != 0).setText(path);
			return null;
		});
	}

	private static Button button(Shell shell, String label) {
		// Matches the exact label text; null when no such button exists.
		return ui(() -> find(shell, Button.class, b -> label.equals(b.getText())));
	}

	private static void press(Button button) {
		// Posted with asyncExec because pressing OK may open a modal box whose event loop would
		// block a synchronous call.
		Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	private static Shell open(TracexExportDialog dialog) {
		// open blocks until the dialog closes, so it is posted and the shell is then polled for.
		Display.getDefault().asyncExec(dialog::open);
		return Workbench.shell(TITLE, null);
	}

	private static TracexExportDialog dialog(DebugContextManager.Debugger debugger) {
		// Built on the UI thread, with the active shell as parent.
		return ui(() -> new TracexExportDialog(Display.getDefault().getActiveShell(), debugger));
	}

	@Test
	void exportCommandWritesTheTraceBufferAndRefreshesTheWorkspace() throws Exception {
		// Creating and opening the project gives the export a workspace location; the IFile exists
		// only if the workspace has been refreshed after the write.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("traces"); //$NON-NLS-1$
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		Path file = project.getLocation().toFile().toPath().resolve("target.trx"); //$NON-NLS-1$

		Display.getDefault().asyncExec(() -> {
			try {
				// Runs the command as a menu would, through the handler service; errors are
				// printed because nothing waits on this runnable.
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		Shell dialog = Workbench.shell(TITLE, null);
		setDestination(dialog, file.toString());
		press(button(dialog, IDialogConstants.OK_LABEL));
		waitUntil(dialog::isDisposed);

		assertArrayEquals(traceBuffer(), Files.readAllBytes(file));
		assertTrue(project.getFile("target.trx").exists()); //$NON-NLS-1$
	}

	@Test
	void destinationMustBeAnAbsoluteTrxFileAndOverwriteIsConfirmed() throws Exception {
		Path existing = Files.createTempDirectory("trx").resolve("old.trx"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(existing, new byte[] { 1, 2, 3 });
		TracexExportDialog dialog = dialog(Workbench.target());
		Shell shell = open(dialog);
		Button ok = button(shell, IDialogConstants.OK_LABEL);

		// Neither a relative path nor a name without the .trx extension enables OK, and both show
		// the same prompt.
		for (String wrong : new String[] { "relative.trx", existing.resolveSibling("trace.txt").toString() }) { //$NON-NLS-1$ //$NON-NLS-2$
			setDestination(shell, wrong);
			assertFalse(ui(ok::isEnabled), wrong);
			assertEquals("Select destination file (*.trx)", ui(dialog::getMessage)); //$NON-NLS-1$
		}

		// An existing .trx file is accepted, but the dialog warns that it will be overwritten.
		setDestination(shell, existing.toString());
		assertTrue(ui(ok::isEnabled));
		assertEquals("File already exists and will be overwritten by export.", ui(dialog::getMessage)); //$NON-NLS-1$
		// The first OK opens a confirmation box over the dialog; cancelling it leaves the old
		// three bytes in place.
		press(ok);
		Shell confirm = Workbench.shell(TITLE, shell);
		press(button(confirm, IDialogConstants.CANCEL_LABEL));
		waitUntil(confirm::isDisposed);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(existing));

		// A second OK, confirmed this time, replaces the contents and closes the dialog.
		press(ok);
		press(button(Workbench.shell(TITLE, shell), IDialogConstants.OK_LABEL));
		waitUntil(shell::isDisposed);
		assertArrayEquals(traceBuffer(), Files.readAllBytes(existing));
	}

	@Test
	void exportFailuresShowTheirMessage() throws Exception {
		Path file = Files.createTempDirectory("trx").resolve("failed.trx"); //$NON-NLS-1$ //$NON-NLS-2$
		// testTarget resolves the buffer but cannot read it, while a debugger on a missing ELF
		// cannot resolve it at all; each failure has its own message.
		assertFailure(Workbench.testTarget(), file, "Failed reading ThreadX trace buffer"); //$NON-NLS-1$
		assertFailure(new DebugContextManager.Debugger(file.resolveSibling("missing.elf").toString()), file, //$NON-NLS-1$
				"Failed resolving trace buffer."); //$NON-NLS-1$
	}

	/**
	 * Expects an error box over the dialog with exactly this message as a label, dismisses it,
	 * checks that no file was written, and closes the dialog directly because a failed export
	 * leaves it open.
	 */
	private static void assertFailure(DebugContextManager.Debugger debugger, Path file, String message) {
		TracexExportDialog dialog = dialog(debugger);
		Shell shell = open(dialog);
		setDestination(shell, file.toString());
		press(button(shell, IDialogConstants.OK_LABEL));
		Shell error = Workbench.shell(TITLE, shell);
		assertNotNull(ui(() -> find(error, Label.class, l -> message.equals(l.getText()))), message);
		press(button(error, IDialogConstants.OK_LABEL));
		waitUntil(error::isDisposed);
		assertFalse(Files.exists(file));
		ui(dialog::close);
	}
}
