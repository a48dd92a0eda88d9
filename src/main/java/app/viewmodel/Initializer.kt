/*
 * Pairs a model class with a function that builds it from CreationExtras.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class Initializer(val modelClass: Class<*>, val initializer: (CreationExtras) -> Any?)
