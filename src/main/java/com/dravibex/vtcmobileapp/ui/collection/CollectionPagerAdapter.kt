/*
 * Builds the three collection pages tied to the host fragment: index 1 gives media, 2 gives video,
 * and 0 or any other index gives events.
 */
package com.dravibex.vtcmobileapp.ui.collection

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

private const val NUM_PAGES = 3

class CollectionPagerAdapter(
    val context: Context?,
    fm: Fragment
) : FragmentStateAdapter(fm) {


    override fun getItemCount(): Int = NUM_PAGES

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            1 -> MediaCollectionFragment()
            2 -> VideoCollectionFragment()
            else -> EventCollectionFragment()
        }
    }
}
