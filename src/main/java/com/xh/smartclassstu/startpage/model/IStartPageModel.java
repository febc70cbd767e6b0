/*
 * Declares the start-up call that StartPagePresenter delegates to.
 */
package com.xh.smartclassstu.startpage.model;

public interface IStartPageModel {
    void startUp();
}
