/*
 * Unchecked exception that adds no message, fields or constructors of its own.
 */
package ishell;

@SuppressWarnings("serial")
public final class ProtocolException extends RuntimeException {
}
