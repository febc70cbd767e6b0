package com.xh.xhcore.common.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * MVP activity base: builds the presenter, attaches this activity as its view, shows the layout
 * of getLayoutResId (0 shows none) and then calls initView.
 */
public abstract class XhBaseActivity<V, T extends XhBasePresenter<V>> extends AppCompatActivity {
    protected T mPresenter;

    public abstract T initPresenter();

    public abstract int getLayoutResId();

    public abstract void initView();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
