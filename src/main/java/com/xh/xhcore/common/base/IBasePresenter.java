package com.xh.xhcore.common.base;

/**
 * Contract of every presenter: it lets go of its view when the screen goes away.
 */
public interface IBasePresenter {
    void detachView();
}
