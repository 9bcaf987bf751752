/*
 * Shows the network settings screen as a list with a single reset option, and runs the reset
 * through the injected presenter. Dagger injection in onCreate must come before onViewCreated,
 * because initViews passes this fragment to the presenter through setView. A tap goes from the
 * adapter to onClick by key. The reset key calls the presenter, which reports back through
 * onResetStarted and onResetDone to show and then dismiss a progress dialog. Any other key is
 * forwarded to a delegate that is stored in the companion object and set by newInstance.
 */
package com.renbevia.smartplus.presentation.view.setting

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.view.setting.reset.NetworkSettingContract
import com.renbevia.smartplus.presentation.view.setting.reset.NetworkSettingPresenter
import com.renbevia.smartplus.presentation.view.setting.transfer.TransferNetworkFragment

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

class NetworkSettingFragment : Fragment(), NetworkSettingsAdapter.OnClickDelegate,
    NetworkSettingContract.View {
    @Inject
    lateinit var mPresenter: NetworkSettingPresenter
    /**
     * Holds the progress dialog between onResetStarted and onResetDone so the second call
     * dismisses the same dialog; it stays null until a reset starts.
     */
    private var dialog: AlertDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills mPresenter here, before onViewCreated, which is where the presenter is first used.
        AndroidSupportInjection.inject(this)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val settingList = ArrayList<SettingsOption>()
        settingList.add(
            SettingsOption(
                "Reset Network",
                "RESET_NETWORK",
                "Select this option to completely reset all network settings. All current network settings will be removed during this reset."
            )
        )
        // requireView succeeds because initViews is called only from onViewCreated, after the view
        // has been inflated.
        val settingRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvSettings)
        settingRecyclerView.layoutManager = LinearLayoutManager(activity)
        settingRecyclerView.adapter = NetworkSettingsAdapter(settingList, this)
        mPresenter.setView(this)
    }

    override fun onClick(key: String) {
        when (key) {
            "RESET_NETWORK" -> {
                mPresenter.resetDevice()
            }

            "JOIN_NETWORK" -> {
                mDelegate.changeFragment(key, JoinNetworkFragment.newInstance())
            }

            "TRANSFER_NETWORK" -> {
                mDelegate.changeFragment(key, TransferNetworkFragment.newInstance())
            }
        }
    }

    override fun onResetStarted() {
        dialog = dialogProgress()
        dialog?.show()
    }

    override fun onResetDone() {
        dialog?.dismiss()
        // Leaves the screen once the reset finishes; if the fragment is no longer attached,
        // activity is null and nothing happens.
        activity?.onBackPressed()
    }

    private fun dialogProgress(): AlertDialog {
        val alert = AlertDialog.Builder(activity)
            .setMessage(R.string.title_reset_clear_network)
            .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_progress_view, null, false))
            .setCancelable(false).create()
        return alert
    }

    companion object {
        /**
         * Because it lives on the companion, every instance shares one value and each newInstance
         * call replaces it; reading it before any newInstance call throws.
         */
        private lateinit var mDelegate: OnFragmentDelegate

        fun newInstance(delegate: OnFragmentDelegate): NetworkSettingFragment {
            val fragment = NetworkSettingFragment()
            mDelegate=delegate
            return fragment
        }
    }

    interface OnFragmentDelegate {
        fun changeFragment(key: String, fragment: Fragment)
    }
}
