/*
 * Hosts the network settings screens in R.id.container and drives an injected SettingsPresenter
 * through the view lifecycle. The presenter gets setView, onViewCreated, onViewVisible and
 * onViewDestroyed in that order. Fragments, starting with NetworkSettingFragment, switch through
 * changeFragment, which is also the delegate callback for that fragment. Back and Up pop one
 * fragment at a time and finish on the root settings fragment. Activity results are forwarded to
 * whichever fragment is showing.
 */
package com.renbevia.smartplus.presentation.view.setting

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.ActionBar
import android.view.View

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.setting.transfer.TransferNetworkFragment

import dagger.android.AndroidInjection

import javax.inject.Inject

class NetworkSettingActivity : BaseActivity(), NetworkSettingFragment.OnFragmentDelegate,
    SettingsContract.View, View.OnClickListener {

    @Inject
    lateinit var mSettingPresenter: SettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, because initMembers uses mSettingPresenter right after
        // setContentView.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_setting)
        // initMembers must precede initView, so the presenter has its view before onViewCreated.
        initMembers()
        initView()
        initListener()
    }

    override fun initView() {
        defaultFragment()
        mSettingPresenter.onViewCreated()
    }

    override fun initMembers() {
        mSettingPresenter.setView(this)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        mSettingPresenter.onViewVisible()
    }

    override fun onDestroy() {
        mSettingPresenter.onViewDestroyed()
        super.onDestroy()
    }

    private fun defaultFragment() {
        // The activity itself is passed as the fragment's delegate, so its requests come back to
        // changeFragment.
        val fragment = NetworkSettingFragment.newInstance(this)
        changeFragment("Setting", fragment)
        changeActionBarTitle(fragment)
    }

    override fun changeFragment(fragmentName: String, fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment, fragmentName)
        // Every fragment, the first one included, is put on the back stack under its tag.
        fragmentTransaction.addToBackStack(fragmentName)
        fragmentTransaction.commit()
        changeActionBarTitle(fragment)
    }

    private fun changeActionBarTitle(fragment: Fragment) {
        when (fragment) {
            is NetworkSettingFragment -> {

            }
            is JoinNetworkFragment -> {

            }
            is TransferNetworkFragment -> {

            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up uses the same path as Back, so the root fragment finishes the activity instead of
        // popping.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        // The root fragment finishes the activity rather than popping, which would leave the
        // container empty.
        if (currentFragment is NetworkSettingFragment) {
            finish()
        } else {
            // The immediate pop lets findFragmentById return the restored fragment right away; the
            // !! assumes one is present.
            supportFragmentManager.popBackStackImmediate()

            changeActionBarTitle(supportFragmentManager.findFragmentById(R.id.container)!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the fragment currently in the container, if any.
        supportFragmentManager.findFragmentById(R.id.container)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun initListener() {

    }

    override fun getProxyStatusFromMesh(status: NetworkIndicatorState?) {

    }
}
