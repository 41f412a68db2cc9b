package ishell.util;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Hands out the log4j category of a class.
 */
public final class Logging {

	private Logging() {
	}

	public static Category get(Class<?> c) {
		return Logger.getLogger(c);
	}

	public static Category get(Object o) {
		return get(o.getClass());
	}
}
