/*
 * Implements the start-up model for StartPagePresenter, which creates it with itself as callback
 * target; both methods have empty bodies.
 */
package com.xh.smartclassstu.startpage.model.impl;

import com.xh.smartclassstu.startpage.model.IStartPageModel;
import com.xh.smartclassstu.startpage.presenter.IStartPagePresenter;

public class StartPageModel implements IStartPageModel {

    private String TAG = "StartPageModel";
    private IStartPagePresenter startPagePresenter;

    public StartPageModel(IStartPagePresenter startPagePresenter) {
        this.startPagePresenter = startPagePresenter;
    }

    private void getCommonConfig() {
    }

    /**
     * StartPagePresenter.startUp calls this, so with this empty body that call has no effect.
     */
    @Override
    public void startUp() {
    }

}
