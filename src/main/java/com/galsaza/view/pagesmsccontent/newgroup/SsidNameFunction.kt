/*
 * Wraps a fixed string as a no-argument function that returns it unchanged on every call.
 */
package com.galsaza.view.pagesmsccontent.newgroup

class SsidNameFunction(private val ssidName: String) : () -> String {
    override fun invoke(): String {
        return ssidName
    }
}
