/*
 * Opens the URL passed in the "url" extra inside a WebView with JavaScript and DOM storage turned
 * on, under a "Payment" title. A loading dialog is shown when each page starts and dismissed when
 * it finishes. A JavaScript bridge named "Android" lets the page end this screen with RESULT_OK by
 * calling showToast. It acts only while the loaded page has the same host as the starting URL.
 * onDestroy stops the WebView, detaches the bridge and destroys it.
 */
package com.beltador.fitnesscentral.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import kotlinx.android.synthetic.main.activity_web_url.*

class WebUrlActivity : AppCompatActivity() {
    // Built lazily on the first page start and reused for every later page, so the isAdded checks
    // decide whether to show or dismiss it.
    private val loadingDialogFragment by lazy {
        LoadingDialogFragment.newInstance()
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_url)
        setActionBar()
      // Keeps the display on for as long as this WebView is showing.
      authWebView.keepScreenOn = true
        authWebView.settings.javaScriptEnabled = true
        authWebView.settings.domStorageEnabled = true
        // A local class, so its method can reach this activity's authWebView, intent, setResult
        // and finish.
        class WebAppInterface(private val mContext: Context) {

            /** Show a toast from the web page, if it is on the host of the page this screen loaded */
            @JavascriptInterface
            fun showToast(content: String) {
                // JavascriptInterface methods are called on a WebView background thread, so the
                // view access and finish are posted to the UI thread.
                runOnUiThread {
                    // Only hosts are compared. A page on the starting host but at a different path
                    // passes, while a page that was redirected to another host is ignored.
                    if (Uri.parse(authWebView.url.orEmpty()).host == Uri.parse(intent.getStringExtra("url").orEmpty()).host) {
                        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show()
                        // The caller receives RESULT_OK only through this path; any other exit
                        // leaves the default cancelled result.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }

        // "Android" is the global name the page's script calls, and onDestroy removes the bridge
        // under the same name.
        authWebView.addJavascriptInterface(WebAppInterface(this), "Android")
        authWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d("Page load started URL", "$url")
                // Redirects can start several loads in a row; the isAdded check keeps the fragment
                // from being shown twice.
                if (!loadingDialogFragment.isAdded){
                    loadingDialogFragment.show(supportFragmentManager, "loading")
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.d("Page load finished URL", url)
                if (loadingDialogFragment.isAdded){
                    // State-loss dismissal allows a page to finish loading after the activity
                    // state has been saved.
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            }

            override fun onLoadResource(view: WebView, url: String) {
            }
        }
        Log.d("WebUrlActivity URL", "URL: ${intent.getStringExtra("url")}")
        authWebView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (authWebView != null){
            // The load is stopped and the bridge removed before destroy, so the page can no longer
            // reach this finished activity.
            authWebView.stopLoading()
            authWebView.removeJavascriptInterface("Android")
            authWebView.destroy()
        }
    }

    private fun setActionBar(){
        setSupportActionBar(web_toolbar)
        val view = layoutInflater.inflate(R.layout.actionbar_background, null)
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        // The title is fixed, whatever URL is loaded.
        view.findViewById<TextView>(R.id.actionbar_tv).text = "Payment"
        supportActionBar?.apply {
            setCustomView(view, params)
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }
}
