/*
 * Runs the create-account screen: the user enters an email, password and repeated password, must
 * tick a consent checkbox, and then asks the view model to create the user. The fragment observes
 * three LiveData streams from CreateAccountViewModel: input errors that pick which label shows a
 * message, a success user that hands the credentials to the hosting LoginActivity and moves to
 * verification, and an error string shown in a snackbar. Taps go through onClick, and the checkbox
 * attaches or detaches the sign-up click listener. The consent text gets two clickable spans that
 * open AboutActivity with a page chosen by build flavor and device language.
 */
package com.renbevia.smartplus.presentation.refactor_view.createaccount

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.renbevia.smartplus.BuildConfig
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ThinCloudTokenManager
import com.renbevia.smartplus.di.modules.AndroidInjection
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.ext.trimString
import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountViewModel.ErrorMsgType
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment.FragmentNavigatorDelegation
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import java.util.Locale

/**
 * Acts as its own click and checkbox listener, so onClick and onCheckedChanged branch on the view
 * that fired.
 */
class CreateAccountFragment : Fragment(R.layout.activity_create_new_account_new),
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set by getInstance, or in onCreate from the host activity; a fragment the system recreates
     * never passes through getInstance, so the host activity is the only source then.
     */
    private lateinit var mFragmentNavigatorDelegation: FragmentNavigatorDelegation
    val mViewModel: CreateAccountViewModel by viewModels()
    /**
     * Each of these getters runs findViewById on every access and uses requireView, so they throw
     * if read while the fragment has no view.
     */
    private val container: RelativeLayout get() = requireView().findViewById(R.id.container)
    private val editTextEmail: EditText get() = requireView().findViewById(R.id.editTextEmail)
    private val textEmailAddress: TextView get() = requireView().findViewById(R.id.textEmailAddress)
    private val editTextPassword: EditText get() = requireView().findViewById(R.id.editTextPassword)
    private val textPassword: TextView get() = requireView().findViewById(R.id.textPassword)
    private val editTextReEnterPassword: EditText get() = requireView().findViewById(R.id.editTextReEnterPassword)
    private val textReEnterPassword: TextView get() = requireView().findViewById(R.id.textReEnterPassword)
    private val checkboxValidation: CheckBox get() = requireView().findViewById(R.id.checkboxValidation)
    private val textTermsAndPrivacy: TextView get() = requireView().findViewById(R.id.textTermsAndPrivacy)
    private val buttonSignUp: Button get() = requireView().findViewById(R.id.buttonSignUp)
    private val progressBarLogin: ProgressBar get() = requireView().findViewById(R.id.progressBarLogin)
    private val textViewLogin: TextView get() = requireView().findViewById(R.id.textViewLogin)

    companion object {
        // Stores the delegate straight into the field instead of a Bundle, so it lives only on
        // this instance.
        fun getInstance(delegate: FragmentNavigatorDelegation): CreateAccountFragment {
            val fragment = CreateAccountFragment()
            fragment.mFragmentNavigatorDelegation = delegate
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidInjection.inject(this)
        // Falls back to the host activity only when it implements FragmentNavigatorDelegation;
        // otherwise the field stays uninitialized.
        if (!::mFragmentNavigatorDelegation.isInitialized) {
            (activity as? FragmentNavigatorDelegation)?.let { mFragmentNavigatorDelegation = it }
        }
        // Observers are tied to the fragment lifecycle, and LiveData delivers only while it is at
        // least started, which comes after onViewCreated, so the view getters in the callbacks
        // find a view.
        initObserver()
    }

    /**
     * Focuses the email field and asks the input method to show the keyboard for it when the view
     * is created.
     */
    private fun initKeyboard() {
        editTextEmail.requestFocus()
        val mgr = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.inputmethod.InputMethodManager")
        (mgr as InputMethodManager).showSoftInput(editTextEmail, 1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textViewLogin.setOnClickListener(this)
        // Sign-up starts with no listener; it gets one only when the consent checkbox is ticked in
        // onCheckedChanged.
        buttonSignUp.setOnClickListener(null)
        checkboxValidation.setOnCheckedChangeListener(this)
        progressBarLogin.hide()
        initKeyboard()
        initListener()
    }


    /**
     * Maps each validation error to a label: email errors use the email label, empty or mismatched
     * passwords use the re-enter label, and an invalid password only recolors the password label.
     */
    private fun initObserver() {
        mViewModel.mInputError.observe(this, object : Observer<ErrorMsgType> {
            override fun onChanged(t: ErrorMsgType?) {

                if (t != null) {
                    when (t) {
                        // Both email cases show the email label, hide the re-enter label and set
                        // the password label to the second color, so an earlier password message
                        // disappears.
                        ErrorMsgType.EMPTY_EMAIL -> {
                            textEmailAddress.show()
                            textReEnterPassword.gone()
                            textEmailAddress.text = getString(R.string.error_email_empty)
                            textEmailAddress.setTextColor(Color.parseColor("#ff0000"))
                            textPassword.setTextColor(Color.parseColor("#61000000"))
                        }
                        ErrorMsgType.INVALID_USERNAME -> {
                            textEmailAddress.show()
                            textReEnterPassword.gone()
                            textEmailAddress.text = getString(R.string.error_incorrect_username)
                            textEmailAddress.setTextColor(Color.parseColor("#ff0000"))
                            textPassword.setTextColor(Color.parseColor("#61000000"))
                        }
                        ErrorMsgType.EMPTY_PASSWORD -> {
                            textEmailAddress.gone()
                            textReEnterPassword.show()
                            textReEnterPassword.text = getString(R.string.error_password_empty)
                            textReEnterPassword.setTextColor(Color.parseColor("#ff0000"))
                            textPassword.setTextColor(Color.parseColor("#61000000"))
                        }
                        ErrorMsgType.PASSWORDS_NOT_EQUAL -> {
                            textEmailAddress.gone()
                            textReEnterPassword.show()
                            textReEnterPassword.text = getString(R.string.error_password_not_same)
                            textReEnterPassword.setTextColor(Color.parseColor("#ff0000"))
                            textPassword.setTextColor(Color.parseColor("#61000000"))
                        }
                        // Hides both message labels and only changes the color of the password
                        // label, so no text explains this error.
                        ErrorMsgType.INVALID_PASSWORD -> {
                            textEmailAddress.gone()
                            textReEnterPassword.gone()
                            textPassword.setTextColor(Color.parseColor("#ff0000"))
                        }
                    }
                }
            }
        })
        // On success the button is re-enabled, the email is stored in the shared token manager,
        // and the host LoginActivity gets the trimmed email and the password as typed before
        // navigation to the verification screen.
        mViewModel.mUserSuccess.observe(this, object : Observer<User> {
            override fun onChanged(t: User) {
                buttonSignUp.isEnabled = true
                progressBarLogin.visibility = View.INVISIBLE
                ThinCloudTokenManager.getInstance().setMEmailId(editTextEmail.text.toString())
                // Throws if the fragment is no longer attached; otherwise the activity must be a
                // LoginActivity for the casts below.
                val mActivity = activity ?: throw NullPointerException("null cannot be cast to non-null type com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity")
                (mActivity as LoginActivity).setEmail(editTextEmail.text.toString().trim())
                (mActivity as LoginActivity).setPassword(editTextPassword.text.toString())
                // Navigation is skipped without a delegate, leaving the user on this screen after
                // the account is created.
                if (this@CreateAccountFragment::mFragmentNavigatorDelegation.isInitialized) {
                    mFragmentNavigatorDelegation.loadFragment(FragmentNavigatorDelegation.FragmentType.VERIFICATION_FRAGMENT)
                }
            }
        })
        // Restores the button and progress bar so the user can retry, then shows the view model's
        // message.
        mViewModel.mUserError.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                buttonSignUp.isEnabled = true
                progressBarLogin.visibility = View.INVISIBLE
                Utility.snackBar(t, container)
            }
        })

    }

    /**
     * Turns the terms and privacy phrases inside the consent text into tappable links; each opens
     * AboutActivity with an int "key" (1 for terms, 0 for privacy) and a "key_url" page.
     */
    private fun initListener() {
        textTermsAndPrivacy.makeLinksForTermsAndPrivacyPolicy(
            Pair(
                getString(R.string.label_consent_full_text_substring_terms_of_use),
                View.OnClickListener {
                    val intent = Intent(activity, AboutActivity::class.java)
                    intent.putExtra("key", 1)
                    // Any flavor whose name contains the substring "us" loads a bundled asset page
                    // instead of a web page.
                    if (BuildConfig.FLAVOR.contains("us")) {
                        intent.putExtra("key_url", "file:///android_asset/termsofuse.html")
                    }
                    else {
                        // getLanguage returns the lowercase language code of the default locale;
                        // any language without its own branch, such as "pt", gets the same page as
                        // "en".
                        when (Locale.getDefault().getLanguage()) {
                            "en" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/terms-of-use-of-app"
                                )
                            }
                            "fr" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://fr.lightvendor.example/particuliers/smart/conditions-dutilisation-de-lapplication"
                                )
                            }
                            "it" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://it.lightvendor.example/consumatore-privato/smart/termini-duso-dellapp"
                                )
                            }
                            "ja" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/terms-of-use-of-app-jp"
                                )
                            }
                            "ko" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/terms-of-use-of-app-kr"
                                )
                            }
                            "de" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://de.lightvendor.example/consumer/smart/terms-of-use-of-app"
                                )
                            }
                            "es" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://es.lightvendor.example/consumidor/smart/terminos-de-uso-de-la-aplicacion"
                                )
                            }
                            else -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/terms-of-use-of-app"
                                )
                            }
                        }
                    }
                    // Launched even when activity is null, since Intent accepts a null context
                    // here and startActivity goes through the fragment host.
                    startActivity(intent)
                }),
            Pair(
                getString(R.string.label_consent_full_text_substring_privacy_notice),
                View.OnClickListener {
                    val intent = Intent(activity, AboutActivity::class.java)
                    intent.putExtra("key", 0)
                    if (BuildConfig.FLAVOR.contains("us")) {
                        intent.putExtra("key_url", "file:///android_asset/privacypolicy.html")
                    }
                    else {
                        // Same language mapping as the terms link, with the privacy pages;
                        // unlisted languages fall back to the English page.
                        when (Locale.getDefault().getLanguage()) {
                            "en" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/privacy-policy-for-app"
                                )
                            }
                            "de" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://de.lightvendor.example/consumer/smart/app-datenschutzerklaerung"
                                )
                            }
                            "fr" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://fr.lightvendor.example/particuliers/smart/politique-de-confidentialite-de-lapplication"
                                )
                            }
                            "it" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://it.lightvendor.example/consumatore-privato/smart/politica-di-privacy-per-lapp"
                                )
                            }
                            "ja" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/privacy-policy-for-app-jp"
                                )
                            }
                            "ko" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/privacy-policy-for-app-kr"
                                )
                            }
                            "es" -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://es.lightvendor.example/consumidor/smart/pol%C3%ADtica-de-privacidad-de-la-aplicacion"
                                )
                            }
                            else -> {
                                intent.putExtra(
                                        "key_url",
                                        "https://www.lightvendor.example/consumer/smart/privacy-policy-for-app"
                                )
                            }
                        }
                    }
                    startActivity(intent)
                })
        )
    }

    /**
     * Handles both the login link and the sign-up button, which share this listener.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.textViewLogin -> {
                // Switches back to sign-in through the delegate set in getInstance or onCreate.
                mFragmentNavigatorDelegation.loadFragment(FragmentNavigatorDelegation.FragmentType.SIGN_IN_FRAGMENT)
            }
            R.id.buttonSignUp -> {
                // Hides the keyboard first so the progress bar or a snackbar is not covered.
                hideKeyboard()
                // Without a connection, only the no-internet snackbar is shown and no validation
                // runs.
                if (Utility.isConnectedToInternet(context as LoginActivity)) {
                    val mEmailId = editTextEmail.trimString()
                    val mPassword = editTextPassword.trimString()
                    val mRePassword = editTextReEnterPassword.trimString()
                    // Validation sees trimmed values for all three fields, while the request below
                    // sends the trimmed email and the untrimmed password, so a password such as "
                    // abc1 " is checked as "abc1" but sent with its spaces.
                    if (mViewModel.validateFields(mEmailId, mPassword, mRePassword)) {
                        // Disabling the button blocks double submission until one of the success
                        // or error observers enables it again.
                        buttonSignUp.isEnabled = false
                        progressBarLogin.show()
                        val mUsername: String = editTextEmail.text.toString().trim()
                        val mPassword: String = editTextPassword.text.toString()
                        mViewModel.createUser(mUsername, mPassword)
                    }
                }
                else {
                    val mError = getString(R.string.NO_INTERNET)
                    Utility.snackBar(mError, container)
                }
            }
        }
    }

    /**
     * The checkbox gates sign-up by attaching or detaching this click listener and swapping the
     * background; the button itself stays enabled, so when unchecked taps do nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            buttonSignUp.setBackgroundResource(R.drawable.button_selector_effect)
            buttonSignUp.setOnClickListener(this)
        }
        else {
            buttonSignUp.setBackgroundResource(R.drawable.button_selector_effect_light)
            buttonSignUp.setOnClickListener(null)
        }
    }

    /**
     * Copies the current text into a SpannableString and, for each phrase and listener pair, marks
     * the first occurrence of the phrase as a ClickableSpan that forwards the tap to that
     * listener.
     */
    private fun TextView.makeLinksForTermsAndPrivacyPolicy(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }
            var startIndexOfLink = this.text.toString().indexOf(link.first)
            // If the phrase is not found, the span starts at 0 and covers the phrase's length from
            // the beginning of the text.
            if (startIndexOfLink == -1)
                startIndexOfLink = 0
            // Logs the full text, the phrase, its start index and its length for each link.
            LogUtil.e("${text}\n${link.first}\n${startIndexOfLink}\n${link.first.length}")
            spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan objects;
        // without it the spans would not react.
        this.movementMethod = LinkMovementMethod.getInstance()
        // Setting SPANNABLE keeps the spans attached when the text is replaced.
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Closes the keyboard for whichever view currently has focus; throws if the fragment is
     * detached from its activity.
     */
    private fun hideKeyboard() {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.inputmethod.InputMethodManager")
        val view = activity?.currentFocus
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            (imm as InputMethodManager).hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
