/*
 * Maps FlashType ordinals to case numbers 1 to 3 for STM25P10A, SST25VF010A and Atmel25F512; every
 * other slot stays 0.
 */
package ishell;

import ishell.device.jennic.FlashType;

/**
 * Switch map from flash types to case numbers.
 */
public final class FlashTypeSwitchMap {
  public static final int[] $SwitchMap$ishell$device$jennic$FlashType = new int[FlashType.values().length];

  static {
    // If a listed constant is missing from FlashType at run time, the NoSuchFieldError is caught
    // and its slot stays 0.
    try {
      $SwitchMap$ishell$device$jennic$FlashType[FlashType.STM25P10A.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$ishell$device$jennic$FlashType[FlashType.SST25VF010A.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$ishell$device$jennic$FlashType[FlashType.Atmel25F512.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
