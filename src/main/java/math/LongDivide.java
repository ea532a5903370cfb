package math;

import base.Checks;

import java.math.RoundingMode;

/**
 * Long counterpart of IntDivide.divide, with the same rounding rules.
 */
public final class LongDivide {
  public static long divide(long dividend, long divisor, RoundingMode mode) {
    Checks.checkNotNull(mode);

    long div = dividend / divisor; // throws if divisor == 0
    // div truncates toward zero and rem carries the dividend's sign, e.g. -7 / 2 gives div -3 and
    // rem -1.
    long rem = dividend - divisor * div; // equal to dividend % divisor

    if (rem == 0) {
      return div;
    }

    /*
     * Normal Java division rounds towards 0, consistent with RoundingMode.DOWN. We just have to
     * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
     * dividend / divisor.
     *
     * signum is 1 if dividend and divisor have the same sign, and -1 if they have opposite signs.
     */
    int signum = 1 | (int) ((dividend ^ divisor) >> (Long.SIZE - 1));
    boolean increment;
    switch (mode) {
      case UNNECESSARY:
        RoundingChecks.checkNoRemainder(rem == 0);
        // fall through
      case DOWN:
        increment = false;
        break;
      case UP:
        increment = true;
        break;
      case CEILING:
        increment = signum > 0;
        break;
      case FLOOR:
        increment = signum < 0;
        break;
      case HALF_EVEN:
      case HALF_DOWN:
      case HALF_UP:
        long absRem = Math.abs(rem);
        long cmpRemToHalfDivisor = absRem - (Math.abs(divisor) - absRem);
        // subtracting two nonnegative longs can't overflow
        // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(divisor) / 2).
        if (cmpRemToHalfDivisor == 0) { // exactly at the half mark
          // HALF_EVEN steps only from an odd div, so 7 / 2 gives 4 and 5 / 2 gives 2.
          increment = mode == RoundingMode.HALF_UP | (mode == RoundingMode.HALF_EVEN & (div & 1) != 0);
        } else {
          increment = cmpRemToHalfDivisor > 0; // closer to the UP value
        }
        break;
      default:
        throw new AssertionError();
    }
    // signum steps away from zero, so -7 / 2 with FLOOR gives -3 + -1 = -4.
    return increment ? div + signum : div;
  }
}
