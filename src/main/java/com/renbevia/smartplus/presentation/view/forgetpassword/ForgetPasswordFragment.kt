/*
 * Runs a two-step password reset screen. First the user enters an email and the presenter is asked
 * to send a code. On success the email section is hidden and a section with six one-character code
 * boxes and two password fields is shown. Each button click is validated through the presenter
 * before a request starts, and the view callbacks then re-enable the button, hide its progress
 * bar, and either show an error or move on. The presenter is injected and bound in onCreate and
 * unbound in onDestroy; after the code is verified, the navigator delegate, if any, opens the
 * sign-in fragment.
 */
package com.renbevia.smartplus.presentation.view.forgetpassword

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment
import com.renbevia.smartplus.utils.Utility

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

/**
 * Handles the View for the ForgetPasswordScreen.
 *
 */
class ForgetPasswordFragment : Fragment(), ForgetPasswordContract.View, View.OnClickListener {

    /**
     * Filled by AndroidSupportInjection in onCreate; touching it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    @Inject
    lateinit var mForgetPasswordPresenter: ForgetPasswordPresenter

    /**
     * Set either by getInstance or in onAttach from the parent fragment or host context; it can
     * remain uninitialized when neither implements the interface, so every use checks
     * isInitialized first.
     */
    private lateinit var mFragmentNavigatorDelegation: LoginFragment.FragmentNavigatorDelegation


    companion object {
        /**
         * The delegate is stored straight on the instance, not in the arguments bundle, so a
         * fragment recreated by the system through the no-argument constructor arrives without it
         * and relies on onAttach to find one.
         */
        fun getInstance(delegate: LoginFragment.FragmentNavigatorDelegation): ForgetPasswordFragment {
            val fragment = ForgetPasswordFragment()
            fragment.mFragmentNavigatorDelegation = delegate
            return fragment
        }

    }

