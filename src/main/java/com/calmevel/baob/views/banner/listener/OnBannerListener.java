/*
 * Callback that receives the position of a clicked banner item.
 */
package com.calmevel.baob.views.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
