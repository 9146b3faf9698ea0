/*
 * Callbacks from gxuHorizontalScrollView: isTouched on the first touch, then scrolled with each
 * new x position.
 */
package com.belvatec.futbol.view;

import android.view.View;

public interface gxuHorizontalScrollViewListener {
    void scrolled(View sender, int x);
    void isTouched(View sender);
}
