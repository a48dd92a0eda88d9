/*
 * Holds a single mutable string that callers can read and overwrite.
 */
package settings

class ValueHolder {
    var value = ""
}
