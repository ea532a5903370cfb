/*
 * Checks IntDivide against all eight RoundingMode values on quotients that are exact, halfway or
 * neither, and LongDivide on negatives and values beyond int range. It also checks the exceptions
 * for a zero divisor, an inexact UNNECESSARY and a null mode.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.RoundingMode;

import org.junit.Test;

/** Progress and money splits round through these; each mode takes its own branch. */
public class DivideTest {

    @Test
    public void intRoundingModesOnPositiveNegativeAndTies() {
        assertEquals(3, IntDivide.divide(7, 2, RoundingMode.DOWN));
        assertEquals(4, IntDivide.divide(7, 2, RoundingMode.UP));
        // -7/2 is -3.5: CEILING rounds toward positive infinity to -3, FLOOR toward negative
        // infinity to -4.
        assertEquals(-3, IntDivide.divide(-7, 2, RoundingMode.CEILING));
        assertEquals(-4, IntDivide.divide(-7, 2, RoundingMode.FLOOR));
        assertEquals(4, IntDivide.divide(7, 2, RoundingMode.HALF_UP));
        assertEquals(3, IntDivide.divide(7, 2, RoundingMode.HALF_DOWN));
        // HALF_EVEN breaks ties toward the even neighbour: 3.5 gives 4 and 2.5 gives 2.
        assertEquals(4, IntDivide.divide(7, 2, RoundingMode.HALF_EVEN));
        assertEquals(2, IntDivide.divide(5, 2, RoundingMode.HALF_EVEN));
        // 9/4 is 2.25, not a tie, so HALF_UP still gives 2.
        assertEquals(2, IntDivide.divide(9, 4, RoundingMode.HALF_UP));
        assertEquals(5, IntDivide.divide(10, 2, RoundingMode.UNNECESSARY));
    }

    @Test
    public void longRoundingModesMatchInt() {
        // UP rounds away from zero, so -3.5 becomes -4; HALF_DOWN breaks the tie toward zero,
        // giving -3.
        assertEquals(-4L, LongDivide.divide(-7L, 2L, RoundingMode.UP));
        assertEquals(-3L, LongDivide.divide(-7L, 2L, RoundingMode.HALF_DOWN));
        // 9,000,000,001 is 3 × 3,000,000,000 + 1, past int range; the remainder 1 makes FLOOR and
        // CEILING differ by one.
        assertEquals(3_000_000_000L, LongDivide.divide(9_000_000_001L, 3L, RoundingMode.FLOOR));
        assertEquals(3_000_000_001L, LongDivide.divide(9_000_000_001L, 3L, RoundingMode.CEILING));
    }

    @Test
    public void errorPaths() {
        expect(ArithmeticException.class, () -> IntDivide.divide(1, 0, RoundingMode.DOWN));
        expect(ArithmeticException.class, () -> IntDivide.divide(7, 2, RoundingMode.UNNECESSARY));
        expect(NullPointerException.class, () -> IntDivide.divide(7, 2, null));
        expect(ArithmeticException.class, () -> LongDivide.divide(1L, 0L, RoundingMode.UP));
        expect(ArithmeticException.class, () -> LongDivide.divide(7L, 2L, RoundingMode.UNNECESSARY));
        expect(NullPointerException.class, () -> LongDivide.divide(7L, 2L, null));
    }

    /**
     * The exact class is compared, so a subclass of the expected type fails; the AssertionError
     * from fail is caught too, and it fails that comparison.
     */
    private static void expect(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (Throwable t) {
            assertEquals(type, t.getClass());
        }
    }
}
