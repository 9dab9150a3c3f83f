/*
 * Shows a swipeable pager of mode pages with a dot indicator, plus five child fragments stacked in
 * one container, and keeps visible only the child whose index matches the pager's selected page.
 * Page selection calls switchFragment, which builds a new child transaction held in the shared
 * fragmentTransaction field. Events on the "ModesFragment" bus channel set selectedMode, dim or
 * restore the launch button and move the pager. The launch button posts selectedMode on
 * "startApplicationSelectedItem". initFragments must assign the five lateinit tab fields before
 * any switchFragment call.
 */
package com.ralnefen.staros.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.GuidePageAdapter
import com.ralnefen.staros.application.MyApplication
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.DialogUtil
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.widget.HeightViewpager
import me.relex.circleindicator.CircleIndicator

class ModesFragment : BaseFragment() {
    private var heightviewpage: HeightViewpager? = null
    private var circleIndicator: CircleIndicator? = null
    /**
     * Last position from onPageSelected; positions 0..4 map to TabFragment1..TabFragment5, and
     * onResume and onDestroyView reapply it.
     */
    var currentPage:Int=0
    var bt_launch: Button? = null
    /**
     * Last string received on the "ModesFragment" channel; it stays empty until the first event
     * arrives.
     */
    var selectedMode=""
    private val mReceiverTag = false
    /**
     * Set only after commitAllowingStateLoss returns without throwing IllegalStateException.
     */
    private var showFragmentPage = -1 // 当前显示的Fragment
    private var appPackageName = ""

    var iv_guide_info: ImageView? = null
    /**
     * Tracks the most recent "keyBoardShow" or "keyBoardHide" event from the
     * "BrowserModeNextFrament" channel.
     */
    var keyboardShown:Boolean=false

    override fun getLayoutId(): Int {
        return R.layout.fragment_modes
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        heightviewpage = view?.findViewById(R.id.mysin_viewpager)
        circleIndicator = view?.findViewById(R.id.indicator)
        bt_launch = view?.findViewById(R.id.bt_launch) as Button?
        iv_guide_info = view?.findViewById(R.id.iv_guide_info) as ImageView?
        val guidePageAdapter = GuidePageAdapter(context, childFragmentManager, DataInitialization.GetpageViews())
        heightviewpage?.setAdapter(guidePageAdapter)
        // ViewPager page margins are in pixels, so pages are 50 px apart.
        heightviewpage?.setPageMargin(50)
        // The limit equals the page count, so the pager keeps every page created instead of
        // destroying pages that scroll off screen.
        heightviewpage?.setOffscreenPageLimit(DataInitialization.GetpageViews().size)
        // Called before the page listener is attached, so the tab fields are assigned before
        // onPageSelected can reach switchFragment.
        initFragments()
        heightviewpage?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.e("setOnPageChangeListener", "-onPageScrolled-->" + position)
            }

