/*
 * Creates view models by scanning the initializers for an exact Class match, so a subclass does
 * not match. A result that is null or not a ViewModel becomes null and replaces any earlier match,
 * and a null outcome throws IllegalArgumentException naming the class.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerFactory(vararg initializers: Initializer): ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the class decides the result.
        return initializers.fold(null as T?) { model, initializer ->
            if (initializer.modelClass == modelClass) {
                initializer.initializer(extras) as? ViewModel as T?
            } else {
                model
            }
        }.takeIf {
            it != null
        } ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
