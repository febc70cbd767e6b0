/*
 * Runs call() on an RxJava io thread and hands its result to onResult() on the main thread; errors
 * thrown by call() are only printed.
 */
package com.xh.common.util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * 后台执行 call()，结果在主线程交给 onResult()
 */
public abstract class AbstractRxAsyncTask<T> {

    protected abstract T call();

    protected abstract void onResult(T t);

    public void execute() {
        // Wrapping the result in a one-element list lets a null result through, which fromCallable
        // alone would turn into an error.
        Observable.fromCallable(() -> Collections.singletonList(call()))
                .subscribeOn(Schedulers.io())
                .subscribe(list -> ViewUtils.runOnMain(() -> onResult(list.get(0))), Throwable::printStackTrace);
    }
}
