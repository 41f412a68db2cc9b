package ishell;

/**
 * Exception of the application
 * 
 */
public final class IShellException extends Exception {

}
