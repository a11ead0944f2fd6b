package start

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of starting the app under Robolectric (what Android itself does around an app
 * start), shared by the start command and the tests.
 */
object AppHost {

    /** The services made for each app; those of an earlier app (a process before) end with it. */
    private val services = ArrayList<Service>()

    /**
     * Creates the content providers the manifest declares, with the ProviderInfo it declares, and
     * makes the app's own services that run in a process of their own bindable: as Android does
     * when such a service is bound, the service is created and its binder handed to the
     * connection (Robolectric alone would connect with no service).
     */
    fun prepare(app: Application) {
        services.filter { it.application !== app }.forEach { it.onDestroy(); services.remove(it) }
        val info = app.packageManager.getPackageInfo(
            app.packageName,
            PackageManager.GET_PROVIDERS or PackageManager.GET_SERVICES
        )
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        info.services?.filter { it.processName != null && it.processName != app.packageName }?.forEach {
            @Suppress("UNCHECKED_CAST")
            val serviceClass = Class.forName(it.name) as Class<Service>
            val component = ComponentName(app, serviceClass)
            val bindIntent = Intent().setComponent(component)
            val service = Robolectric.buildService(serviceClass, bindIntent).create().get()
            services.add(service)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component, service.onBind(bindIntent))
        }
    }
}
