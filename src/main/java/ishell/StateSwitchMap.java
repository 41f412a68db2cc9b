/*
 * Maps each recording state, by its ordinal, to a fixed case number: 1 for Recording, 2 for
 * Waiting and 3 for None, while any other state keeps 0.
 */
package ishell;

import ishell.NanotronRangeCheckPlugin;

final class StateSwitchMap
{
    // Case numbers for switching over the range check recording states
    static final int[] STATE_CASES = new int[NanotronRangeCheckPlugin.State.values().length];

    static
    {
        // Each entry has its own try, so a constant missing from the enum at run time leaves only
        // its own slot at 0.
        try
        {
            STATE_CASES[NanotronRangeCheckPlugin.State.Recording.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            STATE_CASES[NanotronRangeCheckPlugin.State.Waiting.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            STATE_CASES[NanotronRangeCheckPlugin.State.None.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
