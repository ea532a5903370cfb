package app.coroutine;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Coroutine intrinsics of the Kotlin standard library; open for CoroutineUtils to extend.
 */
public class CoroutineIntrinsics {

    /** The marker a suspending function returns when it did suspend. */
    public static Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
