package ishell;

/**
 * Integer array together with the time it was filled
 * 
 */
public final class TimedIntArray {
    /**
     * Sensor values of this instance
     */
    public int[] values;

    /**
     * Time when the array was filled
     */
    public long timestamp;

    /**
     * Creates an empty timed array
     */
    TimedIntArray() {
        values = new int[1];
        timestamp = 0;
    }

    /**
     * Creates a timed array from a simple integer array, the last element
     * being the age of the values
     * 
     * @param sensorValues
     *            provided sensor values
     */
    TimedIntArray(int[] sensorValues) {
        // Cloning means later changes to the caller's array do not alter these values.
        values = sensorValues.clone();
        // The last element is an age in milliseconds. Example: with the clock at 10000 and a last
        // value of 250, timestamp is 9750. An empty array throws.
        timestamp = System.currentTimeMillis() - values[values.length - 1];
    }

}
