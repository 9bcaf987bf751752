package com.renbevia.smartplus.presentation.view.signin

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.view.createaccount.CreateAccountFragment
import com.renbevia.smartplus.presentation.view.createaccount.VerificationFragment
import com.renbevia.smartplus.presentation.view.forgetpassword.ForgetPasswordFragment
import com.renbevia.smartplus.presentation.view.signin.LoginFragment.FragmentNavigatorDelegation.FragmentType
import com.renbevia.smartplus.presentation.view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class LoginActivity : AppCompatActivity(), LoginFragment.FragmentNavigatorDelegation,
    HasSupportFragmentInjector {
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>
    private var mEmailId: String = ""
    private var mPassword: String = ""
    private var isAlexa: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        if (AppDatabase.getInstance().userDao.users.isNotEmpty()) {
            mEmailId = AppDatabase.getInstance().userDao.users[0].email
            if (AppDatabase.getInstance().userDao.users[0].accessToken != "") {
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.putExtra("isFirstTimeLogin", false)
                startActivity(intent)
                finish()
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
        Utility.setDimenForLogo(findViewById<ImageView>(R.id.tv_header_title), resources)
    }

    private fun removeNetworkIndicator() {
        val proxyIndicatorRL: RelativeLayout = findViewById(R.id.relative_proxy_indicator)
        proxyIndicatorRL.visibility = View.GONE
    }

    fun initListener() {}

    fun initMembers() {}

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return fragmentDispatchingAndroidInjector
    }

    private fun showToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if (Utility.isEUBuild()) {
            val logo:ImageView = findViewById(R.id.imgLogoEu)
            logo.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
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

    private fun changeFragment(fragmentName: String, fragment: Fragment) {
        if (supportFragmentManager.findFragmentByTag(fragmentName) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val bundle = Bundle()
            if (mEmailId.isNotEmpty())
                bundle.putString("emailID", mEmailId)
            if (mPassword.isNotEmpty())
                bundle.putString("password", mPassword)
            bundle.putBoolean("amazon_alexa", isAlexa!!)
            fragment.arguments = bundle
            transaction.replace(R.id.container, fragment, fragmentName)
            transaction.addToBackStack(fragmentName)
            transaction.commit()
        } else {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount != 1) {
            supportFragmentManager.popBackStackImmediate()
            supportActionBar!!.show()
        } else {
            finish()
        }
    }

    override fun loadFragment(fragmentType: FragmentType) {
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
                changeFragment(fragmentType.toString(), ForgetPasswordFragment.getInstance(this))
            }
            FragmentType.VERIFICATION_FRAGMENT -> {
                supportActionBar!!.hide()
                changeFragment(fragmentType.toString(), VerificationFragment.getInstance(this))
            }
        }
    }

    fun setPassword(password: String){
        mPassword = password
    }
    fun setEmail(email: String){
        mEmailId = email
    }
}
