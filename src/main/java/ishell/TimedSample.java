package ishell;

/**
 * Samples are ordered by key only. The value is ignored, so equal keys compare as equal.
 */
public final class TimedSample implements Comparable
{
    Long key = null;
    float value = 0.0f;
    
    public TimedSample(Long key, Float value)
    {
        this.key = key;
        this.value = value;
    }
    
    @Override
    public final String toString()
    {
        return "(" + this.key + ", " + this.value + ")";
    }
    
    @Override
    public final int compareTo(Object o)
    {
        // A non-TimedSample argument throws ClassCastException, and a null key on either side
        // throws NullPointerException.
        TimedSample other = (TimedSample)o;
        return this.key.compareTo(other.key);
    }
}
