/*
 * Mutable holder for one public long value named timestamp.
 */
package ishell;

public final class Timestamp {
	public long timestamp;
}
