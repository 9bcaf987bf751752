/*
 * Shows a screen with two buttons that lead elsewhere: one opens LoginActivity with the
 * "amazon_alexa" extra set to false, the other opens AppleHomeKitActivity. initView binds the
 * views, sets up the toolbar, and then registers this activity as the click listener for both
 * buttons.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.refactor_view.applehomekit.AppleHomeKitActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.refactor_common.BaseActivity

class MoreSpeakerActivity : BaseActivity(R.layout.activity_more_speaker), View.OnClickListener{
    private lateinit var toolbar: Toolbar
    private lateinit var buttonLocalControl: Button
    private lateinit var buttonAppleHomeKit: Button
    override fun initView(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar)
        buttonLocalControl = findViewById(R.id.buttonLocalControl)
        buttonAppleHomeKit = findViewById(R.id.buttonAppleHomeKit)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = null
        // This must come after the findViewById calls, since reading the lateinit buttons before
        // they are assigned throws.
        initListener()
    }

    private fun initListener() {
        buttonLocalControl.setOnClickListener(this)
        buttonAppleHomeKit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.buttonLocalControl -> {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("amazon_alexa", false)
                // Request code 1 identifies this launch when a result is delivered back.
                startActivityForResult(intent, 1)
            }
            R.id.buttonAppleHomeKit -> {
                startActivity(Intent(this, AppleHomeKitActivity::class.java))
            }
        }
    }

    /**
     * Reads nothing from the launching intent.
     */
    override fun initIntent() {
    }


    override fun onSupportNavigateUp(): Boolean {
        // This makes the toolbar's up arrow behave like the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
