package com.velvonex.darkhorse_ui.view;

/**
 * A piece of a screen that binds its own views: onCreate runs initVariable, then initView, then
 * initListener, the same order as BaseActivity.
 */
public abstract class IComponentView {

    /**
     * The order is fixed: initVariable looks the views up, and initView and initListener rely on
     * them being set.
     */
    public void onCreate() {
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();
}
