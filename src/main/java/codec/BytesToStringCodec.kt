package codec

/** Text typed as a network name, from its bytes (UTF-8); null stays null. */
object BytesToStringCodec {
    @JvmStatic
    fun decode(bytes: ByteArray?): String? = bytes?.let { String(it, Charsets.UTF_8) }
}
