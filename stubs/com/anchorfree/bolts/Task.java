// Stand-in for the maker's copy of Bolts, which no registry serves: hands on to the served bolts.Task.
package com.anchorfree.bolts;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<T> {
    private final bolts.Task<T> task;

    private Task(bolts.Task<T> task) {
        this.task = task;
    }

    public static <T> Task<T> call(Callable<T> callable, Executor executor) {
        return new Task<>(bolts.Task.call(callable, executor));
    }

    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return new Task<>(bolts.Task.callInBackground(callable));
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<>(bolts.Task.forResult(value));
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return new Task<>(task.continueWith(t -> continuation.then(this)));
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation, Executor executor) {
        return new Task<>(task.continueWith(t -> continuation.then(this), executor));
    }

    /**
     * In continueWithTask and onSuccessTask, a continuation returning null faults the task with a
     * NullPointerException here, whereas Bolts completes it with a null result.
     */
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return new Task<>(task.continueWithTask(t -> continuation.then(this).task));
    }

    public <R> Task<R> onSuccessTask(Continuation<T, Task<R>> continuation) {
        return new Task<>(task.onSuccessTask(t -> continuation.then(this).task));
    }

    public T getResult() {
        return task.getResult();
    }

    public boolean isFaulted() {
        return task.isFaulted();
    }

    public Exception getError() {
        return task.getError();
    }
}
