package com.renbevia.smartplus.presentation.view.signin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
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

import com.renbevia.smartplus.R
import com.renbevia.smartplus.domain.router.LoginRouter
import com.renbevia.smartplus.presentation.view.welcome.WelcomeActivity
import com.renbevia.smartplus.utils.Utility

import dagger.android.support.AndroidSupportInjection

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

class LoginFragment : Fragment(), LoginContract.View, View.OnClickListener {

    private var mFragmentNavigatorDelegation: FragmentNavigatorDelegation? = null

    @Inject
    lateinit var loginRouter: LoginRouter

    @Inject
    lateinit var mLoginPresenter: LoginPresenter


    private var emailId : String? = ""
    private var isAlexaPresent : Boolean? = false


    interface FragmentNavigatorDelegation {
        public fun loadFragment(fragmentType: FragmentType)
        enum class FragmentType {
            SIGN_IN_FRAGMENT, SIGN_UP_FRAGMENT, FORGET_PASSWORD_FRAGMENT, VERIFICATION_FRAGMENT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidSupportInjection.inject(this)
        mLoginPresenter.setView(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        emailId = arguments?.getString("emailID")
        isAlexaPresent = arguments?.getBoolean("amazon_alexa")
        return inflater.inflate(R.layout.activity_login_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        view.findViewById<ProgressBar>(R.id.progressBarLogin).visibility = View.INVISIBLE

        if(isAlexaPresent!!){
              if(Utility.isEUBuild()){
                  view.findViewById<RelativeLayout>(R.id.relative_label_Alexa).visibility=View.VISIBLE
                  view.findViewById<TextView>(R.id.txtToOpenAlexa).visibility=View.GONE
                  view.findViewById<Button>(R.id.buttonAlexa).visibility=View.GONE
              }
            else{
                view.findViewById<RelativeLayout>(R.id.relative_label_Alexa).visibility=View.VISIBLE
            }
        }

        if (emailId != null) {
            view.findViewById<EditText>(R.id.editTextEmail).setText(emailId)
        }

    }

    //bind listeners
    private fun initListener() {
        view!!.findViewById<Button>(R.id.buttonLogin).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textViewSignUp).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textViewForgotPassword).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.buttonAlexa).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.buttonHelp).setOnClickListener(this)
    }

    //action on various clicks in signIn process
    override fun onClick(v: View?) {
        when (v?.id) {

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

    private fun loadUrl(){
        var urlTobeOpened = ""
        if(Utility.isEUBuild()){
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

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlTobeOpened))
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPresenter.unbindView()
    }

    companion object {
        fun getInstance(delegate: FragmentNavigatorDelegation): LoginFragment {
            val mLoginFragment = LoginFragment()
            mLoginFragment.mFragmentNavigatorDelegation = delegate
            return mLoginFragment
        }
    }


    //shows the error message for the given type
    override fun showMag(type: LoginContract.Companion.ErrorMsgType) {
        when (type) {
            LoginContract.Companion.ErrorMsgType.EMPTY_EMAIL -> Utility.snackBar(
                getString(
                    R.string.error_email_empty
                ), view!!.findViewById<RelativeLayout>(R.id.container)
            )
            LoginContract.Companion.ErrorMsgType.EMPTY_PASSWORD -> Utility.snackBar(
                getString(R.string.error_password_empty),
                view!!.findViewById<RelativeLayout>(R.id.container)
            )
            LoginContract.Companion.ErrorMsgType.INVALID_USERNAME -> Utility.snackBar(
                    getString(R.string.error_incorrect_username),
                    view!!.findViewById<RelativeLayout>(R.id.container)
            )
        }
    }

    //will be called when login successfully done
    override fun loginSuccess(
            currentUserEmail: String?,
            currentUserAccessToken: String?
    ) {
        Timber.d("Access Token received")
        //unlock
        view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        loginRouter.navigateToWelcome(activity)
    }

    //will be called whe on failure
    override fun loginFailure(@StringRes msg: Int) {
        if (view!!.findViewById<Button>(R.id.buttonLogin) != null) {
            //unlock
            view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        }
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        //show login error msg
        view!!.findViewById<RelativeLayout>(R.id.rlErrorField).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.textViewError).text =
                getString(msg)
    }


    override fun loginFailureForUnknowError(msg: String) {
        //unlock
        view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                View.INVISIBLE
        //show login error msg
        view!!.findViewById<RelativeLayout>(R.id.rlErrorField).visibility = View.VISIBLE
        try {
            val msgTemp = msg.substring(msg.indexOf("[") + 1, msg.indexOf("]") - 1)
            view!!.findViewById<TextView>(R.id.textViewError).text =
                    msgTemp
        } catch (e: Exception) {
            e.printStackTrace()
            //default internet message
            view!!.findViewById<TextView>(R.id.textViewError).text =
                    getString(R.string.check_internet_connection)
        }
    }

    override fun registerClientSuccess() {
        Utility.snackBar(
            getString(R.string.msg_fcm_registered_successfully),
            view!!.findViewById<RelativeLayout>(R.id.container)
        )
        //unlock
        view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
            View.INVISIBLE
        startActivity(Intent(activity, WelcomeActivity::class.java))
        activity?.finish()
    }

    override fun registerClientFailure(msg: String) {
        Utility.snackBar(msg, view!!.findViewById<RelativeLayout>(R.id.container))
    }

    override fun doUserVerification() {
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

    override fun resendFailure(@StringRes msg: Int) {
        loginFailureForUnknowError(getString(msg))
    }

    private fun authenticateUser() {

        if (mLoginPresenter.validateFields(
                view!!.findViewById<EditText>(R.id.editTextEmail).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.editTextPassword).text.toString()
            )
        ) {
            if(Utility.isConnectedToInternetElseShow(requireContext(), view!!.findViewById<RelativeLayout>(R.id.container))) {
                //lock
                view!!.findViewById<Button>(R.id.buttonLogin).isEnabled = false
                view!!.findViewById<ProgressBar>(R.id.progressBarLogin).visibility =
                        View.VISIBLE

                //login presenter
                mLoginPresenter.login(
                        view!!.findViewById<EditText>(R.id.editTextEmail).text.toString().trim(),
                        view!!.findViewById<EditText>(R.id.editTextPassword).text.toString()
                )
            }
        }
        hideKeyboard()
    }


    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity?.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun openAlexaApplication(){
        if(isAppInstalled(context,"com.amazon.dee.app")){
            val intent = context?.packageManager?.getLaunchIntentForPackage("com.amazon.dee.app")
            startActivity(intent)
        }else{
            Toast.makeText(context,"There is no ALEXA Application in mobile",Toast.LENGTH_LONG).show()
        }
    }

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
