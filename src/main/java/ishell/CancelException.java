package ishell;

/**
 * Exception used and handled for cancel request.
 */
 public final class CancelException extends Exception {}
