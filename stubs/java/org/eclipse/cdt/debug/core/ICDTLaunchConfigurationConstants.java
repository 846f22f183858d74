package org.eclipse.cdt.debug.core;

/**
 * Stand-in for CDT's launch configuration attribute names.
 */
public interface ICDTLaunchConfigurationConstants {

	/** Launch configuration attribute: name of the project the launch belongs to. */
	String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
}
