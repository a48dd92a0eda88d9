/*
 * Walks the ContextWrapper chain from a context to the first Activity or InputMethodService and
 * returns it. A wrapper with a null base ends the walk at that wrapper, and reaching a context
 * that is not a wrapper throws.
 */
package app.ui2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService
import androidx.annotation.RequiresApi

object UiContextHelper {
    @RequiresApi(33)
    fun findUiContext(context: Context): Context {
        var result = context
        while (result is ContextWrapper) {
            if (result is Activity || result is InputMethodService) {
                return result
            }
            val baseContext = result.baseContext
            if (baseContext == null) {
                return result
            }
            result = baseContext
        }
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
