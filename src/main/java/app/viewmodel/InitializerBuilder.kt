/*
 * Collects class-and-initializer pairs in call order and builds an InitializerFactory from them.
 * The order matters, because the factory lets the last matching entry win.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializerList = mutableListOf<Initializer>()

    fun addInitializer(clazz: KClass<*>, initializer: (CreationExtras) -> Any?) {
        initializerList.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializerList.toTypedArray())
    }
}
