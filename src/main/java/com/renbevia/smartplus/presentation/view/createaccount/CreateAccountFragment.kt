/*
 * Runs the sign-up screen inside LoginActivity: it reads email and both password fields, asks the
 * injected presenter to validate them and create the user, and shows the presenter's callbacks as
 * inline errors, snackbars or navigation. The presenter is bound in onCreate and unbound in
 * onDestroy, so every callback arrives between those two calls. The sign-up button has no click
 * listener until the consent checkbox is checked. The consent text gets two clickable spans that
 * open AboutActivity with a terms or privacy page picked by build and device language. After a
 * successful sign-up the navigator delegate switches to the verification fragment.
 */
package com.renbevia.smartplus.presentation.view.createaccount

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment.FragmentNavigatorDelegation
import com.renbevia.smartplus.presentation.view.welcome.WelcomeActivity
import com.renbevia.smartplus.utils.Utility

import dagger.android.support.AndroidSupportInjection

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts as the presenter's view and as the single click and checked-change listener for its own
 * widgets, telling widgets apart by id.
 */
class CreateAccountFragment : Fragment(), CreateAccountContract.View, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Injected in onCreate, so it must not be touched before onCreate runs.
     */
    @Inject
    lateinit var createAccountPresenter: CreateAccountPresenter

    /**
     * Set only by getInstance; a fragment built any other way leaves it uninitialized, and only
     * the login-link branch checks for that.
     */
    internal lateinit var mFragmentNavigatorDelegation: FragmentNavigatorDelegation

    companion object {
        /**
         * Creates the fragment and stores the delegate it will use to switch between sign-in and
         * verification screens.
         */
        fun getInstance(delegate: FragmentNavigatorDelegation): CreateAccountFragment {
            val `fragment` = CreateAccountFragment()
            `fragment`.mFragmentNavigatorDelegation = delegate
            return `fragment`
        }
    }

    /**
     * Injection has to come first, because setView reaches the lateinit presenter that injection
     * fills in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidSupportInjection.inject(this)
        createAccountPresenter.setView(this)
    }

    /**
     * Needs the inflated view and an attached activity: if activity is null, the cast to
     * InputMethodManager throws.
     */
    private fun initKeyboard() {
        requireView().findViewById<EditText>(R.id.editTextEmail).requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(requireView().findViewById<EditText>(R.id.editTextEmail), InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Passes false so the inflater does not attach the layout; the fragment manager attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.activity_create_new_account_new,
            container,
            false
        )
    }

    /**
     * Sign-up starts inert (null listener) and only onCheckedChanged wires it, so the form cannot
     * be submitted before consent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textViewLogin).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonSignUp).setOnClickListener(null)
        requireView().findViewById<CheckBox>(R.id.checkboxValidation).setOnCheckedChangeListener(this)
        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).setVisibility(View.INVISIBLE)
        initKeyboard()
        initListener()
    }

    /**
     * Turns two substrings of the consent text into links; each substring must appear in the
     * TextView's text or span placement fails.
     */
    private fun initListener() {
        requireView().findViewById<TextView>(R.id.textTermsAndPrivacy).makeLinksForTermsAndPrivacyPolicy(
            Pair(getString(R.string.label_consent_full_text_substring_terms_of_use),
                object : android.view.View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(activity, AboutActivity::class.java)
                        // Passes 1 for the terms link; the privacy link below passes 0 under the
                        // same key.
                        intent.putExtra("key", 1)
                        // US builds open a page bundled in the app assets, while other builds
                        // choose a web page by language.
                        if (Utility.isUSBuild()) {
                            intent.putExtra("key_url", "file:///android_asset/termsofuse.html")
                        } else {
                            val locale = Locale.getDefault()
                            // Matches only the two-letter language code, so for example fr-CA and
                            // fr-FR both take the "fr" URL; any language not listed falls back to
                            // the same page as "en".
                            when (locale.getLanguage()) {
                                "ko" -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/terms-of-use-of-app-kr/index.jsp")
                                "ja" -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/terms-of-use-of-app-jp/index.jsp")
                                "it" -> intent.putExtra("key_url", "https://app.vendor-it.example/termini-duso-dellapp-vendor-smart/index.jsp")
                                "fr" -> intent.putExtra("key_url", "https://app.vendor-fr.example/conditions-dutilisation-de-lapplication-vendor-smart/index.jsp")
                                "es" -> intent.putExtra("key_url", "https://app.vendor-es.example/condiciones-de-uso-de-la-aplicacion-vendor-smart/index.jsp")
                                "en" -> intent.putExtra("key_url", "https://app.vendor.example/terms-of-use-of-app/index.jsp")
                                "de" -> intent.putExtra("key_url", "https://app.vendor-de.example/app-nutzungsbedingungen/index.jsp")
                                else -> intent.putExtra("key_url", "https://app.vendor.example/terms-of-use-of-app/index.jsp")
                            }
                        }
                        startActivity(intent)
                    }
                }),
            Pair(getString(R.string.label_consent_full_text_substring_privacy_notice),
                object : android.view.View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(activity, AboutActivity::class.java)
                        // Same flow as the terms link, but with 0 and privacy-page URLs; an
                        // unlisted language again falls back to the "en" page.
                        intent.putExtra("key", 0)
                        if (Utility.isUSBuild()) {
                            intent.putExtra("key_url", "file:///android_asset/privacypolicy.html")
                        } else {
                            val locale = Locale.getDefault()
                            when (locale.getLanguage()) {
                                "ko" -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/privacy-policy-for-app-kr/index.jsp")
                                "ja" -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/privacy-policy-for-app-jp/index.jsp")
                                "it" -> intent.putExtra("key_url", "https://app.vendor-it.example/politica-di-privacy-per-lapp-vendor-smart/index.jsp")
                                "fr" -> intent.putExtra("key_url", "https://app.vendor-fr.example/politique-de-confidentialite-de-lapplication-vendor-smart/index.jsp")
                                "es" -> intent.putExtra("key_url", "https://app.vendor-es.example/politica-de-privacidad-de-la-aplicacion-vendor-smart/index.jsp")
                                "en" -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/privacy-policy-for-app/index.jsp")
                                "de" -> intent.putExtra("key_url", "https://www.vendor-de.example/consumer/smart/app-datenschutzerklaerung/index.jsp")
                                else -> intent.putExtra("key_url", "https://www.vendor.example/consumer/smart/privacy-policy-for-app/index.jsp")
                            }
                        }
                        startActivity(intent)
                    }
                })
        )
    }

    /**
     * Handles only two ids; the sign-up case is reachable only while the consent checkbox is
     * checked, since only then is this the button's listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonSignUp -> {
                hideKeyboard()
                // Casts the context to LoginActivity, so this fragment must be hosted by that
                // activity or the cast throws.
                if (Utility.isConnectedToInternet(context as LoginActivity)) {
                    val emailAddress = requireView().findViewById<EditText>(R.id.editTextEmail).text.toString().trim()
                    val password = requireView().findViewById<EditText>(R.id.editTextPassword).text.toString()
                    val reEnterPassword =
                        requireView().findViewById<EditText>(R.id.editTextReEnterPassword).text.toString().trim()
                    // To validate entered credential
                    if (createAccountPresenter.validateFields(emailAddress, password, reEnterPassword)) {
                        // The button is disabled and the spinner shown until the presenter calls
                        // createAccountSuccess or one of the failure callbacks, each of which
                        // re-enables the button.
                        requireView().findViewById<Button>(R.id.buttonSignUp).setEnabled(false)
                        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).setVisibility(View.VISIBLE)
                        // To create user
                        val email = requireView().findViewById<EditText>(R.id.editTextEmail).text.toString().trim()
                        val password = requireView().findViewById<EditText>(R.id.editTextPassword).text.toString()
                        // The email is trimmed but the password is passed as typed, so leading or
                        // trailing spaces stay part of it.
                        createAccountPresenter.createUser(email, password)
                    }
                } else {
                    Utility.snackBar(
                        getString(R.string.NO_INTERNET),
                        requireView().findViewById<RelativeLayout>(R.id.container)
                    )
                }
            }
            // The isInitialized check lets a fragment made without getInstance ignore the tap
            // instead of throwing.
            R.id.textViewLogin -> {
                //To go back to login screen if mFragmentNavigatorDelegation is initialized
                if (this::mFragmentNavigatorDelegation.isInitialized) {
                    mFragmentNavigatorDelegation.loadFragment(FragmentNavigatorDelegation.FragmentType.SIGN_IN_FRAGMENT)
                }
            }
        }
    }
    //For Terms and privacy check
    @SuppressLint("ResourceAsColor", "ResourceType")
    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
        // Toggles both the look and the listener, so an unchecked box leaves a button that looks
        // light and does nothing on tap.
        if (isChecked) {
            requireView().findViewById<Button>(R.id.buttonSignUp).setBackgroundResource(R.drawable.button_selector_effect)
            requireView().findViewById<Button>(R.id.buttonSignUp).setOnClickListener(this)
        } else {
            requireView().findViewById<Button>(R.id.buttonSignUp).setBackgroundResource(R.drawable.button_selector_effect_light)
            requireView().findViewById<Button>(R.id.buttonSignUp).setOnClickListener(null)
        }
    }

    /**
     * Pairs with setView in onCreate so the presenter stops calling into this fragment once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        createAccountPresenter.unbindView()
    }

    /**
     * Each branch shows at most one of the two error labels and hides the other, so only the
     * latest error stays on screen; "#ff0000" is red.
     */
    override fun showMsg(enumMsg: CreateAccountContract.Companion.ErrorMsgType) {
        //For validating user entered credential and show error accordingly
        when (enumMsg) {
            CreateAccountContract.Companion.ErrorMsgType.EMPTY_EMAIL -> {
                requireView().findViewById<TextView>(R.id.textEmailAddress).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textEmailAddress)
                    .setText(getString(R.string.error_email_empty))
                requireView().findViewById<TextView>(R.id.textEmailAddress)
                    .setTextColor(Color.parseColor("#ff0000"))
                requireView().findViewById<TextView>(R.id.textPassword).setTextColor(Color.parseColor("#61000000"))
            }
            // Shows the same message string as the empty-email case.
            CreateAccountContract.Companion.ErrorMsgType.INVALID_USERNAME -> {
                requireView().findViewById<TextView>(R.id.textEmailAddress).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textEmailAddress)
                    .setText(getString(R.string.error_email_empty))
                requireView().findViewById<TextView>(R.id.textEmailAddress)
                    .setTextColor(Color.parseColor("#ff0000"))
                requireView().findViewById<TextView>(R.id.textPassword).setTextColor(Color.parseColor("#61000000"))
            }
            CreateAccountContract.Companion.ErrorMsgType.EMPTY_PASSWORD -> {
                requireView().findViewById<TextView>(R.id.textEmailAddress).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword)
                    .setText(getString(R.string.error_password_empty))
                requireView().findViewById<TextView>(R.id.textReEnterPassword)
                    .setTextColor(Color.parseColor("#ff0000"))
                requireView().findViewById<TextView>(R.id.textPassword).setTextColor(Color.parseColor("#61000000"))
            }
            CreateAccountContract.Companion.ErrorMsgType.PASSWORDS_NOT_EQUAL -> {
                requireView().findViewById<TextView>(R.id.textEmailAddress).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword)
                    .setText(getString(R.string.error_password_not_same))
                requireView().findViewById<TextView>(R.id.textReEnterPassword)
                    .setTextColor(Color.parseColor("#ff0000"))
                requireView().findViewById<TextView>(R.id.textPassword).setTextColor(Color.parseColor("#61000000"))
            }
            // Hides both error labels and only recolors the password label red, with no message
            // text.
            CreateAccountContract.Companion.ErrorMsgType.INVALID_PASSWORD -> {
                requireView().findViewById<TextView>(R.id.textEmailAddress).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textReEnterPassword).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textPassword).setTextColor(Color.parseColor("#ff0000"))
            }
        }
    }

    /**
     * Stores the email and the still-typed password on LoginActivity before navigating, so the
     * next screen can read them there.
     */
    override fun createAccountSuccess(id: String, email: String) {
        requireView().findViewById<Button>(R.id.buttonSignUp).setEnabled(true)
        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).setVisibility(View.INVISIBLE)
        (activity as LoginActivity).setEmail(email)
        (activity as LoginActivity).setPassword(requireView().findViewById<EditText>(R.id.editTextPassword).text.toString());
        // Reads the lateinit delegate without the isInitialized check, so it assumes the fragment
        // came from getInstance.
        mFragmentNavigatorDelegation.loadFragment(FragmentNavigatorDelegation.FragmentType.VERIFICATION_FRAGMENT)
    }

    /**
     * msg is a string resource id, resolved with getString here.
     */
    override fun createAccountFailure(msg: Int) {
        requireView().findViewById<Button>(R.id.buttonSignUp).setEnabled(true)
        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).setVisibility(View.INVISIBLE)
        Utility.snackBar(getString(msg), requireView().findViewById<RelativeLayout>(R.id.container))
    }

    /**
     * Tries to show only the text inside square brackets: for "x[abcd]" the start is 2 and the end
     * is 5, giving "abc".
     */
    override fun createAccountFailureForUnknown(msg: String) {
        requireView().findViewById<Button>(R.id.buttonSignUp).setEnabled(true)
        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).setVisibility(View.INVISIBLE)
        // If msg has no "]", the end index goes negative and substring throws; the catch then
        // shows the whole message.
        try {
            Utility.snackBar(
                msg.substring(msg.indexOf("[") + 1, msg.indexOf("]") - 1),
                requireView().findViewById<RelativeLayout>(R.id.container)
            )
        } catch (e: Exception) {
            Utility.snackBar(msg, requireView().findViewById<RelativeLayout>(R.id.container))
        }
    }

    /**
     * Finishing the host activity after starting WelcomeActivity keeps the back button from
     * returning to sign-up.
     */
    override fun registerClientSuccess() {
        val intent = Intent(activity, WelcomeActivity::class.java)
        startActivity(intent)
        // activity may be null if the fragment was detached, in which case only the new activity
        // is started.
        activity?.finish()
    }

    /**
     * Only logs; it changes nothing on screen, and msg is not used.
     */
    override fun registerClientFailure(msg: String) {
        Timber.e("Client Registration Failed")
    }

    /**
     * Does nothing when no view in the activity has focus, because the window token comes from the
     * focused view.
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = activity?.getCurrentFocus()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Rebuilds the TextView's text as a SpannableString with one clickable span per pair, placed
     * on the first match of each pair's text.
     */
    private fun TextView.makeLinksForTermsAndPrivacyPolicy(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        for (link in links) {
            // The span is built from the whole pair, substring and listener together.
            val clickableSpan = CreateAccountFragmentMakeLinksForTermsAndPrivacyPolicyClickableSpanClosure(link)

            // indexOf gives -1 when the substring is missing, and setSpan then throws
            // IndexOutOfBoundsException for the negative start.
            val startIndexOfLink = this.text.toString().indexOf(link.first)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, taps on the clickable spans are not delivered, so the links
        // would not respond.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

}
