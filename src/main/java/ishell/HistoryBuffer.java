/*
 * Holds 32 long samples and a position index, both public; nothing here keeps position within 0 to
 * 31.
 */
package ishell;

public final class HistoryBuffer
{
    public long[] samples = new long[32];
    public int position = 0;
}