    /**
     * Lifecycle methods.
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only fills the delegate when getInstance did not; the parent fragment is tried before
        // the context, and if neither matches the field stays unset.
        if (!::mFragmentNavigatorDelegation.isInitialized) {
            (parentFragment as? LoginFragment.FragmentNavigatorDelegation
                ?: context as? LoginFragment.FragmentNavigatorDelegation)?.let { mFragmentNavigatorDelegation = it }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before setView, since the presenter property is lateinit and
        // empty until injected.
        AndroidSupportInjection.inject(this);
        mForgetPasswordPresenter.setView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_forgot_password_new, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reset section starts hidden and is revealed only by forgotPasswordSuccess; both
        // progress bars start INVISIBLE rather than GONE, so they keep their layout space.
        requireView().findViewById<LinearLayout>(R.id.linerLayoutResetPassword).visibility = View.GONE
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonResetPassword).setOnClickListener(this)
        requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility =
            View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.INVISIBLE
        // Focuses the email field and asks for the soft keyboard, then wires the automatic focus
        // movement between the six code boxes.
        initKeyboard()
        verificationCodeFocusSetup()

    }


    private fun initKeyboard() {
        requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(
            requireView().findViewById(R.id.editTextEmailForgotPassword),
            InputMethodManager.SHOW_IMPLICIT
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setView in onCreate so the presenter drops its link to this fragment when it
        // is destroyed.
        mForgetPasswordPresenter.unbindView()
    }

    /**
     * Button click listener
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonSubmit -> {
                hideKeyboard()
                // The context is cast to LoginActivity, so this fragment must be hosted by that
                // activity; any other host makes the cast throw ClassCastException.
                if (Utility.isConnectedToInternet(context as LoginActivity)) {
                    val email = requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).text.toString().trim()
                    // If validation fails nothing here changes: the button stays enabled and no
                    // request is sent.
                    if (mForgetPasswordPresenter.validateEmail(email)) {
                        // Disabling the button blocks repeat submissions until
                        // forgotPasswordSuccess or one of the two failure callbacks enables it
                        // again.
                        requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = false
                        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.VISIBLE
                        // The field is read and trimmed again, giving the same text that was just
                        // validated.
                        mForgetPasswordPresenter.forgotPassword(
                            requireView().findViewById<EditText>(R.id.editTextEmailForgotPassword).text.toString().trim()
                        )
                    }
                } else {
                    // Offline, the only effect is a snackbar in the view with id container; no
                    // validation or request happens.
                    Utility.snackBar(
                        getString(R.string.NO_INTERNET), requireView().findViewById(
                            R.id.container
                        )
                    )
                }
            }

            // Validation receives both password fields and the code joined from the six boxes by
            // getConformationCode; this branch has no connectivity check.
            R.id.buttonResetPassword -> {
                if (mForgetPasswordPresenter.validateFieldsForConfirmingCode(
                        requireView().findViewById<EditText>(R.id.editTextResetNewPassword).text.toString().trim(),
                        requireView().findViewById<EditText>(R.id.editTextResetRetypePassword).text.toString().trim(),
                        getConformationCode()
                    )
                ) {
                    requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = false
                    requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility =
                        View.VISIBLE
                    // Only the new password and the code are sent; the retyped password is used
                    // solely for the equality check in validation.
                    mForgetPasswordPresenter.verifyForgotPassword(
                        requireView().findViewById<EditText>(R.id.editTextResetNewPassword).text.toString().trim(),
                        getConformationCode()
                    )
                }
            }
        }

    }


    /**
     * Swaps the screen from the email step to the reset step by hiding the email layout and
     * showing the reset layout, after restoring the submit button.
     */
    override fun forgotPasswordSuccess() {
        requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.linearLayoutForgotPass).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linerLayoutResetPassword).visibility = View.VISIBLE
    }



    /**
     * msg is a string resource id resolved with getString, whereas forgotPasswordFailureForUnknown
     * receives ready-made text and shows it as is.
     */
    override fun forgotPasswordFailure(msg: Int) {
        requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.INVISIBLE
        Utility.snackBar(
            getString(msg), requireView().findViewById(
                R.id.container
            )
        )
    }

    override fun forgotPasswordFailureForUnknown(msg: String) {
        requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.INVISIBLE
        Utility.snackBar(
            msg, requireView().findViewById(
                R.id.container
            )
        )
    }

    /**
     * User Interface Related logic
     */
    override fun showMsg(enumMsg: ForgetPasswordContract.Companion.ErrorMsgType) {
        // Each case writes a red message into a label. The two email cases share one label and
        // leave visibility alone, while the three reset-step cases make exactly one of their three
        // labels visible and hide the other two, so only the latest error shows.
        when (enumMsg) {
            ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_EMAIL -> {
                requireView().findViewById<TextView>(R.id.textForgotEmail).text = getString(R.string.error_email_empty)
                requireView().findViewById<TextView>(R.id.textForgotEmail).setTextColor(Color.parseColor("#ff0000"))
            }

            ForgetPasswordContract.Companion.ErrorMsgType.INVALID_USERNAME -> {
                requireView().findViewById<TextView>(R.id.textForgotEmail).text = getString(R.string.error_incorrect_username)
                requireView().findViewById<TextView>(R.id.textForgotEmail).setTextColor(Color.parseColor("#ff0000"))
            }

            ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_PASSWORD -> {
                requireView().findViewById<TextView>(R.id.textForgotNewPassword).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textForgotVerificationCode).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textForgotRetypePassword).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.textForgotNewPassword).text = getString(R.string.error_password_empty)
                requireView().findViewById<TextView>(R.id.textForgotNewPassword).setTextColor(
                    Color.parseColor(
                        "#ff0000"
                    )
                )
            }
            ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_CONFIRMATION_CODE -> {
                requireView().findViewById<TextView>(R.id.textForgotVerificationCode).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textForgotNewPassword).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textForgotRetypePassword).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.textForgotVerificationCode).text =
                    getString(R.string.error_code_empty)
                requireView().findViewById<TextView>(R.id.textForgotVerificationCode).setTextColor(
                    Color.parseColor(
                        "#ff0000"
                    )
                )
            }
            ForgetPasswordContract.Companion.ErrorMsgType.PASSWORDS_NOT_EQUAL -> {
                requireView().findViewById<TextView>(R.id.textForgotNewPassword).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textForgotVerificationCode).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textForgotRetypePassword).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.textForgotRetypePassword).text =
                    getString(R.string.error_password_not_same)
                requireView().findViewById<TextView>(R.id.textForgotRetypePassword).setTextColor(
                    Color.parseColor(
                        "#ff0000"
                    )
                )
            }

        }
    }

    /**
     * The button is restored first; navigation to sign-in happens only when a delegate was found,
     * otherwise the screen simply stays put.
     */
    override fun verifyForgotPasswordSuccess() {
        requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility = View.INVISIBLE
        if (::mFragmentNavigatorDelegation.isInitialized) {
            mFragmentNavigatorDelegation.loadFragment(LoginFragment.FragmentNavigatorDelegation.FragmentType.SIGN_IN_FRAGMENT)
        }
    }




    override fun verifyPasswordFailure(msg: String) {
        requireView().findViewById<Button>(R.id.buttonResetPassword).isEnabled = true
        requireView().findViewById<ProgressBar>(R.id.progressBarResetPassword).visibility = View.INVISIBLE
        try {
            // Takes the text between the first "[" and the first "]", minus the character just
            // before "]". Example: "Error [Invalid code.]" gives start 7 and end 19, so "Invalid
            // code". With no "]", end is -2 and substring throws; with no "[", start is 0.
            val message = msg.substring(msg.indexOf("[") + 1, msg.indexOf("]") - 1)
            requireView().findViewById<TextView>(R.id.textForgotVerificationCode).apply {
                visibility = View.VISIBLE
                text = message
                setTextColor(
                    Color.parseColor("#ff0000")
                )
            }
        } catch (e: Exception) {
            // Any exception from the substring above lands here, and the whole unparsed message is
            // shown in a snackbar instead of the label.
            Utility.snackBar(
                msg, requireView().findViewById(
                    R.id.container
                )
            )
        }
    }

    /**
     * Joins the six boxes in order, one to six, each trimmed. An empty box adds nothing instead of
     * failing, so boxes "1","2","3","","5","6" yield "12356", a five-character code passed on to
     * validation.
     */
    private fun getConformationCode(): String {
        val code = StringBuilder()
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne).text.toString().trim())
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo).text.toString().trim())
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree).text.toString().trim())
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour).text.toString().trim())
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive).text.toString().trim())
        code.append(requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix).text.toString().trim())
        return code.toString()

    }


    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view: View? = activity?.currentFocus
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 2)
        }
    }




    /**
     * Links the six code boxes so filling one moves focus forward and emptying one moves it back.
     * The first box drops focus when emptied because it has no predecessor; the last box only
     * moves backward because it has no successor.
     */
    private fun verificationCodeFocusSetup(){
        requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // afterTextChanged runs after every edit; focus moves on only at a length of
                    // exactly 1, so a box that ends up with two characters keeps focus.
                    if (s?.length == 1) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo)?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        // The first box has no previous box to return to, so emptying it only
                        // clears its focus.
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne)?.clearFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == 1) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree)?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        // Emptying box two, for example by deleting its character, sends focus
                        // back to box one so backspacing can continue there.
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeOne)?.requestFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == 1) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour)?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        // Same backward step as the other boxes: emptying box three returns focus
                        // to box two.
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeTwo)?.requestFocus()
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == 1) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive)?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        // Emptying box four returns focus to box three; entering one character
                        // moves it on to box five.
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeThree)?.requestFocus()
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == 1) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix)?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        // Emptying box five returns focus to box four; one character advances to
                        // box six.
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFour)?.requestFocus()
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.editTextVerificationCodeSix)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The last box has nowhere to advance to, so it reacts only when it becomes
                    // empty, returning focus to box five.
                    if (s?.isEmpty() == true) {
                        requireView().findViewById<EditText>(R.id.editTextVerificationCodeFive)?.requestFocus()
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
