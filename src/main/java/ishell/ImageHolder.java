package ishell;

import org.eclipse.swt.graphics.ImageData;

/**
 * Mutable holder, so the image data can be replaced in place.
 */
final class ImageHolder {
	ImageData image;
}
