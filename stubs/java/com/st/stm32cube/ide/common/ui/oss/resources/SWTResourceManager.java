package com.st.stm32cube.ide.common.ui.oss.resources;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Stand-in for the host IDE's SWT resource manager: system colours, and images of a bundle's
 * icons (the bundle's icons/ folder), made once and kept until the bundle's images are disposed.
 */
public class SWTResourceManager {

	private static final Map<Bundle, Map<String, Image>> IMAGES = new HashMap<>();

	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}

	/**
	 * @param path the icon's path below the bundle's icons/ folder
	 * @return the image, or null when the bundle has no such icon
	 */
	public static synchronized Image getImage(Bundle bundle, String path) {
		Map<String, Image> images = IMAGES.computeIfAbsent(bundle, b -> new HashMap<>());
		return images.computeIfAbsent(path, p -> {
			URL url = bundle.getEntry("icons/" + p); //$NON-NLS-1$
			return url == null ? null : ImageDescriptor.createFromURL(url).createImage();
		});
	}

	public static synchronized void dispose(Bundle bundle) {
		Map<String, Image> images = IMAGES.remove(bundle);
		if (images != null) {
			images.values().forEach(Image::dispose);
		}
	}
}
