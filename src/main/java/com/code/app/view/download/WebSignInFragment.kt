/*
 * Shows a WebView where the user signs in to a site, and closes itself once the sign-in cookies
 * described by loginInfo are present. readArguments configures the WebView and installs its
 * clients, and initViews starts loading signInUrl. Each time a page becomes visible, the page
 * client checks for the cookies, saves them to preferences and pops the back stack. Any
 * pendingAction runs once when the fragment is destroyed.
 */
package com.code.app.view.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.code.app.view.base.BaseFragment
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.RequireLoginInfo
import instadownload.advanceddownloader.com.databinding.FragmentWebSignInBinding
import javax.inject.Inject
import login.SocialInteractor
import timber.log.Timber

class WebSignInFragment : BaseFragment() {

    @Inject
    lateinit var preferences: SharedPreferences

    var signInUrl: String? = null
    var pendingAction: (() -> Unit)? = null
    var loginInfo: RequireLoginInfo? = null

    lateinit var binding: FragmentWebSignInBinding

    val appConfig: AppConfig = AppConfigRepository.currentConfig

    var currentUrl = ""

    override fun onDestroy() {
        super.onDestroy()
        // Runs the pending action whether or not sign-in completed, then clears it so it cannot
        // run a second time.
        pendingAction?.invoke()
        pendingAction = null
    }

    override fun createContentView(): View {
        binding = FragmentWebSignInBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        // Opens the site's sign-in page once the WebView is set up (readArguments runs first).
        signInUrl?.let { binding.webView.loadUrl(it) }
    }

    override fun setupListeners() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun readArguments() {
        // Page scripts and DOM storage are enabled, but scripts may not open extra windows, and
        // mixed content is always blocked.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.setSupportMultipleWindows(false)
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = false
        binding.webView.settings.allowContentAccess = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes the bridge to page scripts as the global HTMLOUT; only methods marked
        // @JavascriptInterface can be called from the page.
        binding.webView.addJavascriptInterface(JavascriptResultBridge(), "HTMLOUT")

        binding.webView.webViewClient = SignInWebViewClient()
        binding.webView.webChromeClient = ConsoleWebChromeClient(requireContext().applicationContext)
    }

    /**
     * Its one callable method only logs the string the page passes in.
     */
    inner class JavascriptResultBridge {
        @JavascriptInterface
        fun onResult(result: String?) {
            Timber.d("WebViewScapper onParserResult %s", result)
        }
    }

    inner class SignInWebViewClient : WebViewClient() {
        override fun onPageCommitVisible(view: WebView, url: String) {
            // Checks the committed URL plus every entry of rqLgnCDs for cookies matching
            // rqLgnCSgdIPat; nothing happens while loginInfo is null.
            loginInfo?.let { login ->
                val urls = arrayListOf(url)
                urls.addAll(login.rqLgnCDs)
                if(SocialInteractor.CookieUtils.hasSignInCookie(login.rqLgnCSgdIPat, urls)) {
                    // After sign in completed
                    loginInfo?.let {
                        SocialInteractor.CookieUtils.saveSignInCookies(
                            preferences,
                            it.rqLgnCDs,
                            it.rqLgnCSgdIPat
                        )
                    }
                    val fragment = this@WebSignInFragment
                    // popBackStack throws once state has been saved, so in that case the pop is
                    // skipped and the screen stays open.
                    if(!fragment.isRemoving && !fragment.isDetached && !fragment.isStateSaved) {
                        fragment.parentFragmentManager.popBackStack()
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        /**
         * Every navigation is loaded inside this same WebView rather than handed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }

    inner class ConsoleWebChromeClient(
        val appContext: Context
    ) : WebChromeClient() {
        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            // Returning true marks the message as handled after it is logged.
            Timber.d(message?.message())
            return true
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                // If decoding the resource throws, the error is logged and the default poster is
                // used instead.
                BitmapFactory.decodeResource(appContext.resources, 2131231437)
            } catch (throwable: Throwable) {
                Timber.e(throwable)
                super.getDefaultVideoPoster()
            }
        }
    }
}
