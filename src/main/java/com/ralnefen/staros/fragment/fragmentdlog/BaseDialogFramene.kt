/*
 * A base dialog that anchors its window to the bottom of the screen, sizes it from DimenUtil's
 * screen width and height, and keeps it open until code dismisses it. In onCreateView, subclasses
 * supply the layout through getLayoutId and wire it up in initView. The base class then forwards
 * touches on the root view to the activity and slides the view up into place. startDownAnimation
 * reverses the slide and dismisses the dialog only once the animation ends.
 */
package com.ralnefen.staros.fragment.fragmentdlog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

import com.ralnefen.staros.utils.DimenUtil

open abstract class BaseDialogFramene :DialogFragment() {
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && activity != null) {
            // Replacing the default window background with a transparent colour leaves only the
            // inflated layout visible, so its own shape and margins show.
            dialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
            val window = dialog!!.getWindow()
            val params = window!!.attributes
            params.gravity = Gravity.BOTTOM
            params.dimAmount = 0.9f
            // For example, if getScreenWidth returns 1080 and getScreenHeight returns 2340, the
            // window becomes 1026 by 1521 pixels.
            params.width = (DimenUtil.getScreenWidth() * 0.95).toInt()
            params.height = (DimenUtil.getScreenHeight() * 0.65).toInt()
            dialog!!.getWindow()!!.setAttributes(params)
            // With cancelable false, the back key and outside taps do nothing, so the dialog
            // closes only through an explicit dismiss, such as the one in startDownAnimation.
            dialog!!.setCancelable(false)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialog = dialog
        // The title feature has to be removed before the dialog's content is set, and that happens
        // only after this method returns the view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view: View = inflater.inflate(getLayoutId(), container, false)
        // initView runs before the touch listener and the animation are attached, so subclasses
        // see the fully inflated layout.
        initView(view, savedInstanceState)
        if (view != null) {
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if(activity!=null){
                        activity!!.onTouchEvent(event!!)
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally after the activity has seen it.
                    return false
                }
            })

        }
        startUpAnimation(view)
        return view
    }
    @LayoutRes
    abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View?, savedInstanceState: Bundle?)




    fun startUpAnimation(view: View){
        // The Y offset moves from one full view height below its place to zero, so the dialog
        // rises into place over 400 ms and stays there.
        var slideUp = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 400
            fillAfter = true
            isFillEnabled=true
        }
        view.startAnimation(slideUp)
    }
    open fun startDownAnimation(view: View){
        var slideDown = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f
        ).apply {
            duration = 400
            fillAfter = true
            isFillEnabled=true
            setAnimationListener(object :Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation) {
                }
                override fun onAnimationEnd(animation: Animation) {
                    // Dismissing in onAnimationEnd lets the slide finish first, and fillAfter
                    // keeps the view below its place until the window is gone.
                    dismiss()
                }
                override fun onAnimationStart(animation: Animation) {
                }
            })
        }
        view.startAnimation(slideDown)
    }
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
    }
}
