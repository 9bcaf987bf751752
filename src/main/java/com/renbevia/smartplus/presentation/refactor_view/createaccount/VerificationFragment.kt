/*
 * Drives the verification-code screen by turning clicks into view-model calls and the view model's
 * LiveData results back into UI changes or navigation. onViewCreated reads the arguments first,
 * because the e-mail and mode it stores are used by every later click. When mLoginSuccess fires,
 * WelcomeActivity is opened and the host activity finishes. When mResetPassWord fires, its value
 * goes to the activity-scoped LoginActivityViewModel before the forget-password page is loaded.
 */
package com.renbevia.smartplus.presentation.refactor_view.createaccount

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.renbevia.smartplus.R
import com.renbevia.smartplus.di.modules.AndroidInjection
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.ext.trimString
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivityViewModel
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment.FragmentNavigatorDelegation
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.utils.Utility

/**
 * Verification code of a new account (then signs in and goes on to the welcome page), or of an unverified
 * account on its way to resetting the password (extra "passedEmail").
 */
class VerificationFragment : Fragment(R.layout.fragment_verification), View.OnClickListener {
    companion object {
        /**
         * The delegate is set only here. A fragment that the framework recreates through its
         * no-argument constructor misses it, so the reset observer needs a fallback.
         */
        fun getInstance(delegate: FragmentNavigatorDelegation): VerificationFragment {
            val fragment = VerificationFragment()
            fragment.mFragmentNavigatorDelegation = delegate
            return fragment
        }
    }

    private lateinit var mFragmentNavigatorDelegation: FragmentNavigatorDelegation
    private val mViewModel: VerificationViewModel by viewModels()
    private val mSuperViewModel: LoginActivityViewModel by activityViewModels()
    private var mEmailId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // passedEmail takes priority and marks the reset mode, where the password is empty.
        // Otherwise emailID and password are used, and each becomes an empty string when it is
        // missing.
        val passedEmail = arguments?.getString("passedEmail")
        if (passedEmail != null) {
            mEmailId = passedEmail
            mViewModel.isCameFromForgetPwd = true
            mViewModel.setCredentials(passedEmail, "")
        } else {
            mEmailId = arguments?.getString("emailID") ?: ""
            mViewModel.setCredentials(mEmailId, arguments?.getString("password") ?: "")
        }
        view.findViewById<Button>(R.id.buttonVerify).setOnClickListener(this)
        view.findViewById<TextView>(R.id.textViewResendCode).setOnClickListener(this)
        initObserver()
    }

    private fun initObserver() {
        // Observers are bound to viewLifecycleOwner, so they are removed with the view and are not
        // stacked up when onViewCreated runs again.
        mViewModel.mVerificationSuccess.observe(viewLifecycleOwner) {
            // Empty success messages are skipped, so no blank snackbar appears.
            if (it.isNotEmpty()) Utility.snackBar(it, requireView().findViewById<RelativeLayout>(R.id.container))
        }
        mViewModel.mVerificationError.observe(viewLifecycleOwner) { showError(it) }
        mViewModel.mLoginError.observe(viewLifecycleOwner) { showError(it) }
        mViewModel.mLoginSuccess.observe(viewLifecycleOwner) {
            val intent = Intent(activity, WelcomeActivity::class.java)
            intent.putExtra("isFirstTimeLogin", true)
            intent.putExtra("registered", true)
            startActivity(intent)
            // Finishing the host takes the sign-in screens off the back stack, so Back from the
            // welcome page does not return here.
            activity?.finish()
        }
        mViewModel.mResendCode.observe(viewLifecycleOwner) {
            // When first is true, the code went out and a fixed message is shown. Otherwise second
            // carries the message to show.
            val message = if (it.first) getString(R.string.msg_verification_code_sent) else it.second
            Utility.snackBar(message, requireView().findViewById<RelativeLayout>(R.id.container))
        }
        mViewModel.mResetPassWord.observe(viewLifecycleOwner) {
            // The value is stored in the activity-scoped view model, so the forget-password page
            // hosted by the same activity can read it.
            mSuperViewModel.verifiedAccount = it
            // Uses the activity when it implements the interface. If neither the delegate nor the
            // activity is available, navigation is skipped.
            val delegate = if (::mFragmentNavigatorDelegation.isInitialized) mFragmentNavigatorDelegation
            else activity as? FragmentNavigatorDelegation
            delegate?.loadFragment(FragmentNavigatorDelegation.FragmentType.FORGET_PASSWORD_FRAGMENT)
        }
    }

    private fun showError(message: String?) {
        // Undoes what a verify click set up (disabled button, visible progress), so the user can
        // try again after any error.
        requireView().findViewById<Button>(R.id.buttonVerify).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarVerify).hide()
        requireView().findViewById<TextView>(R.id.textViewError).apply {
            show()
            text = message
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonVerify -> {
                val code = requireView().findViewById<EditText>(R.id.editTextVerificationCode).trimString()
                // When validateFields rejects the code, no request is sent and the empty-code
                // error is shown.
                if (mViewModel.validateFields(code)) {
                    requireView().findViewById<TextView>(R.id.textViewError).gone()
                    // Only showError re-enables the button, so a second tap cannot send the code
                    // again while a request is pending.
                    requireView().findViewById<Button>(R.id.buttonVerify).isEnabled = false
                    requireView().findViewById<ProgressBar>(R.id.progressBarVerify).show()
                    mViewModel.verifyUser(mEmailId, code)
                } else {
                    showError(getString(R.string.error_code_empty))
                }
            }
            // Resend needs no validation and uses the e-mail read in onViewCreated.
            R.id.textViewResendCode -> mViewModel.resendCode(mEmailId)
        }
    }
}
