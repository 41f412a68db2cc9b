/*
 * Pairs a name with a long value; instances sort by name alone, so equal names compare equal
 * whatever their values.
 */
package ishell;

final class NamedValue implements Comparable
{
    String name;
    long value;

    public NamedValue(String name, long value)
    {
        this.name = name;
        this.value = value;
    }

    @Override
    public final int compareTo(Object o)
    {
        NamedValue other = (NamedValue) o;
        return name.compareTo(other.name);
    }
}
