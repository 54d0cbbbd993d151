/*
 * Forwards every candidate point that the ZXing decoder reports to a ViewfinderView, which keeps
 * it and draws it as a dot on the next frame.
 */
package com.welvitor.app.ui.base.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultCallback implements ResultPointCallback
{
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder)
    {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point)
    {
        viewfinder.addPossibleResultPoint(point);
    }
}
