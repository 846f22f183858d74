/*
 * Turns a workbench launch into a JUnit run. It lists the compiled test classes in this bundle,
 * loads them through the bundle, runs them on a launcher that carries only the Jupiter engine, and
 * reports the outcome as the process exit status.
 */
package com.st.stm32cube.ide.mcu.threadx.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this fragment once the workbench is up (early startup runs off the UI
 * thread), prints "N passed, N failed" and ends the JVM: status 0 only when tests ran and none
 * failed.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// Starts as failure, so any throwable below leaves the exit status at 1.
		int status = 1;
		try {
			Bundle host = FrameworkUtil.getBundle(getClass());
			List<org.junit.platform.engine.DiscoverySelector> selectors = new ArrayList<>();
			// Searches recursively from the bundle root; findEntries returns null when nothing
			// matches, which the loop treats as no classes.
			Enumeration<URL> entries = host.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// Turns an entry path into a class name: /com/x/FooTest.class loses its leading
				// slash and suffix, and its slashes become dots, giving com.x.FooTest.
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
				// Loading through the bundle resolves the class with the plug-in's own OSGi
				// wiring.
				selectors.add(DiscoverySelectors.selectClass(host.loadClass(name)));
			}
			// Engine discovery does not see across bundles: Jupiter is registered by hand.
			Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
					.enableTestEngineAutoRegistration(false)
					.enableLauncherSessionListenerAutoRegistration(false)
					.enableLauncherDiscoveryListenerAutoRegistration(false)
					.enablePostDiscoveryFilterAutoRegistration(false)
					.enableTestExecutionListenerAutoRegistration(false)
					.addTestEngines(new JupiterTestEngine()).build());
			LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request().selectors(selectors).build();
			SummaryGeneratingListener listener = new SummaryGeneratingListener();
			launcher.execute(request, listener);
			TestExecutionSummary summary = listener.getSummary();
			// Prints at most 30 stack frames per failure, through an autoflushing writer.
			summary.printFailuresTo(new PrintWriter(System.out, true), 30);
			long failed = summary.getTotalFailureCount();
			System.out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
			// A run where nothing passed also exits 1, so an empty discovery never counts as
			// success.
			status = failed == 0 && summary.getTestsSucceededCount() > 0 ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.flush();
		// halt skips the shutdown hooks and the workbench's own shutdown, which is why output is
		// flushed first.
		Runtime.getRuntime().halt(status);
	}
}
