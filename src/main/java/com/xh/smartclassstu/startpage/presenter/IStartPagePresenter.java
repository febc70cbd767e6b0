/*
 * Presenter contract for the start page, adding startUp to the base presenter.
 */
package com.xh.smartclassstu.startpage.presenter;

import com.xh.xhcore.common.base.IBasePresenter;

public interface IStartPagePresenter extends IBasePresenter {
    void startUp();
}
