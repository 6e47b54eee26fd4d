/*
 * Shows three collection pages in a swipeable pager with a horizontal strip of tab buttons above
 * it, and keeps the two in step both ways. A tab tap reaches onTabSelected, which scrolls the
 * pager. A page change marks the matching tab and scrolls the strip to it. startFromPosition must
 * be set before the view is created to open on another page.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2

import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity

class CollectionFragment : BaseFragment(), TabsAdapter.TabSelectInterface {

    /**
     * Page opened when the view is created; it is read only in onViewCreated, so later changes do
     * not move the pager.
     */
    var startFromPosition = 0
    private lateinit var tabAdapter: TabsAdapter
    private lateinit var linearLayoutManagerTabs: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.let {
            it.showToolbar()
            val title = it.getString(R.string.menu_collection)
            it.setTitle(title)
        }
        // this is tab pages
        view.findViewById<ViewPager2>(R.id.pager).adapter =
            if (activity != null) CollectionPagerAdapter(
                activity?.applicationContext,
                this
            ) else null

        //setup pages
        view.findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 3

        // this is tab buttons
        tabAdapter = TabsAdapter(this)
        linearLayoutManagerTabs = LinearLayoutManager(
            activity,
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.recycle_tabs).layoutManager =
            linearLayoutManagerTabs
        requireView().findViewById<RecyclerView>(R.id.recycle_tabs).adapter = tabAdapter
        ((requireView().findViewById<RecyclerView>(R.id.recycle_tabs).itemAnimator) as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Jumps without animation. The tab is marked by hand next because the page callback is
        // registered afterwards.
        requireView().findViewById<ViewPager2>(R.id.pager)
            .setCurrentItem(startFromPosition, false)
        tabAdapter.setSelectedTab(startFromPosition)
        requireView().findViewById<ViewPager2>(R.id.pager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    tabAdapter.setSelectedTab(position)
                    linearLayoutManagerTabs.scrollToPositionWithOffset(position, 0)
                }
            })
    }


    /**
     * The smooth scroll fires onPageSelected, which updates the tab strip.
     */
    override fun onTabSelected(position: Int) {
        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(position, true)
    }

}
