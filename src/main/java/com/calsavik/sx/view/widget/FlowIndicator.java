package com.calsavik.sx.view.widget;

/**
 * Also receives ViewFlow switch callbacks through ViewSwitchListener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Set the current ViewFlow.
     * @param view the ViewFlow
     */
    public void setViewFlow(ViewFlow view);

    //滚动时回调
    public void onScrolled(int h, int v, int oldh, int oldv);
}
