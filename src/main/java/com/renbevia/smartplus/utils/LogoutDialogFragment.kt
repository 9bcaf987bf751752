/*
 * Shows a confirmation dialog that either logs the user out or deletes their account, depending on
 * the "isDelete" argument. On Yes in logout mode, logoutOperation tears down the SDK session, the
 * mesh network and local data, then stored access tokens are blanked and onboarding opens in a
 * fresh task. In delete mode it checks connectivity and calls deleteUser with itself as the
 * IDeleteUser callback. Success runs the same teardown, removes the first stored user and opens
 * onboarding, while failure re-enables the buttons and shows a snackbar. The host activity becomes
 * the delegate at attach time and is told when there is no internet.
 */
package com.renbevia.smartplus.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IDeleteUser
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.view.profile.ProfileActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.Utility.Companion.getTimeFromSystem
import com.renbevia.smartplus.utils.Utility.Companion.resetCompleteDatabase
import com.renbevia.smartplus.utils.Utility.Companion.snackBar
import com.renbevia.smartplus.utils.Utility.Companion.storeLogToTextFile

import retrofit2.Response

import timber.log.Timber

class LogoutDialogFragment : DialogFragment(), View.OnClickListener, IDeleteUser {

    /**
     * Kept as fields so manageUIComponent can toggle their enabled state while a request runs.
     */
    private var btnYes: TextView? = null
    private var btnNo: TextView? = null
    /**
     * If there is no arguments bundle, this stays null and Yes only shows the progress bar.
     */
    private var isDeleteAccount: Boolean? = false
    /**
     * Only changes the label text, and only in EU builds.
     */
    private var isOtherOption: Boolean? = false
    private var isFileDelete: Boolean = false

    /**
     * Stays null unless onAttach or setDialogDelegate sets it, in which case onNoInternet is
     * skipped.
     */
    private var mDialogDelegate: LogoutDialogDelegate? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getBoolean yields false for a missing key, so the result is null only when arguments is
        // null.
        isDeleteAccount = arguments?.getBoolean("isDelete")
        isOtherOption = arguments?.getBoolean("OTHER_OPTION")

        if (isDeleteAccount == true) {
            this.view!!.findViewById<TextView>(R.id.txt_label).text =
                getString(R.string.do_you_want_to_logout_and_delete)
        }

        // If both flags are true in an EU build, this label wins because it is set last.
        if (isOtherOption == true) {
            if (Utility.isEUBuild()) {
                this.view!!.findViewById<TextView>(R.id.txt_label).text =
                    getString(R.string.label_other_option)
            }
        }

