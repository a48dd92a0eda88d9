/*
 * Opens or wraps an output stream as a TaggedStream, tagged with its source Uri or a caller-given
 * tag.
 */
package app.storage

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.io.OutputStream

fun Uri.openOutput(context: Context, append: Boolean): TaggedStream {
    // Mode "wa" appends, "w" writes; a null stream raises FileNotFoundException instead.
    val os = context.contentResolver.openOutputStream(this, if (append) "wa" else "w")
            ?: throw FileNotFoundException("Unable to open output stream for $this")
    return TaggedStream(
            tag = this,
            os = os
    )
}

fun OutputStream.pairWithStream(tag: Any?): TaggedStream =
        TaggedStream(tag, this)
