package math;

/**
 * Checks of the rounding helpers.
 */
final class RoundingChecks {
  private RoundingChecks() {
  }

  /** RoundingMode.UNNECESSARY allows no remainder: throws ArithmeticException otherwise. */
  static void checkNoRemainder(boolean condition) {
    if (!condition) {
      throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
    }
  }
}
