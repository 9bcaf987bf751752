/*
 * Runs a two-stage forgotten-password flow. First the user submits an email to request a reset
 * code. Then the user types a six-digit code into six one-character boxes and a new password
 * twice. Clicks validate input through ForgetPasswordViewModel and start the requests. LiveData
 * observers in this fragment switch panels, show red inline errors, and re-enable the buttons when
 * a result arrives. Navigation to sign-in or account verification goes through a
 * FragmentNavigatorDelegation, and the activity-scoped LoginActivityViewModel passes in a one-shot
 * verifiedAccount value.
 */
package com.renbevia.smartplus.presentation.refactor_view.forgetpassword

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.R
import com.renbevia.smartplus.di.modules.AndroidInjection
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.ext.trimString
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivityViewModel
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener itself, so both buttons share onClick, which picks the branch by
 * the clicked view's id.
 */
class ForgetPasswordFragment : Fragment(R.layout.activity_forgot_password_new), View.OnClickListener {
    companion object {
        /**
         * Stores the delegate directly in the instance field. A fragment that the system recreates
         * is built with the no-argument constructor and skips this call, so onCreate's lookup
         * covers that case.
         */
        fun getInstance(delegate: LoginFragment.FragmentNavigatorDelegation): ForgetPasswordFragment {
            val forgetPasswordFragment = ForgetPasswordFragment()
            forgetPasswordFragment.mFragmentNavigatorDelegation = delegate
            return forgetPasswordFragment
        }
    }

    /**
     * Scoped to this fragment, so its LiveData and validation state last only as long as this
     * fragment instance.
     */
    private val mViewModel: ForgetPasswordViewModel by viewModels()
    /**
     * Shared with the hosting activity and any fragment using activityViewModels, which is how
     * verifiedAccount set elsewhere reaches this screen.
     */
    val mSuperViewModel: LoginActivityViewModel by activityViewModels()

