/*
 * Loads PNG icons by base name from the classpath folder /ishell/gui/icons/. A missing resource
 * gives null from both methods, and lookup makes a new SWT Image on each call.
 */
package ishell.util;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Icons by name from ishell/gui/icons/NAME.png; null where no such image ships.
 */
public final class IconTheme {

	private IconTheme() {
	}

	public static ImageDescriptor lookupDescriptor(String name) {
		URL url = IconTheme.class.getResource("/ishell/gui/icons/" + name + ".png");
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	public static Image lookup(String name) {
		ImageDescriptor descriptor = lookupDescriptor(name);
		return descriptor == null ? null : descriptor.createImage();
	}
}
