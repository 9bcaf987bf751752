/*
 * initIntent stores the URL and key extras in fields that initView then reads, so initIntent must
 * run first; otherwise the page is empty and the title is the privacy-policy one. initView sets up
 * the toolbar with an up arrow, picks the title from the key and loads the URL.
 */
package com.renbevia.smartplus.presentation.refactor_view.about

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.renbevia.smartplus.R
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.Constants

/**
 * About / legal pages: shows the page at the extra "key_url", titled by the extra "key".
 */
class AboutActivity : BaseActivity(R.layout.activity_about, BaseActivity.AutoCheckLocationType.NEVER, false) {

    private var mUrl: String = ""
    private var mKey: Int = Constants.PRIVACY_POLICY

    override fun initIntent() {
        mUrl = intent.getStringExtra("key_url") ?: ""
        // A missing key, like any key not listed in initView, gives the privacy-policy title.
        mKey = intent.getIntExtra("key", Constants.PRIVACY_POLICY)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(
            when (mKey) {
                Constants.TERMS_OF_USE -> R.string.nav_terms_of_use
                Constants.GOOGLE_ASSISTANT -> R.string.label_google_home
                Constants.ALEXA -> R.string.label_amazon_alexa
                Constants.ACKNOWLEDGEMENT -> R.string.nav_acknowledgements
                Constants.BEST_PRACTICES -> R.string.nav_best_practice
                Constants.IMPRINT -> R.string.nav_imprint
                else -> R.string.nav_privacy_policy
            }
        )
        val webView = findViewById<WebView>(R.id.webView)
        // With a WebViewClient set, links followed on the page load in this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(mUrl)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
