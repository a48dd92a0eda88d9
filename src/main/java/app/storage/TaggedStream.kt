/*
 * Pairs an output stream with a tag; equality, hashing and text use both.
 */
package app.storage

import java.io.OutputStream

class TaggedStream(
        val tag: Any?,
        val os: OutputStream
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaggedStream) return false

        if (tag != other.tag) return false
        if (os != other.os) return false

        return true
    }

    override fun hashCode(): Int {
        // A null tag hashes to 0, matching equals, where two null tags count as equal.
        var result = tag?.hashCode() ?: 0
        result = 31 * result + os.hashCode()
        return result
    }

    override fun toString(): String {
        // For example, a Uri tag prints that Uri, then the stream's own text.
        return "($tag, $os)"
    }

}
