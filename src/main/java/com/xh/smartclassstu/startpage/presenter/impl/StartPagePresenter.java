/*
 * Presenter for StartPageActivity: builds a StartPageModel wired back to itself and forwards
 * startUp to it.
 */
package com.xh.smartclassstu.startpage.presenter.impl;

import com.xh.smartclassstu.startpage.model.IStartPageModel;
import com.xh.smartclassstu.startpage.model.impl.StartPageModel;
import com.xh.smartclassstu.startpage.presenter.IStartPagePresenter;
import com.xh.smartclassstu.startpage.ui.IStartPageView;
import com.xh.xhcore.common.base.XhBasePresenter;

public class StartPagePresenter extends XhBasePresenter<IStartPageView> implements IStartPagePresenter {

    /**
     * Kept apart from the base class's mView, which mViewIsNull checks instead.
     */
    private IStartPageView startPageView;
    private IStartPageModel startPageModel;

    public StartPagePresenter(IStartPageView startPageView) {
        this.startPageView = startPageView;
        // Passing this gives the model a presenter to report back to.
        startPageModel = new StartPageModel(this);
    }

    @Override
    public void startUp() {
        startPageModel.startUp();
    }

    /**
     * Reports only on the inherited mView, not on startPageView.
     */
    public boolean mViewIsNull(){
        return mView == null;
    }
}
