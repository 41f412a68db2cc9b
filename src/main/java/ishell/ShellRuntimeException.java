/*
 * Unchecked exception with no fields, message or constructors beyond the implicit default one.
 */
package ishell;

public final class ShellRuntimeException extends RuntimeException {}
