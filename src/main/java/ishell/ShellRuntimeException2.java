/*
 * Unchecked exception that declares no members beyond what RuntimeException provides.
 */
package ishell;

public final class ShellRuntimeException2 extends RuntimeException {
}
