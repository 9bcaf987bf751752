/*
 * Supplies the pages of a tab pager: position 0 is MasterControlFragment and position 1 is
 * DeviceListFragment, both titled from string resources. Subclasses can replace both maps through
 * the protected setters.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.renbevia.smartplus.R

open class ViewPagerAdapter(
  fm: FragmentManager,
  private var tabCount: Int,
  private val context: Context
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  //Fragment
  private val mFragments: MutableMap<Int, Fragment> = mutableMapOf(
    0 to MasterControlFragment(),
    1 to DeviceListFragment()
  )

  //Tab title
  private val mTitles: MutableMap<Int, String> = mutableMapOf(
    0 to context.getString(R.string.tab_master_controls),
    1 to context.getString(R.string.tab_devices)
  )

  override fun getItem(position: Int): Fragment {
    return mFragments[position]!!
  }

  override fun getCount(): Int {
    // The count comes from tabCount, not from the map size, so a position with no fragment makes
    // getItem throw on the !! check.
    return tabCount
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return mTitles[position]
  }

  protected fun setFragments(fragments: Map<Int, Fragment>) {
    mFragments.clear()
    mFragments.putAll(fragments)
  }

  protected fun setPageTitles(titles: Map<Int, String>) {
    mTitles.clear()
    mTitles.putAll(titles)
  }


  override fun getItemPosition(any: Any): Int {
    // Every page reports POSITION_NONE, so after notifyDataSetChanged the pager removes and
    // re-instantiates each page instead of keeping it in place.
    return PagerAdapter.POSITION_NONE
  }


}
