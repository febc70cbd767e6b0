package com.xh.xhcore.common.base;

/**
 * Presenter base: holds the view while the screen is alive, null before attach and after detach.
 */
public class XhBasePresenter<V> implements IBasePresenter {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
