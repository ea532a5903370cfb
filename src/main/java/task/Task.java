package task;

import io.reactivex.ObservableEmitter;

/**
 * One step of a sequential Rx chain: it does its work and signals the emitter when done.
 */
public interface Task {
    void execute(ObservableEmitter<Object> emitter) throws Exception;
}
