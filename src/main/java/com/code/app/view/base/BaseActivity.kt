/*
 * Base for the app's Dagger-injected activities: it applies the saved language and night mode
 * before any view exists, then builds the screen through the subclass hooks createContentView and
 * initViews, in that order. View models come from the injected factory, which is built only on the
 * first createViewModel call. A storage helper registered through setSafHelper sees activity
 * results before the fragments do and is dropped in onDestroy.
 */
package com.code.app.view.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ViewModelFactory
import com.code.app.safhelper.Storage
import com.code.app.utils.LocaleUtils
import com.code.app.utils.ThemeUtils
import dagger.Lazy
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import saf.SafHelperHost
import timber.log.Timber

abstract class BaseActivity : DaggerAppCompatActivity(), SafHelperHost {

    /**
     * Injection runs inside the super.onCreate call, so createViewModel must not be used before
     * it; Lazy then defers building the factory until the first request.
     */
    @Inject
    @JvmSuppressWildcards
    internal lateinit var vmFactory: Lazy<ViewModelFactory>

    /**
     * Set in onCreate from the saved settings, so they hold what this instance was built with.
     */
    var themeMode: Int = 0

    var language: String? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }

    abstract fun createContentView(): View

    abstract fun initViews()

    fun <T : ViewModel> createViewModel(viewModelClass: Class<T>): T {
        // ViewModelProvider keeps one instance per class in this activity's ViewModelStore, so
        // repeated calls and recreation after rotation return the same object.
        return ViewModelProvider(this, vmFactory.get()).get(
            viewModelClass
        )
    }

    final override fun attachBaseContext(base: Context) {
        try {
            // Wrapping the base context here makes resources resolve in the saved language and
            // night mode from the start.
            super.attachBaseContext(LocaleUtils.wrapWithLocale(base))
        } catch (e: Throwable) {
            Timber.d(e)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Apply locale and theme
        language = LocaleUtils.getSavedLanguage(this)
        themeMode = ThemeUtils.getThemeMode(this)

        // The delegate needs the wrapped context and localNightMode before super.onCreate so views
        // inflate with them; onCreate is final, so subclasses cannot reorder these steps.
        @Suppress("DEPRECATION")
        delegate.attachBaseContext(LocaleUtils.wrapWithLocale(this))
        delegate.localNightMode = themeMode
        delegate.applyDayNight()
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the title resolves through the wrapped resources; initViews
        // follows setContentView so it can find the views.
        LocaleUtils.applyActivityTitle(this)
        setContentView(createContentView())
        initViews()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        Handler().postDelayed(
            {
            }, 500
        )
    }

    /** The storage helper of the folder or permission request now running, see [setSafHelper]. */
    private var safHelper: Storage? = null

    /**
     * Keeps the storage helper of a folder or permission request, so the activity results of
     * that request reach it.
     */
    override fun setSafHelper(helper: Storage?) {
        safHelper = helper
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SAF helper sees each result first; results it does not claim reach the fragments.
        if (safHelper?.onActivityResult(this, requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        safHelper = null
    }
}
