/*
 * Hosts the sign-in flow as one activity that swaps the sign-in, account creation, password reset
 * and verification fragments in a single container. On start it checks the first stored user: a
 * non-empty access token sends the user straight to the welcome screen, and otherwise the login
 * layout is built. Fragments ask for screen changes through loadFragment. Each new fragment gets
 * the remembered email, password and Alexa flag as arguments, and is tagged and pushed on the back
 * stack under its type name.
 */
package com.renbevia.smartplus.presentation.refactor_view.signin

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountFragment
import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationFragment
import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordFragment
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment.FragmentNavigatorDelegation.FragmentType
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import javax.inject.Inject

class LoginActivity : AppCompatActivity(), LoginFragment.FragmentNavigatorDelegation,
    HasAndroidInjector {
    /**
     * Dagger fills this before super.onCreate, and androidInjector hands it out so the hosted
     * fragments can be injected.
     */
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Any>
    /**
     * Prefilled from the first stored user or set by setEmail, and passed to each new fragment as
     * "emailID" only when non-empty.
     */
    private var mEmailId: String = ""
    private var mPassword: String = ""
    /**
     * Read from the "amazon_alexa" extra, which gives false when the extra is absent, and
     * forwarded to every fragment under the same key.
     */
    private var isAlexa: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to happen before super.onCreate, because that call can restore fragments
        // that expect their dependencies.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // A saved user with a non-empty access token skips sign-in. Returning before
        // setContentView means none of the view setup below runs in that case.
        if (AppDatabase.getInstance().userDao.users.isNotEmpty()) {
            mEmailId = AppDatabase.getInstance().userDao.users[0].email
            if (AppDatabase.getInstance().userDao.users[0].accessToken != "") {
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.putExtra("isFirstTimeLogin", false)
                startActivity(intent)
                finish()
                return
            }
        }
        setContentView(R.layout.activity_login)
        val extras = intent.extras
        if (extras != null) {
            isAlexa = extras.getBoolean("amazon_alexa")
        }
        initMembers()
        showToolbar()
        initListener()
        loadDefaultFragment()
        removeNetworkIndicator()
    }

    /**
     * The proxy indicator view is always hidden on this screen.
     */
    private fun removeNetworkIndicator() {
        val proxyIndicatorRL: RelativeLayout = findViewById(R.id.relative_proxy_indicator)
        proxyIndicatorRL.visibility = View.GONE
    }

    fun initListener() {}

    fun initMembers() {}

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentDispatchingAndroidInjector
    }

    private fun showToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // Non-US builds also make the EU logo visible.
        if (!Utility.isUSBuild()) {
            val logo:ImageView = findViewById(R.id.imgLogoEu)
            logo.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the system back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun loadDefaultFragment() {
        supportActionBar!!.show()
        changeFragment(
            FragmentType.SIGN_IN_FRAGMENT.toString(),
            LoginFragment.getInstance(this)
        )
    }

    /**
     * Adds the fragment only if none with this tag is already in the manager. If one is, the top
     * back stack entry is popped instead of adding a duplicate.
     */
    private fun changeFragment(fragmentName: String, fragment: Fragment, extras: Bundle? = null) {
        if (supportFragmentManager.findFragmentByTag(fragmentName) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // A caller bundle is reused and extended, so the shared email, password and Alexa
            // values overwrite any of the same keys it carried.
            val bundle = extras ?: Bundle()
            if (mEmailId.isNotEmpty())
                bundle.putString("emailID", mEmailId)
            if (mPassword.isNotEmpty())
                bundle.putString("password", mPassword)
            bundle.putBoolean("amazon_alexa", isAlexa!!)
            fragment.arguments = bundle
            transaction.replace(R.id.container, fragment, fragmentName)
            // Each screen is pushed as its own back stack entry, which is what onBackPressed
            // counts.
            transaction.addToBackStack(fragmentName)
            transaction.commit()
        } else {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onBackPressed() {
        // With only the first screen left (count 1), back closes the activity rather than leaving
        // the container empty. Deeper in, for example sign-up over sign-in (count 2), it pops and
        // shows again the action bar that sign-up hid.
        if (supportFragmentManager.backStackEntryCount != 1) {
            supportFragmentManager.popBackStackImmediate()
            supportActionBar!!.show()
        } else {
            finish()
        }
    }

    /**
     * Called by the hosted fragments to switch screens. Only the sign-in screen keeps the action
     * bar, and only the password reset and verification screens receive the caller's bundle.
     */
    override fun loadFragment(fragmentType: FragmentType, bundle: Bundle?) {
        when (fragmentType) {
            FragmentType.SIGN_IN_FRAGMENT -> {
                supportActionBar!!.show()
                changeFragment(fragmentType.toString(), LoginFragment.getInstance(this))
            }
            FragmentType.SIGN_UP_FRAGMENT -> {
                supportActionBar!!.hide()
                changeFragment(fragmentType.toString(), CreateAccountFragment.getInstance(this))
            }
            FragmentType.FORGET_PASSWORD_FRAGMENT -> {
                supportActionBar!!.hide()
                changeFragment(fragmentType.toString(), ForgetPasswordFragment.getInstance(this), bundle)
            }
            FragmentType.VERIFICATION_FRAGMENT -> {
                supportActionBar!!.hide()
                changeFragment(fragmentType.toString(), VerificationFragment.getInstance(this), bundle)
            }
        }
    }

    /**
     * Stored for the next fragment that changeFragment creates; an empty value is not passed on.
     */
    fun setPassword(password: String){
        mPassword = password
    }
    fun setEmail(email: String){
        mEmailId = email
    }
}
