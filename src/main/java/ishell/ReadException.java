package ishell;

/**
 * Exception signalling a failed read.
 */
 public final class ReadException extends Exception {}
