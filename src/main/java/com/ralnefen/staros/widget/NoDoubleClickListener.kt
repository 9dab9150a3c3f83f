/*
 * Drops rapid repeat clicks: onNoDoubleClick runs only when more than 1000 ms of uptime have
 * passed since the previous click.
 */
package com.ralnefen.staros.widget

import android.os.SystemClock
import android.view.View

/**
 * 功　　能：防重复点击
 */
abstract class NoDoubleClickListener : View.OnClickListener {

    companion object {
        /**
         * 两次点击按钮之间的点击间隔须大于1000毫秒
         */
        const val MIN_CLICK_DELAY_TIME = 1000
    }

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = SystemClock.uptimeMillis()
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v)
        }
        // Time is recorded even for dropped clicks, so taps every 600 ms stay blocked after the
        // first.
        lastClickTime = currentTime
    }

    protected abstract fun onNoDoubleClick(v: View?)

}
