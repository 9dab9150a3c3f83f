/*
 * A ViewPager that ignores touch entirely. Both touch callbacks return false, so swipes never
 * change the page and only code calling setCurrentItem moves it.
 */
package com.ralnefen.staros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        //NoScroll
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        //NoScroll
        return false
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)
    }



}
