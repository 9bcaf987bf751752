/*
 * Feeds a view pager two kinds of pages: position 0 gets the master-control fragment and its tab
 * title, and every other position gets a device-list fragment. The page count comes entirely from
 * tabCount.
 */
package com.renbevia.smartplus.presentation.view.room

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import android.view.ViewGroup

import com.renbevia.smartplus.R

class ViewPagerAdapter(fm: FragmentManager, tabCount: Int, context: Context) : FragmentPagerAdapter(
  fm,
) {
  private var tabCount: Int = tabCount
  private val context: Context

  init {
    this.context = context
  }

  override fun getItem(position: Int): Fragment {
    if (position == 0) {
      return MasterControlFragment()
    } else {
      return DeviceListFragment()
    }
  }

  override fun getCount(): Int {
    return tabCount
  }

  override fun getPageTitle(position: Int): CharSequence? {
    if (position == 0) {
      return context.getString(R.string.tab_master_controls)
    } else {
      return context.getString(R.string.tab_devices)
    }
  }

  /**
   * Left empty, so the base adapter's detach of off-screen fragments never happens.
   */
  override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
  }

  override fun getItemPosition(any: Any): Int {
    // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
    // rebuild it.
    return POSITION_NONE
  }

}
