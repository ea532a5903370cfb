/*
 * Static helpers that pass coroutine creation, interception and the suspended marker straight
 * through to CoroutineBuilders and CoroutineIntrinsics, adding no logic of their own.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class CoroutineUtils extends CoroutineIntrinsics {

    /**
     * Returns the coroutine made by CoroutineBuilders from block, receiver and completion;
     * completion is the continuation that gets the final result.
     */
    public static <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return CoroutineBuilders.createCoroutine(block, receiver, completion);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return CoroutineBuilders.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return CoroutineIntrinsics.getCoroutineSuspended();
    }
}
