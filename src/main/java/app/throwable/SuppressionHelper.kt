/*
 * Finds Throwable.addSuppressed by reflection once, when AddSuppressedHolder is first used, and
 * invokes it to attach one throwable to another. When no matching method is found, addSuppressed
 * does nothing. createStrategy returns a DefaultStrategy and is open so subclasses can supply
 * another Strategy.
 */
package app.throwable

import java.lang.reflect.Method

import strategy.DefaultStrategy
import strategy.Strategy

open class SuppressionHelper {
    open fun createStrategy(): Strategy {
        return DefaultStrategy()
    }

    object AddSuppressedHolder {
        @JvmField
        val addSuppressed: Method?

        init {
            val methods: Array<Method> = Throwable::class.java.methods
            var addSuppressedMethod: Method? = null
            for (method in methods) {
                if (method.name == "addSuppressed") {
                    val parameterTypes = method.parameterTypes
                    // Only the overload taking exactly one Throwable is accepted, and the first
                    // match ends the search.
                    if (parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java) {
                        addSuppressedMethod = method
                        break
                    }
                }
            }
            addSuppressed = addSuppressedMethod
            // getSuppressed is looked up, but the result is not kept
            var i = 0
            while (i < methods.size) {
                if ("getSuppressed" == methods[i].name) {
                    break
                }
                i++
            }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The exception is attached to cause. Exceptions raised by the invoked method arrive
        // wrapped in InvocationTargetException, for example when cause and exception are the same
        // object.
        AddSuppressedHolder.addSuppressed?.invoke(cause, exception)
    }

}
