/*
 * Orders log files by the timestamp in their names. The part before the last dot is parsed with
 * the pattern yyyyMMddHHmmss, and the earlier file sorts first. Files whose names do not parse
 * compare as equal to anything.
 */
package app.log

import com.zentalia.wiimu.common.utils.DateUtils
import com.zentalia.wiimu.common.utils.StringUtils
import java.io.File
import java.util.Comparator
import java.util.Date

internal class LogFileDateComparator : Comparator<File> {
    /**
     * A null at any step, whether file, name, stripped name or parse result, yields null.
     */
    private fun parseDate(file: File?): Date? {
        file ?: return null
        val fileName = file.name ?: return null
        val nameWithoutExtension = StringUtils.substringBeforeLast(fileName, ".") ?: return null
        return DateUtils.parse(nameWithoutExtension, "yyyyMMddHHmmss")
    }

    /**
     * Returns -1 when the first argument's date is earlier. Equal dates give 1, and a failed parse
     * on either side gives 0.
     */
    fun compareByDate(right: File, left: File): Int {
        val rightDate = this.parseDate(right)
        val leftDate = this.parseDate(left)
        if (rightDate == null || leftDate == null) {
            return 0
        }
        val isBefore = rightDate.before(leftDate)
        return if (isBefore) {
            -1
        } else {
            1
        }
    }

    override fun compare(a: File, b: File): Int {
        return this.compareByDate(a, b)
    }
}