            override fun onPageSelected(position: Int) {
                Log.e("setOnPageChangeListener", "-onPageSelected-->" + position)
                currentPage=position

                // For example, selecting position 2 shows TabFragment3 and hides the other four
                // tabs.
                switchFragment(currentPage)

                // The keyboard is only hidden when the last event was "keyBoardShow". If no view
                // has focus, the !! throws and the empty catch ignores it.
                if(keyboardShown){
                    try {
                        var imm =  activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(activity?.currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS)
                    }catch (e:Exception){

                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Bound after setAdapter, so the pager already has its pages when the indicator attaches.
        circleIndicator?.setViewPager(heightviewpage)
        bt_launch?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Cleared on every launch tap; onDestroyView sets it back to true.
                MyApplication.backApp=false

                    println("1111"+selectedMode)
                    // An empty selectedMode, or one containing "cancelClick", shows the
                    // no-selection dialog instead of posting the mode.
                    if (selectedMode.contains("cancelClick")|| TextUtils.isEmpty(selectedMode)) {
                        DialogUtil.modeNoSelectDialog(activity)
                    }else{
                        LiveDataBus.get().with("startApplicationSelectedItem").postValue(selectedMode);
                    }
            }

        })
        iv_guide_info?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                DialogUtil.showGuide(activity, "guide2", true)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from reapplying the page, such as a tab field that is not yet
            // assigned, is ignored so that the observers below still register.
            switchFragment(currentPage)
        }catch (e:Exception){
        }
        // Removing this owner's observers first stops repeated onResume calls from stacking
        // duplicate observers on the same channel.
        LiveDataBus.get().with("BrowserModeNextFrament", String::class.java).removeObservers(this)
        LiveDataBus.get().with("BrowserModeNextFrament", String::class.java).observe(this,
            object : Observer<String?> {
                override fun onChanged(s: String?) {
                    // Strings other than the two keyboard events leave keyboardShown unchanged.
                    when(s){
                        "keyBoardShow"->{
                            keyboardShown=true
                        }
                        "keyBoardHide"->{
                            keyboardShown=false
                        }
                    }
                }
            })
        LiveDataBus.get().with("ModesFragment", String::class.java).removeObservers(this)
        LiveDataBus.get().with("ModesFragment", String::class.java).observe(this,
            object : Observer<String> {
                override fun onChanged(s: String) {
                    Log.e("setOnPageChangeListener", "-ModesFragment-->" + s)
                    selectedMode=s
                    // A value containing "cancelClick" dims the launch button to 0.1 alpha and
                    // passes true to setTouchEnabled. Any other value restores full alpha and
                    // passes false.
                    if (selectedMode.contains("cancelClick") ) {
                        bt_launch?.setAlpha(0.1f)
                        heightviewpage?.setTouchEnabled(true)
                    }else{
                        heightviewpage?.setTouchEnabled(false)
                        bt_launch?.setAlpha(1.0f)
                    }
                    try {
                        // Each known mode name selects a fixed pager index. For example,
                        // "AppModeFrament" calls setCurrentItem(3); when the item changes,
                        // ViewPager fires onPageSelected(3), which shows TabFragment4. Unknown
                        // names leave the pager where it is.
                        when (s) {
                            "BrowserModeFrament" -> {
                                heightviewpage?.setCurrentItem(0)
                            }
                            "FullBrodeFrament" -> {
                                heightviewpage?.setCurrentItem(1)
                            }
                            "MediaplayerFrament" -> {
                                heightviewpage?.setCurrentItem(2)
                            }
                            "AppModeFrament" -> {
                                heightviewpage?.setCurrentItem(3)
                            }
                            "MultipleAppsModeFrament" -> {
                                heightviewpage?.setCurrentItem(4)
                            }
                        }
                    }catch (e: java.lang.Exception){
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Re-runs switchFragment with the last page after the view is gone, and sets backApp to
        // true.
        MyApplication.backApp=true
        switchFragment(currentPage)
     }

    /**
     * Shared by initFragments, hideAllFragments and switchFragment. hideAllFragments adds its
     * hides to whichever transaction was begun last.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    /**
     * Assigned only in initFragments. Reading any of these five fields before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var TabFragment1: Fragment   //第一个Tab页面
    private lateinit var TabFragment2: Fragment
    private lateinit var TabFragment3: Fragment
    private lateinit var TabFragment4: Fragment
    private lateinit var TabFragment5: Fragment

    //每次一进入界面就进行Fragment初始化
     fun initFragments() {
        // The five children the child fragment manager kept or restored are taken again; only
        // when there are none are new ones made and added. GetNoscvpageViews must return at least
        // five fragments, or get throws IndexOutOfBoundsException.
        val kept = childFragmentManager.fragments.filter { it.id == R.id.NoscviewPager }
        TabFragment1 = kept.getOrNull(0) ?: DataInitialization.GetNoscvpageViews().get(0)
        TabFragment2 = kept.getOrNull(1) ?: DataInitialization.GetNoscvpageViews().get(1)
        TabFragment3 = kept.getOrNull(2) ?: DataInitialization.GetNoscvpageViews().get(2)
        TabFragment4 = kept.getOrNull(3) ?: DataInitialization.GetNoscvpageViews().get(3)
        TabFragment5 = kept.getOrNull(4) ?: DataInitialization.GetNoscvpageViews().get(4)

        // A single transaction both adds and hides the tabs. It is sent with commit, which throws
        // if the host's state has already been saved, unlike the commitAllowingStateLoss used in
        // switchFragment.
        fragmentTransaction = childFragmentManager.beginTransaction()
        if (kept.isEmpty()) {
            fragmentTransaction?.add(R.id.NoscviewPager, TabFragment1)
            fragmentTransaction?.add(R.id.NoscviewPager, TabFragment2)
            fragmentTransaction?.add(R.id.NoscviewPager, TabFragment3)
            fragmentTransaction?.add(R.id.NoscviewPager, TabFragment4)
            fragmentTransaction?.add(R.id.NoscviewPager, TabFragment5)
        }
        // Hiding all five in the same transaction that adds (or takes) them means none is visible
        // until switchFragment(0) shows the first.
        hideAllFragments()
        fragmentTransaction?.commit()
        // This starts a second transaction, which shows TabFragment1 after the first transaction
        // hid all five.
        switchFragment(0)//进入主页直接加载首页
    }

    /**
     * 当选中其中一个tab时,其他都设置为未选中状态
     *
     */
    fun hideAllFragments() {

        // The caller must already have begun fragmentTransaction. If it is null, the safe calls
        // skip every hide.
        fragmentTransaction?.hide(TabFragment1)
        fragmentTransaction?.hide(TabFragment2)
        fragmentTransaction?.hide(TabFragment3)
        fragmentTransaction?.hide(TabFragment4)
        fragmentTransaction?.hide(TabFragment5)
    }

    /**
     * 界面切换思想:绑定的时候把页码传进来就行了，每个页面是固定的
     */
     fun switchFragment(page: Int) {
        // Each switch starts a new transaction because a committed one cannot be reused.
        // hideAllFragments hides all five in it, then one is shown, so at most one child is
        // visible. A page outside 0..4 leaves all five hidden.
        fragmentTransaction = childFragmentManager.beginTransaction()
        hideAllFragments()
        // Only pages 0 to 4 have a branch. For example, page 4 shows TabFragment5.
        when (page) {
            0 -> {
                 // Not null here, because fragmentTransaction was assigned at the start of this
                 // method.
                 fragmentTransaction!!.show(TabFragment1)
            }
            1 -> {
                 fragmentTransaction!!.show(TabFragment2)
            }
            2 -> {
                 fragmentTransaction!!.show(TabFragment3)
            }
            3 -> {
                 fragmentTransaction!!.show(TabFragment4)
            }
            4 -> {
                 fragmentTransaction!!.show(TabFragment5)
            }
        }
        try {
            // An IllegalStateException from the commit is swallowed, and in that case
            // showFragmentPage keeps its previous value.
            fragmentTransaction?.commitAllowingStateLoss()
            showFragmentPage = page
        } catch (e: IllegalStateException) {

        }
    }
}