    /**
     * Must be set before either navigation observer fires, because reading an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var mFragmentNavigatorDelegation: LoginFragment.FragmentNavigatorDelegation


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidInjection.inject(this)
        // Only fills the delegate when getInstance did not. The parent fragment is tried before
        // the activity, and if neither implements the interface the field stays unset.
        if (!::mFragmentNavigatorDelegation.isInitialized) {
            (parentFragment as? LoginFragment.FragmentNavigatorDelegation
                ?: activity as? LoginFragment.FragmentNavigatorDelegation)?.let { mFragmentNavigatorDelegation = it }
        }
        LogUtil.e("onCreate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.e("onViewCreated")
        // Observers are bound to viewLifecycleOwner here, so each new view gets a fresh set and
        // the old ones are removed with the old view.
        initObserver()
        // The screen always starts in the email stage: the reset panel is hidden and both spinners
        // are hidden.
        requireView().findViewById<LinearLayout>(R.id.linerLayoutResetPassword).gone()
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonResetPassword).setOnClickListener(this)
        requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).hide()
        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).hide()
        initKeyboard()
        verificationCodeFocusSetup()
        // One-shot value: it is cleared right after use so a later view recreation does not
        // reapply it. Only the title and subtitle change; the panels stay in the email stage.
        if (mSuperViewModel.verifiedAccount!=null) {
            showUiAfterVerify()
            mSuperViewModel.verifiedAccount = null
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.e("onDestroyView")
    }

    private fun initObserver() {
        // Maps each error type to one label. For the code and password errors, only the matching
        // label is shown and the other two are hidden, so the reset panel shows one message at a
        // time. Email errors overwrite the email label's own text. Null values are ignored.
        mViewModel.mInputError.observe(viewLifecycleOwner, Observer { errorMsgType ->
            errorMsgType?.let {
                when (errorMsgType) {
                    ForgetPasswordViewModel.ErrorMsgType.EMPTY_EMAIL -> {
                        // apply returns the TextView itself, so setTextColor is chained onto the
                        // same label whose text was just set.
                        requireView().findViewById<TextView>(R.id.textForgotEmail).apply {
                            text = getString(R.string.error_email_empty)
                        }.setTextColor(Color.parseColor("#ff0000"))
                    }
                    ForgetPasswordViewModel.ErrorMsgType.EMPTY_CONFIRMATION_CODE -> {
                        requireView().findViewById<TextView>(R.id.textForgotVerificationCode).apply {
                            show()
                        }
                        requireView().findViewById<TextView>(R.id.textForgotNewPassword).gone()
                        requireView().findViewById<TextView>(R.id.textForgotRetypePassword).gone()
                        requireView().findViewById<TextView>(R.id.textForgotVerificationCode).apply {
                            text = getString(R.string.error_code_empty)
                        }.setTextColor(Color.parseColor("#ff0000"))


                    }
                    ForgetPasswordViewModel.ErrorMsgType.EMPTY_PASSWORD -> {
                        requireView().findViewById<TextView>(R.id.textForgotVerificationCode).gone()
                        requireView().findViewById<TextView>(R.id.textForgotNewPassword).show()
                        requireView().findViewById<TextView>(R.id.textForgotRetypePassword).gone()
                        requireView().findViewById<TextView>(R.id.textForgotNewPassword).apply {
                            text = getString(R.string.error_password_empty)
                        }.setTextColor(Color.parseColor("#ff0000"))


                    }
                    ForgetPasswordViewModel.ErrorMsgType.PASSWORDS_NOT_EQUAL -> {
                        requireView().findViewById<TextView>(R.id.textForgotVerificationCode).gone()
                        requireView().findViewById<TextView>(R.id.textForgotNewPassword).gone()
                        requireView().findViewById<TextView>(R.id.textForgotRetypePassword).show()
                        requireView().findViewById<TextView>(R.id.textForgotRetypePassword).apply {
                            text = getString(R.string.error_password_not_same)
                        }.setTextColor(Color.parseColor("#ff0000"))


                    }
                    ForgetPasswordViewModel.ErrorMsgType.INVALID_USERNAME -> {
                        requireView().findViewById<TextView>(R.id.textForgotEmail).apply {
                            text = getString(R.string.error_incorrect_username)
                        }.setTextColor(Color.parseColor("#ff0000"))


                    }
                }
            }
        })

        // The RESUMED check skips values delivered while the view is only STARTED. An example is
        // the last success that LiveData redelivers when a recreated view starts, so the panel
        // switch happens only for a live result.
        mViewModel.mForgotPswSuccess.observe(viewLifecycleOwner, Observer {
            if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
                LogUtil.e("Account verification is successful, send verification code and change UI")
                requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).hide()
                // Switches to stage two: the email panel is hidden and the code-and-password panel
                // is shown.
                requireView().findViewById<LinearLayout>(R.id.linearLayoutForgotPass).gone()
                requireView().findViewById<LinearLayout>(R.id.linerLayoutResetPassword).show()
            }
        })
        // Re-enables Submit so the user can retry, and shows the delivered message in a snackbar
        // on the container view.
        mViewModel.mForgotPswError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = true
            requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.INVISIBLE
            Utility.snackBar(it, requireView().findViewById(R.id.container))
        })
        mViewModel.mVerifyPswSuccess.observe(viewLifecycleOwner, Observer {
            if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
                LogUtil.e("Password recovered successfully")
                requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility = View.INVISIBLE
                val snakeMessage = getString(R.string.label_password_change_success)
                Utility.snackBar(snakeMessage, requireView().findViewById(R.id.container))
                // Navigates back to sign-in after posting the snackbar. If the delegate was never
                // set, this line throws.
                mFragmentNavigatorDelegation.loadFragment(LoginFragment.FragmentNavigatorDelegation.FragmentType.SIGN_IN_FRAGMENT)
            }
        })
        // Shows the delivered error text in the verification-code label. The label is forced
        // visible because the input-error branches may have hidden it.
        mViewModel.mVerifyPswError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = true
            requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.textForgotVerificationCode).apply {
                visibility = View.VISIBLE
                text = it
            }.setTextColor(Color.parseColor("#ff0000"))

        })

        // Nulls are skipped. The email travels under the key "passedEmail", which the verification
        // fragment must read with the same key.
        mViewModel.mAccountNeedVerified.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val bundle = Bundle()
                    bundle.putString("passedEmail", it)
                    mFragmentNavigatorDelegation.loadFragment(LoginFragment.FragmentNavigatorDelegation.FragmentType.VERIFICATION_FRAGMENT, bundle)
                }
            }
        })
    }

    /**
     * Changes only the title and subtitle text; panel visibility is left to the other code paths.
     */
    private fun showUiAfterVerify() {
        requireView().findViewById<TextView>(R.id.forgetPasswordTitle).setText(R.string.reset_password)
        requireView().findViewById<TextView>(R.id.forgetPasswordSubtitle).setText(R.string.label_cue_4_resetting_password_after_verify)
    }

