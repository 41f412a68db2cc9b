/*
 * Unchecked exception type adding no fields, message or constructors.
 */
package ishell;

public final class ProtocolRuntimeException extends RuntimeException {
}
