package app.coroutine;

import z7.p_2;

/**
 * Static forwarders. Each method passes its arguments unchanged to CoroutineBuilders or
 * CoroutineIntrinsics and returns that result.
 */
public final class CoroutineUtils extends CoroutineIntrinsics {

    public static <R, T> b8.a_2<p_2> createCoroutine(e8.c_2<? super R, ? super b8.a_2<? super T>, ? extends Object> block, R receiver, b8.a_2<? super T> completion) {
        return CoroutineBuilders.createCoroutine(block, receiver, completion);
    }

    public static <T> b8.a_2<T> intercepted(b8.a_2<? super T> continuation) {
        return CoroutineBuilders.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return CoroutineIntrinsics.getCoroutineSuspended();
    }
}
