package math;

import base.Checks;

import java.math.RoundingMode;

/**
 * Integer division rounded by an explicit RoundingMode instead of Java's truncation toward zero.
 */
public final class IntDivide {
  public static int divide(int dividend, int divisor, RoundingMode mode) {
    Checks.checkNotNull(mode);
    if (divisor == 0) {
      throw new ArithmeticException("/ by zero");
    }
    // div truncates toward zero and rem takes the dividend's sign, so -7 / 2 gives div -3 and rem
    // -1.
    int div = dividend / divisor;
    int rem = dividend - divisor * div; // equal to dividend % divisor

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
    int signum = 1 | ((dividend ^ divisor) >> (Integer.SIZE - 1));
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
        int absRem = Math.abs(rem);
        // With divisor 7, rem 3 gives -1 and rem 4 gives 1. With divisor 4, rem 2 gives 0, which
        // is the tie.
        int cmpRemToHalfDivisor = absRem - (Math.abs(divisor) - absRem);
        // subtracting two nonnegative ints can't overflow
        // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(divisor) / 2).
        if (cmpRemToHalfDivisor == 0) { // exactly at the half mark
          increment = (mode == RoundingMode.HALF_UP | (mode == RoundingMode.HALF_EVEN & (div & 1) != 0));
        } else {
          increment = cmpRemToHalfDivisor > 0; // closer to the UP value
        }
        break;
      default:
        throw new AssertionError();
    }
    return increment ? div + signum : div;
  }
}
