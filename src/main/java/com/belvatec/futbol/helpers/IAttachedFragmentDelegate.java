/*
 * Callback that receives a GxuBaseFragment through fragmentAttachedHandler.
 */
package com.belvatec.futbol.helpers;

import com.belvatec.futbol.controler.GxuBaseFragment;

public interface IAttachedFragmentDelegate {
    void fragmentAttachedHandler(GxuBaseFragment fragment);
}
