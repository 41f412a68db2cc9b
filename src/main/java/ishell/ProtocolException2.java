/*
 * Checked exception type adding no fields, message or constructors.
 */
package ishell;

public final class ProtocolException2 extends Exception {
}
