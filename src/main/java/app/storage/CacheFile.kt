/*
 * Pairs a key with a file; fileName defaults to file.name, size to 0.
 */
package app.storage

import java.io.File

class CacheFile(

        val key: String,
        val file: File,
        var fileName: String = file.name,
        val size: Long = 0

)