    /**
     * Puts focus in the email field and asks for the soft keyboard. SHOW_IMPLICIT is only a
     * request, and the input method may ignore it.
     */
    private fun initKeyboard() {
        requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonSubmit -> {
                // Runs in the fragment's lifecycleScope, so the block is cancelled if the fragment
                // is destroyed before it finishes.
                lifecycleScope.launch {
                    hideKeyboard()
                    val email = requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).trimString()
                    // The context cast requires the hosting activity to be a LoginActivity.
                    if (!Utility.isConnectedToInternet(context as LoginActivity)) {
                        val snackBarMessage = getString(R.string.NO_INTERNET)
                        Utility.snackBar(snackBarMessage, requireView().findViewById(R.id.container))
                    } else {
                        // Validate the email before requesting a reset code
                        if (mViewModel.validateEmail(email)) {
                            // Submit stays disabled while the request runs. Either the success
                            // observer or the error observer enables it again, which allows only
                            // one request at a time.
                            requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = false
                            requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).show()
                            // Re-reads and trims the same field, so the value sent matches the
                            // email that was just validated.
                            mViewModel.forgotPassword(requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).trimString())
                        }
                    }
                }
            }

            R.id.buttonResetPassword -> {
                // Both passwords are trimmed, so leading and trailing spaces never become part of
                // the password.
                val newPassword: String = requireView().findViewById<EditText>(R.id.editTextResetNewPassword).text.toString().trim()
                val confirmPassword: String = requireView().findViewById<EditText>(R.id.editTextResetRetypePassword).text.toString().trim()
                val code = getConformationCode()
                // Nothing is sent unless validation returns true; the view model is given all
                // three values to check.
                if (mViewModel.validateFieldsForConfirmingCode(newPassword, confirmPassword, code)) {
                    requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = false
                    requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility = View.VISIBLE
                    // Only the new password and the code are sent; the retyped password is used
                    // only for validation.
                    mViewModel.verifyForgotPassword(requireView().findViewById<EditText>(R.id.editTextResetNewPassword).text.toString().trim(), getConformationCode())
                }
            }
        }
    }

    /**
     * Concatenates the six boxes in order, each trimmed. An empty box adds nothing, so
     * "1","2","","4","5","6" gives "12456": a missing digit shortens the code rather than leaving
     * a gap.
     */
    private fun getConformationCode() = StringBuilder().apply {
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne).text.toString().trim())
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo).text.toString().trim())
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree).text.toString().trim())
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour).text.toString().trim())
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive).text.toString().trim())
        append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix).text.toString().trim())
    }.toString()

    /**
     * Hides the keyboard using the window token of the view that currently has focus. If no view
     * has focus, nothing happens.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view: View? = activity?.currentFocus
        view?.let { it ->
            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Chains the six code boxes. A box that reaches exactly one character moves focus forward, and
     * a box that becomes empty moves focus back one. The first box only clears its focus when
     * emptied, and the last box has no forward step.
     */
    private fun verificationCodeFocusSetup() {
        // If the box is absent from the layout, the let block is skipped and no watcher is
        // attached.
        val codeOneEditText: EditText? = requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne)
        codeOneEditText?.let { codeOne ->
            codeOne.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val codeTwoEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo)
                    s?.let {
                        // Only a length of exactly one advances. Text of two or more characters
                        // keeps focus in this box.
                        if (it.length == 1) {
                            codeTwoEditText?.requestFocus()
                        } else if (s.length == 0) {
                            // The first box has no predecessor to return to, so it simply drops
                            // focus.
                            codeOne.clearFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // These vals are captured by the next box's watcher for its backward move, so each box can
        // only step back to a box declared above it. Forward targets are looked up inside
        // afterTextChanged when the text changes.
        val codeTwoEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo)
        codeTwoEditText?.let { codeTwo ->
            codeTwo.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val codeThreeEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree)
                    s?.let {
                        if (it.length == 1) {
                            codeThreeEditText?.requestFocus()
                        } else if (s.length == 0) {
                            codeOneEditText?.requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // Third box: it advances to the fourth box on one character and returns to the second box
        // when emptied.
        val codeThreeEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree)
        codeThreeEditText?.let { codeThree ->
            codeThree.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val codeFourEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour)
                    s?.let {
                        if (it.length == 1) {
                            codeFourEditText?.requestFocus()
                        } else if (s.length == 0) {
                            codeTwoEditText?.requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // Fourth box: it advances to the fifth box on one character and returns to the third box
        // when emptied.
        val codeFourEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour)
        codeFourEditText?.let { codeFour ->
            codeFour.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val codeFiveEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive)
                    s?.let {
                        if (it.length == 1) {
                            codeFiveEditText?.requestFocus()
                        } else if (s.length == 0) {
                            codeThreeEditText?.requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // Fifth box: it advances to the sixth box on one character and returns to the fourth box
        // when emptied.
        val codeFiveEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive)
        codeFiveEditText?.let { codeFive ->
            codeFive.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val codeSixEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix)
                    s?.let {
                        if (it.length == 1) {
                            codeSixEditText?.requestFocus()
                        } else if (s.length == 0) {
                            codeFourEditText?.requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        // Last box: it has no forward move.
        val codeSixEditText = requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix)

        codeSixEditText?.let { codeSix ->
            codeSix.addTextChangedListener(object : TextWatcher {
                // Only the empty case is handled, stepping back to the fifth box; typing a digit
                // here leaves focus in place.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        if (s.length == 0) {
                            codeFiveEditText?.requestFocus()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

    }

}
