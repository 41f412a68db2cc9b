/*
 * Maps ChipType ordinals to case numbers 1 to 3 for JN5121, JN513X and JN513XR1; every other slot
 * stays 0.
 */
package ishell;

import ishell.device.jennic.ChipType;

/**
 * Chip type switch map
 */
public final class ChipTypeSwitchMap {
    public static final int[] $SwitchMap$ishell$device$jennic$ChipType = new int[ChipType.values().length];

    static {
        // If a listed constant is missing from ChipType at run time, the NoSuchFieldError is
        // swallowed and its slot stays 0.
        try {
            $SwitchMap$ishell$device$jennic$ChipType[ChipType.JN5121.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$ishell$device$jennic$ChipType[ChipType.JN513X.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$ishell$device$jennic$ChipType[ChipType.JN513XR1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
