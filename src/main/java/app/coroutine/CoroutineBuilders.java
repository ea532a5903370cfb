/*
 * Static forwards to the Kotlin standard library's createCoroutine and intercepted, so Java code
 * in this package can call them as plain static methods.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine builders of the Kotlin standard library, callable from Java.
 */
final class CoroutineBuilders {
    private CoroutineBuilders() {
    }

    /**
     * The coroutine is created suspended: its block runs only once resume is called on the
     * returned continuation, and completion then receives the result.
     */
    static <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return ContinuationKt.createCoroutine(block, receiver, completion);
    }

    static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
