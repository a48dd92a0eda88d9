/*
 * Builds byte arrays: it joins two arrays end to end and encodes Int, Short and String values,
 * writing numbers lowest byte first (little-endian).
 */
package app.bytes

object ByteUtils {

    /**
     * 合并两个byte[]数组
     */
    fun concat(bt1: ByteArray, bt2: ByteArray): ByteArray {
        val oResult = ByteArray(bt1.size + bt2.size)
        bt1.copyInto(oResult, 0, 0, bt1.size)
        bt2.copyInto(oResult, bt1.size, 0, bt2.size)

        return oResult
    }

    /**
     * 将整形转为byte[]
     */
    fun intToBytes(m: Int): ByteArray {
        val bt = ByteArray(4)
        // For 0x12345678 the four bytes come out as 0x78, 0x56, 0x34, 0x12. The top byte's
        // arithmetic shift keeps the sign, but toByte keeps only the low eight bits.
        bt[0] = (0x000000FF and m).toByte()
        bt[1] = ((0x0000FF00 and m) shr 8).toByte()
        bt[2] = ((0x00FF0000 and m) shr 16).toByte()
        bt[3] = ((-0x1000000 and m) shr 24).toByte()

        return bt
    }

    /**
     *
     * 将字符串转byte[]
     */
    fun stringToBytes(str: String): ByteArray {
        return str.toByteArray()
    }

    /**
     *
     * 将短整型转为byte[]
     */
    fun shortToBytes(m: Short): ByteArray {
        val bt = ByteArray(2)
        bt[0] = m.toByte()
        bt[1] = (m.toInt() shr 8).toByte()

        return bt
    }
}
