package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.common.utils.ThreadHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Stand-in for the host IDE's debug context manager. The host's debug layer is replaced by one
 * gdb (GDB/MI) loaded with the target ELF that the system property {@value #TARGET_ELF_PROPERTY}
 * names; gdb reads the unstarted ELF, so the stand-in target is always halted. start() joins that
 * session and tells the listener handleSession and then handleSuspend, on the UI thread; with no
 * ELF or no gdb there is no session, and the listener is told handleSession(null).
 */
public class DebugContextManager {

	public static final String TARGET_ELF_PROPERTY = "threadx.target.elf"; //$NON-NLS-1$

	private static Debugger sDebugger;

	private final IDebugContextManagerListener fListener;
	private Debugger fDebugger;
	private volatile boolean fDisposed;

	public DebugContextManager(IDebugContextManagerListener listener) {
		fListener = listener;
	}

	public void start() {
		fDebugger = sharedDebugger();
		ThreadHelper.runInUiThreadAsync(() -> {
			if (fDisposed) {
				return;
			}
			fListener.handleSession(fDebugger == null ? null : fDebugger.getSessionId());
			if (fDebugger != null) {
				fListener.handleSuspend();
			}
		});
	}

	public void dispose() {
		fDisposed = true;
	}

	public Debugger getDebugger() {
		return fDebugger;
	}

	public boolean targetSuspended() {
		return fDebugger != null;
	}

	/**
	 * @return the configuration of the newest launch, or null when nothing was launched
	 */
	public ILaunchConfiguration getActiveLaunchConfiguration() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		return launches.length == 0 ? null : launches[launches.length - 1].getLaunchConfiguration();
	}

	private static synchronized Debugger sharedDebugger() {
		String elf = System.getProperty(TARGET_ELF_PROPERTY);
		if (sDebugger == null && elf != null) {
			try {
				sDebugger = new Debugger(elf);
			} catch (IOException e) {
				System.err.println("Cannot start gdb on " + elf + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sDebugger;
	}

	/**
	 * The debugger of the session: one gdb shared by every user. Its commands run one at a time,
	 * in the order given, on one queue. Request monitors are completed on the session executor,
	 * and a synchronous call returns only after the monitors of all earlier requests have
	 * completed.
	 */
	public static class Debugger {

		private static final Pattern VALUE = Pattern.compile("\\^done,value=\"(.*)\""); //$NON-NLS-1$
		private static final Pattern BLOCK = Pattern
				.compile("\\{begin=\"[^\"]*\",offset=\"([^\"]*)\",end=\"[^\"]*\",contents=\"([0-9a-fA-F]*)\"\\}"); //$NON-NLS-1$

		private final String fSessionId;
		private final BufferedReader fFromGdb;
		private final Writer fToGdb;
		private final ExecutorService fCommandQueue = Executors.newSingleThreadExecutor(daemon("gdb commands")); //$NON-NLS-1$
		private final ExecutorService fSessionExecutor = Executors.newSingleThreadExecutor(daemon("debug session")); //$NON-NLS-1$

		public Debugger(String elf) throws IOException {
			Process gdb = new ProcessBuilder("gdb", "--interpreter=mi2", "-nx", "-q", elf) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.redirectErrorStream(true).start();
			fSessionId = "gdb " + elf; //$NON-NLS-1$
			fFromGdb = new BufferedReader(new InputStreamReader(gdb.getInputStream(), StandardCharsets.UTF_8));
			fToGdb = new OutputStreamWriter(gdb.getOutputStream(), StandardCharsets.UTF_8);
			readResult();
		}

		private static ThreadFactory daemon(String name) {
			return runnable -> {
				Thread thread = new Thread(runnable, name);
				thread.setDaemon(true);
				return thread;
			};
		}

		String getSessionId() {
			return fSessionId;
		}

		public Executor getExecutor() {
			return fSessionExecutor;
		}

		/**
		 * @return the value as gdb prints it, C strings unescaped, or null on error
		 */
		public String evaluateExpression(String expression) {
			return sync(() -> evaluate(expression));
		}

		public void evaluateExpression(String expression, DataRequestMonitor<MIDataEvaluateExpressionInfo> rm) {
			fCommandQueue.execute(() -> {
				String value = evaluate(expression);
				if (value != null) {
					rm.setData(new MIDataEvaluateExpressionInfo(value));
				} else {
					rm.setErrorMessage("Cannot evaluate " + expression); //$NON-NLS-1$
				}
				rm.done();
			});
		}

		/**
		 * @return the bytes read from the start of the range, fewer where memory stops being
		 *         readable, or null when none is
		 */
		public MemoryByte[] readMemory(String address, int length) {
			return sync(() -> read(address, length));
		}

		public void readMemory(String address, int length, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
			fCommandQueue.execute(() -> {
				MemoryByte[] bytes = read(address, length);
				if (bytes != null) {
					rm.setData(new MIDataReadMemoryInfo(bytes));
				} else {
					rm.setErrorMessage("Cannot read memory at " + address); //$NON-NLS-1$
				}
				rm.done();
			});
		}

		private <T> T sync(Callable<T> command) {
			try {
				T result = fCommandQueue.submit(command).get();
				fSessionExecutor.submit(() -> { }).get();
				return result;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException e) {
				return null;
			}
		}

		private String evaluate(String expression) {
			Matcher value = VALUE.matcher(command("-data-evaluate-expression " + quote(expression))); //$NON-NLS-1$
			return value.matches() ? unquote(value.group(1)) : null;
		}

		private MemoryByte[] read(String address, int length) {
			String result = command("-data-read-memory-bytes " + quote(address) + " " + length); //$NON-NLS-1$ //$NON-NLS-2$
			if (!result.startsWith("^done")) { //$NON-NLS-1$
				return null;
			}
			List<MemoryByte> bytes = new ArrayList<>();
			Matcher block = BLOCK.matcher(result);
			// Blocks come in address order; a gap ends the part that was read from the start.
			while (block.find() && Long.decode(block.group(1)) == bytes.size()) {
				String hex = block.group(2);
				for (int i = 0; i < hex.length(); i += 2) {
					bytes.add(new MemoryByte((byte) Integer.parseInt(hex.substring(i, i + 2), 16)));
				}
			}
			return bytes.isEmpty() ? null : bytes.toArray(new MemoryByte[0]);
		}

		/**
		 * Sends one MI command.
		 *
		 * @return its result record, or "" when gdb gave none
		 */
		private String command(String command) {
			try {
				fToGdb.write(command + "\n"); //$NON-NLS-1$
				fToGdb.flush();
				String result = readResult();
				return result == null ? "" : result; //$NON-NLS-1$
			} catch (IOException e) {
				return ""; //$NON-NLS-1$
			}
		}

		/**
		 * Reads up to the next prompt; stream and notify records are passed over.
		 */
		private String readResult() throws IOException {
			String result = null;
			String line;
			while ((line = fFromGdb.readLine()) != null && !line.startsWith("(gdb)")) { //$NON-NLS-1$
				if (line.startsWith("^")) { //$NON-NLS-1$
					result = line;
				}
			}
			if (line == null) {
				throw new IOException("gdb has exited"); //$NON-NLS-1$
			}
			return result;
		}

		private static String quote(String text) {
			return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/**
		 * Undoes the C string escapes of an MI string's content.
		 */
		private static String unquote(String text) {
			StringBuilder out = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c != '\\' || i + 1 == text.length()) {
					out.append(c);
					continue;
				}
				char escaped = text.charAt(++i);
				switch (escaped) {
				case 'n':
					out.append('\n');
					break;
				case 't':
					out.append('\t');
					break;
				case 'r':
					out.append('\r');
					break;
				default:
					if (escaped >= '0' && escaped <= '7') {
						int end = i;
						while (end < i + 3 && end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '7') {
							end++;
						}
						out.append((char) Integer.parseInt(text.substring(i, end), 8));
						i = end - 1;
					} else {
						out.append(escaped);
					}
				}
			}
			return out.toString();
		}
	}
}