        btnYes = view.findViewById(R.id.btn_yes)
        btnYes?.setOnClickListener(this)
        btnNo = view.findViewById(R.id.btn_no)
        btnNo?.setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back press and outside touches do nothing, so only the three buttons close the dialog.
        setCancelable(false)
    }

    /**
     * true shows progress and disables Yes and No so a second tap cannot start another request,
     * and false reverses this. imgClose stays usable either way.
     */
    private fun manageUIComponent(show: Boolean) {
        if (show){
            view!!.findViewById<ProgressBar>(R.id.progressBarLogout).show()
            btnYes?.isEnabled = false
            btnNo?.isEnabled = false
        }else{
            view!!.findViewById<ProgressBar>(R.id.progressBarLogout).gone()
            btnYes?.isEnabled = true
            btnNo?.isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_yes -> {
                manageUIComponent(true)
                isDeleteAccount?.let {
                    if (it) {
                        storeLogToTextFile(getTimeFromSystem(), "App", "Info", "Delete account: Yes is Clicked")
                        // Delete mode expects a ProfileActivity host for the connectivity check.
                        if(Utility.isConnectedToInternet(activity as ProfileActivity)) {
                            storeLogToTextFile(getTimeFromSystem(), "Cloud", "Command", "Welvevio Api call for Delete User")
                            val apiConnector = ApiFactory.getInstance()
                            // The first stored user's id is sent, and the same row is deleted on
                            // success.
                            val userId = AppDatabase.getInstance().userDao.users[0].userId
                            // The result comes back through deleteUserSuccess or
                            // deleteUserFailure.
                            apiConnector.deleteUser(userId,this)
                        }else{
                            // The buttons are restored first, and the dialog stays open while the
                            // delegate handles the offline case.
                            manageUIComponent(false)
                            mDialogDelegate?.onNoInternet(this)
                        }

                    } else {
                        dialog!!.dismiss()
                        logoutOperation()

                        // Unlike the delete path, user rows are kept and only their access tokens
                        // are emptied.
                        val users = AppDatabase.getInstance().userDao.users
                        if (users.isNotEmpty()) {
                            for (user: UserEntity in users) {
                                user.accessToken = ""
                                AppDatabase.getInstance().userDao.updateUser(user)
                            }
                        }
                        moveTOLogin()
                    }
                }
            }
            R.id.btn_no -> {
                // In EU builds, No from HomeActivity still goes to onboarding, with the
                // "ifNoClicked" extra. Everywhere else it just dismisses.
                if (Utility.isEUBuild()) {
                    if (activity is HomeActivity) {
                        moveTOLogin()
                    } else {
                        dialog!!.dismiss()
                    }
                } else {
                    dialog!!.dismiss()
                }
            }
            R.id.imgClose -> dialog!!.dismiss()
        }
    }

    /**
     * The order is SDK logout, mesh disconnect, network file removal, local network version set to
     * 0, then database reset. The host must be a BaseActivity.
     */
    private fun logoutOperation() {
        storeLogToTextFile(getTimeFromSystem(), "App", "Info", "Inside logout function")
        try {
            ThincloudSDK.logout()
        } catch (e: ThincloudException) {
            // The exception is only logged, and the remaining teardown steps still run.
            Timber.e(e.localizedMessage)
        }
        storeLogToTextFile(getTimeFromSystem(), "Cloud", "Success", "Thincloud is logout")
        (activity as BaseActivity).disconnectAndCloseNetwork()
        storeLogToTextFile(getTimeFromSystem(), "Mesh", "Success", "Disconnect and close network of Mesh")
        isFileDelete = Utility.deleteNetworkFiles(activity as BaseActivity).let { true }
        storeLogToTextFile(getTimeFromSystem(), "App", "Success", "Delete Network file from mobile $isFileDelete ")
        Utility.setLocalNetworkVersion(activity as BaseActivity, 0)
        resetCompleteDatabase()
        storeLogToTextFile(getTimeFromSystem(), "App", "Success", "Clear the Mesh database form local database")
    }

    private fun moveTOLogin() {
        val intent = Intent(activity, OnBoardingActivity::class.java)
        // CLEAR_TASK together with NEW_TASK makes onboarding the root of a new task, so Back
        // cannot return to the old screens.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        if (activity is HomeActivity) {
            // Tells onboarding that the user came from the home screen.
            intent.putExtra("ifNoClicked", true)
        }
        startActivity(intent)
        activity!!.finish()
    }

    //region delete user call back
    override fun deleteUserSuccess(response: Response<BaseResponse>?) {
        // Runs the same teardown as a plain logout before the user row is removed.
        logoutOperation()

        AppDatabase.getInstance().userDao
            .deleteUser(AppDatabase.getInstance().userDao.users[0])
        dialog!!.dismiss()
        moveTOLogin()
    }

    override fun deleteUserFailure(errorCode: Int, errorMessage: String) {
        storeLogToTextFile(getTimeFromSystem(), "Cloud", "Success", "Delete account API Failure")
        manageUIComponent(false)
        // The snackbar is anchored inside the dialog, and the dialog stays open so the user can
        // retry.
        snackBar("Unable to Delete account, try again later.",view!!.findViewById<RelativeLayout>(R.id.logoutContainer))
    }
    //endregion
    //region lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The delegate is wired automatically only when the host implements the interface.
        // Otherwise, callers use setDialogDelegate.
        if (context is LogoutDialogDelegate) {
            setDialogDelegate(context)
        }
    }

    fun setDialogDelegate(dialogDelegate: LogoutDialogDelegate) {
        mDialogDelegate = dialogDelegate
    }
    //endregion

    interface LogoutDialogDelegate {
        /**
         * Called with this dialog, which is left open, when Yes is pressed in delete mode without
         * connectivity.
         */
        fun onNoInternet(dialog: DialogFragment?)
    }
}
