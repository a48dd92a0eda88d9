/*
 * Holds the limits shared by the log writer: a 31457280-byte (30 × 1024 × 1024) total size, three
 * files per tag, and the error tag name. It also holds the filter that tells rotating log files
 * apart from tagged ones.
 */
package app.log

import java.io.File
import java.io.FileFilter

object LogFileUtils {

    // 30 MB
    const val TOTAL_FILE_SIZE_MAX = 31457280L
    const val TAG_COUNT_MAX = 3
    const val TAG_ERROR = "error"

    private val logFileFilter = FileFilter { file ->
        isLogFile(file)
    }

    fun getLogFileFilter() = logFileFilter

    /**
     * Case-insensitive: "A.LOG" passes, while "_error_x.log" and "a.txt" fail.
     */
    private fun isLogFile(file: File): Boolean {
        val fileName = file.name
        val lowercaseName = fileName.lowercase()

        val containsUnderscore = lowercaseName.contains("_")
        val endsWithLog = lowercaseName.endsWith(".log")

        return !containsUnderscore && endsWithLog
    }
}
