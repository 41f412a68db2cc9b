/*
 * Unchecked exception with no members beyond those of RuntimeException.
 */
package ishell;

public final class PlaceholderException extends RuntimeException
{
}
