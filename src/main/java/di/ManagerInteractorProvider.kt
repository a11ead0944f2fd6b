/*
 * Dagger factory with two bindings fixed by the constructor used: with an AdModule it returns the
 * provider's AdManager, and with two providers it builds a ServiceManager.
 */
package di

import android.content.Context
import app.ads3.AdManager
import login.GenericInteractor
import login.ServiceManager

class ManagerInteractorProvider private constructor(
    val type: Int,
    val dependency: Any,
    val provider: javax.inject.Provider<*>
) : dagger.internal.Factory<Any> {
    constructor(dependency: AdModule, provider: javax.inject.Provider<*>) : this(0, dependency, provider)
    /**
     * The first provider supplies the Context, and the second, stored as dependency, supplies the
     * GenericInteractor; a value of the wrong type makes the casts in get() throw.
     */
    constructor(provider: javax.inject.Provider<*>, dependency: javax.inject.Provider<*>) : this(1, dependency, provider)

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return provider.get() as AdManager
            }

            else -> {
                return ServiceManager(provider.get() as Context, (dependency as javax.inject.Provider<*>).get() as GenericInteractor)
            }
        }
    }
}
