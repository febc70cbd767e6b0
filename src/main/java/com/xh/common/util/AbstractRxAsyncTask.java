package com.xh.common.util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 后台执行 call()，结果在主线程交给 onResult()
 */
public abstract class AbstractRxAsyncTask<T> {

    protected abstract T call();

    protected abstract void onResult(T t);

    public void execute() {
        Observable.fromCallable(this::call)
                .subscribeOn(Schedulers.io())
                .subscribe(t -> ViewUtils.runOnMain(() -> onResult(t)), Throwable::printStackTrace);
    }
}
