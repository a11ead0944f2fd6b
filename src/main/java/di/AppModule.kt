package di

/**
 * Module of the app-wide bindings (SharedPreferences, OkHttp client, Gson, Retrofit services, the
 * service registry, the downloader client). It holds no state: the factories in this package and
 * the app.di component build each binding and take the module only as their owner.
 */
class AppModule
