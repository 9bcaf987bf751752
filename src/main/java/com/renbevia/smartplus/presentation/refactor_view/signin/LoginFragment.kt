/*
 * Runs the email and password sign-in screen. It hands the typed values to LoginViewModel and
 * reacts to that model's LiveData results: a login result opens WelcomeActivity, an error fills
 * the error panel, and a resend-code result moves to verification. Sign-up, forgot-password and
 * verification screens are reached through a FragmentNavigatorDelegation, which is given either by
 * getInstance or taken from the host in onAttach. While a request is running, the login button is
 * disabled and the progress bar is shown, and the handler for whichever result arrives undoes
 * both.
 */
package com.renbevia.smartplus.presentation.refactor_view.signin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.renbevia.smartplus.R
import com.renbevia.smartplus.di.modules.AndroidInjection
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.utils.Utility

import java.util.Locale

import timber.log.Timber

class LoginFragment : Fragment(), View.OnClickListener {

    /**
     * Navigation target for the sign-up, forgot-password and verification screens; while it is
     * null those navigations do nothing.
     */
    internal var mFragmentNavigatorDelegation: FragmentNavigatorDelegation? = null

    private val mViewModel: LoginViewModel by viewModels()


    /**
     * Read from the "emailID" argument in onCreateView and used to prefill the email field.
     */
    private var emailId : String? = ""
    /**
     * Read from the "amazon_alexa" argument in onCreateView; getBoolean gives false when the
     * bundle lacks the key.
     */
    private var isAlexaPresent : Boolean? = false


