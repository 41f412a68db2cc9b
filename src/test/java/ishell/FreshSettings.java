package ishell;

import java.io.File;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Every test class starts with no saved settings (each runs in a JVM of its own, where Settings
 * reads the file once).
 */
public class FreshSettings implements BeforeAllCallback {

	public void beforeAll(ExtensionContext context) {
		new File(System.getProperty("user.home"), ".ishell.properties").delete();
	}
}
