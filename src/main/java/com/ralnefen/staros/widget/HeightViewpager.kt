/*
 * Adapts ViewPager so that it can page vertically as well as horizontally. The mode comes from a
 * styled attribute during inflation. In vertical mode, touch coordinates are swapped and scaled
 * before the base pager sees them, so a vertical drag acts like a horizontal one. A page
 * transformer then moves the pages up and down instead of sideways. In horizontal mode, the height
 * is forced to a fraction of the screen, and setTouchEnabled can turn all touch handling off.
 */
package com.ralnefen.staros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ralnefen.staros.R
import com.ralnefen.staros.utils.DimenUtil

class HeightViewpager : ViewPager {
    var pagewidth: Float? = null
    private var touchY = 0f
    private var touchX = 0f
    /**
     * -1 marks the ratio as not yet computed. It is worked out once, on the first vertical touch,
     * and then kept.
     */
    private var ratio = -1f
    val SCROLL_MODE_HORIZONTAL = 0
    val SCROLL_MODE_VERTICAL = 1
    public var HORIZONTAL = true
    public var TouchEvent = true
    private var orientationStyle //默认为水平

            = 0

    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        // Only this constructor reads attributes; the one-argument constructor leaves the pager
        // horizontal.
        init(context!!, attrs!!)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeightViewpager)
        // Reads the styleable's first attribute and falls back to horizontal when it is unset.
        orientationStyle = typedArray.getInt(0, SCROLL_MODE_HORIZONTAL)
        typedArray.recycle()
        setScrollModeHorizontal(orientationStyle)
    }

    //水平模式下高度固定为屏幕高度的1/2.5
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (HORIZONTAL) {
            // Example: a 1920 px tall screen gives 1920 / 2.5 = 768 px as the exact height,
            // whatever the parent offers.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    (DimenUtil.getScreenHeight() / 2.5).toInt(),
                    MeasureSpec.EXACTLY
                )
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    //触发式滚动：0：水平 1：竖直
    fun setScrollModeHorizontal(mode: Int) {
        // Only the vertical value changes anything; a later call with 0 just records the mode and
        // leaves the vertical settings in place.
        if (mode == SCROLL_MODE_VERTICAL) {
            overScrollMode = View.OVER_SCROLL_NEVER
            HORIZONTAL = false
            setPageTransformer(true, VerticalPageTransformer())
        }
        orientationStyle = mode
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (TouchEvent) {
            // The copy is rewritten instead of ev, so the event that goes on to child views keeps
            // its real coordinates.
            val copy = MotionEvent.obtain(ev)
            return super.onInterceptTouchEvent(customTouchEvent(copy))
        }
        // When touch is disabled this returns false, so the pager neither intercepts nor consumes
        // the gesture.
        return TouchEvent
    }

    private fun customTouchEvent(event: MotionEvent): MotionEvent {
        if (orientationStyle == SCROLL_MODE_VERTICAL) {

            //获取宽高比例
            if (ratio == -1f) {
                ratio = width.toFloat() / height
            }
            //触摸X,Y坐标
            touchX = event.x
            touchY = event.y
            //两轴按照比例变换
            event.setLocation(touchY * ratio, touchX / ratio)
        }
        return event
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (TouchEvent) {
            // Unlike the intercept path, this rewrites ev itself rather than a copy.
            return super.onTouchEvent(customTouchEvent(ev))
        }
        return TouchEvent
    }

    fun setTouchEnabled(enabled: Boolean) {
        TouchEvent = enabled
    }


    /**
     * 自定义竖直切换动画
     */
    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // Positions up to 1 cover the current page and those before it. Example: at position
            // -1, translationX = width cancels the built-in sideways slide and translationY =
            // -height puts the page one full height above. Pages past 1 are hidden.
            if (position <= 1) {
                view.alpha = 1f
                //设置X轴位移
                view.translationX = view.width * -position
                //自定义由于竖直的位移
                view.translationY = position * view.height
            } else {
                view.alpha = 0f
            }
        }
    }
}