    /**
     * Implemented by the host or passed to getInstance, so the fragment can switch screens without
     * knowing the container.
     */
    interface FragmentNavigatorDelegation {
        public fun loadFragment(fragmentType: FragmentType, bundle: Bundle? = null)
        enum class FragmentType {
            SIGN_IN_FRAGMENT, SIGN_UP_FRAGMENT, FORGET_PASSWORD_FRAGMENT, VERIFICATION_FRAGMENT
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The null check keeps a delegate already set through getInstance; the host is only used
        // when nothing was given and it implements the interface.
        if (mFragmentNavigatorDelegation == null && context is FragmentNavigatorDelegation) {
            mFragmentNavigatorDelegation = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initObserver, so the view model's dependencies exist before its
        // LiveData is observed.
        AndroidInjection.inject(this)
        initObserver()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Arguments are read again each time the view is created, so a recreated view gets the
        // same prefill and Alexa flag.
        emailId = arguments?.getString("emailID")
        isAlexaPresent = arguments?.getBoolean("amazon_alexa")
        return inflater.inflate(R.layout.activity_login_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        view.findViewById<ProgressBar>(R.id.progressBarLogin).visibility = View.INVISIBLE

        // When the flag is set, both build types show the Alexa label; non-US builds also hide the
        // Alexa text and button, while US builds leave them as laid out.
        if(isAlexaPresent!!){
              if(!Utility.isUSBuild()){
                  view.findViewById<RelativeLayout>(R.id.relative_label_Alexa).visibility=View.VISIBLE
                  view.findViewById<TextView>(R.id.txtToOpenAlexa).visibility=View.GONE
                  view.findViewById<Button>(R.id.buttonAlexa).visibility=View.GONE
              }
            else{
                view.findViewById<RelativeLayout>(R.id.relative_label_Alexa).visibility=View.VISIBLE
            }
        }

        // A missing "emailID" argument leaves null here, and the field keeps its layout default.
        if (emailId != null) {
            view.findViewById<EditText>(R.id.editTextEmail).setText(emailId)
        }

    }

    //observe the sign-in answers (once, so that a page shown again does not get the last answer again)
    private fun initObserver() {
        mViewModel.showMsg.observe(this) { showMag(it) }
        mViewModel.mLoginData.observe(this) { loginSuccess() }
        mViewModel.networkError.observe(this) { loginFailure(it) }
        // The pair's first value tells whether a verification code was sent; when it is false, the
        // second value is shown as the error text.
        mViewModel.mResendCode.observe(this) {
            if (it.first) doUserVerification() else loginFailure(it.second)
        }
    }

    //bind listeners
    private fun initListener() {
        // Called from onViewCreated, where the fragment's view already exists, so the non-null
        // asserts hold there.
        view!!.findViewById<Button>(R.id.buttonLogin).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textViewSignUp).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textViewForgotPassword).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.buttonAlexa).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.buttonHelp).setOnClickListener(this)
    }

    //action on various clicks in signIn process
    override fun onClick(v: View?) {
        // A null view or an id not listed below matches no branch, and the click is ignored.
        when (v?.id) {

            // Connectivity is checked here with a snackbar on failure and again in
            // authenticateUser, and both checks must pass before a request is sent.
            R.id.buttonLogin -> {
                Utility.storeLogToTextFile(
                    Utility.getTimeFromSystem(),
                    "App",
                    "Info",
                    "Login button is pressed"
                )
                //hide loginErrorMsgView
                view!!.findViewById<RelativeLayout>(R.id.rlErrorField).visibility = View.GONE
                //check internet is connected
                if (Utility.isConnectedToInternet(context as LoginActivity)) {
                    Utility.storeLogToTextFile(
                        Utility.getTimeFromSystem(),
                        "App",
                        "Info",
                        "Internet is connected"
                    )
                    //authenticate the user
                    authenticateUser()
                } else {
                    //no internet
                    Utility.snackBar(getString(R.string.NO_INTERNET), view!!.findViewById<RelativeLayout>(R.id.container))
                }

            }
            //sign-up fragment
            R.id.textViewSignUp -> {
                activity?.let {
                    // Navigation needs both a host that implements the delegate interface and a
                    // delegate that is set; if either is missing, the click does nothing.
                    if (it is FragmentNavigatorDelegation && mFragmentNavigatorDelegation != null) {
                        mFragmentNavigatorDelegation?.loadFragment(
                            FragmentNavigatorDelegation.FragmentType.SIGN_UP_FRAGMENT
                        )
                    }
                }
            }
            //forget fragment
            R.id.textViewForgotPassword -> {
                activity?.let {
                    if (it is FragmentNavigatorDelegation && mFragmentNavigatorDelegation != null) {
                        mFragmentNavigatorDelegation?.loadFragment(
                            FragmentNavigatorDelegation.FragmentType.FORGET_PASSWORD_FRAGMENT
                        )
                    }
                }
            }
            R.id.buttonAlexa ->{
                openAlexaApplication()
            }

            R.id.buttonHelp ->{
                loadUrl()
            }
        }
    }

    /**
     * US builds always open the US page. Other builds choose by the default locale's language:
     * "de" gets the German page and every other language the English one, so a French locale on a
     * non-US build opens the English page.
     */
    private fun loadUrl(){
        var urlTobeOpened = ""
        if(!Utility.isUSBuild()){
            val language = Locale.getDefault().getLanguage() // e.g. "en"
            when(language){
                "de" -> {
                    urlTobeOpened = "https://help-de.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
                }
                else -> {
                    urlTobeOpened = "https://help.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                }
            }
        }else{
            urlTobeOpened = "https://help-us.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"
        }

        // ACTION_VIEW passes the link to whatever app on the device handles web URLs.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlTobeOpened))
        startActivity(intent)
    }

    companion object {
        /**
         * The delegate is set as a field, not as an argument, so an instance rebuilt by the system
         * gets it back only through onAttach.
         */
        fun getInstance(delegate: FragmentNavigatorDelegation): LoginFragment {
            val mLoginFragment = LoginFragment()
            mLoginFragment.mFragmentNavigatorDelegation = delegate
            return mLoginFragment
        }
    }


    //shows the field error message
    private fun showMag(message: String) {
        Utility.snackBar(message, view!!.findViewById<RelativeLayout>(R.id.container))
    }

    //will be called when login successfully done
    private fun loginSuccess() {
        // Re-enables the button and hides progress, then starts WelcomeActivity with
        // isFirstTimeLogin set to true and finishes the host, so Back does not return to sign-in.
        Timber.d("Access Token received")
        //unlock
        view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        val welcomeIntent = Intent(activity, WelcomeActivity::class.java).apply {
            putExtra("isFirstTimeLogin", true)
        }
        activity?.startActivity(welcomeIntent)
        activity?.finish()
    }

    //will be called whe on failure
    private fun loginFailure(msg: String) {
        // Undoes the lock set in authenticateUser and shows the message in the error panel, which
        // the next login press hides again.
        if (view!!.findViewById<Button>(R.id.buttonLogin) != null) {
            //unlock
            view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        }
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        //show login error msg
        view!!.findViewById<RelativeLayout>(R.id.rlErrorField).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.textViewError).text = msg
    }


    /**
     * Hands the trimmed email and the untrimmed password to the host LoginActivity before loading
     * the verification screen; this cast needs that host type.
     */
    private fun doUserVerification() {
        //unlock
        view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        Utility.snackBar(
            getString(R.string.msg_verification_code_sent),
            view!!.findViewById<RelativeLayout>(R.id.container)
        )
        (activity as LoginActivity).setEmail(view!!.findViewById<EditText>(R.id.editTextEmail).text.toString().trim())
        (activity as LoginActivity).setPassword(view!!.findViewById<EditText>(R.id.editTextPassword).text.toString())
        if (mFragmentNavigatorDelegation != null) {
            mFragmentNavigatorDelegation?.loadFragment(
                FragmentNavigatorDelegation.FragmentType.VERIFICATION_FRAGMENT
            )
        }
    }

    private fun authenticateUser() {

        // The email is trimmed but the password is kept as typed, so spaces inside or around a
        // password count. If validation fails, no request is sent and the button stays enabled.
        if (mViewModel.validateFields(
                view!!.findViewById<EditText>(R.id.editTextEmail).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.editTextPassword).text.toString()
            )
        ) {
            // This check shows its own message on the container when offline.
            if(Utility.isConnectedToInternetElseShow(requireContext(), view!!.findViewById<RelativeLayout>(R.id.container))) {
                //lock
                view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = false
                view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                        View.VISIBLE

                //login view model
                mViewModel.login(
                        view!!.findViewById<EditText>(R.id.editTextEmail).text.toString().trim(),
                        view!!.findViewById<EditText>(R.id.editTextPassword).text.toString()
                )
            }
        }
        // Runs whether or not validation passed, so the keyboard closes on every login attempt.
        hideKeyboard()
    }


    private fun hideKeyboard() {
        // The window token is taken from the focused view; with no focused view, the keyboard is
        // left alone.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity?.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun openAlexaApplication(){
        // Launches the Alexa app through its launch intent when the package is found; otherwise a
        // long toast reports that it is absent.
        if(isAppInstalled(context,"com.amazon.dee.app")){
            val intent = context?.packageManager?.getLaunchIntentForPackage("com.amazon.dee.app")
            startActivity(intent)
        }else{
            Toast.makeText(context,"There is no ALEXA Application in mobile",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false here.
     */
    private fun isAppInstalled(activity: Context?, packageName: String): Boolean {
        val packageManager = activity?.packageManager
        // check if the package is installed
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(packageName, 1)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

        }
        return true
    }

}
