/*
 * Appends log messages to time-named .log files in logDir. It rotates to a new file once the log
 * files' total size reaches LogFileUtils.TOTAL_FILE_SIZE_MAX, deleting the oldest files first.
 * Tagged messages go on a ThreadUtils executor into separate "_tag_picturePath.log" files. Those
 * are capped per tag by a counter persisted through AppUtils2, and their underscore keeps them out
 * of the size accounting. clearLogs wipes logDir and the sibling Picture directory and opens a
 * fresh file.
 */
package app.log

import com.zentalia.wiimu.common.utils.DateUtils
import com.zentalia.wiimu.common.utils.FileUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.utils.ThreadUtils
import utils.AppUtils2
import java.io.File
import java.io.FileWriter

class LogFileManager(private val logDir: String, tags: List<String>?) {

    /**
     * Only tags whose AppUtils2 boolean is true are kept; each one is written at the top of every
     * newly opened file.
     */
    private val tags: List<String>? = tags?.filter { tag ->
        logRecordable(tag)
    }

    /**
     * Sibling of logDir: "/x/Log" gives "/x/Picture".
     */
    private val pictureDir: String
        get() = "${StringUtils.substringBeforeLast(logDir, File.separator)}${File.separator}Picture"
    private var currentFile: File? = null
    private var currentWriter: FileWriter? = null
    /**
     * Total size of the log files measured at the last rotate; the live file's length is added on
     * each check.
     */
    private var currentSize: Long = 0

    /**
     * The state is reset before the directories are cleared, so the old writer is closed first and
     * no handle points at a deleted file.
     */
    fun clearLogs() {
        currentWriter?.close()
        currentFile = null
        currentWriter = null
        currentSize = 0

        FileUtils.clearDir(logDir)
        FileUtils.clearDir(pictureDir)

        openLogFile()
    }

    fun write(message: String?) {
        // The first write opens a file through rotate. The message is written as given, with no
        // line separator added.
        if (isClosed() || isFileFull()) {
            rotate()
        }
        writeLine(message)
    }

    /**
     * Returns before the write happens. Only errors from submitting the task are swallowed here.
     */
    fun writeTagged(picturePath: String?, tag: String, message: String?) {
        try {
            ThreadUtils
                .getExecutor().execute {
                    writeTagLog(picturePath, message, this, tag)
                }
        } catch (e: Throwable) {
        }
    }

    fun writeError(picturePath: String?, message: String?) {
        writeTagged(picturePath, LogFileUtils.TAG_ERROR, message)
    }

    private fun openLogFile() {
        // The name has second precision; a reopen within the same second reuses the file, and
        // append mode keeps its contents.
        val currentDate = DateUtils.getCurrentDateTime("yyyyMMddHHmmss")
        val file = FileUtils.createFile(buildFilePath(currentDate))
        currentFile = file
        currentWriter = file?.let { FileWriter(it, true) }

        // Copied to a local so the null check smart-casts.
        val tags = tags
        if (!tags.isNullOrEmpty()) {
            tags.forEach { tag ->
                writeLine(tag)
            }
        }
    }

    private fun deleteOldFiles() {
        val files = listLogFiles()
        var size = FileUtils.totalSize(files)
        // Nothing is deleted while the total is under the cap.
        if (!FileUtils.hasFiles(files) || size < LogFileUtils.TOTAL_FILE_SIZE_MAX) {
            return
        }

        // The comparator sorts oldest first. With the 30 MB cap and 32 MB of logs, removing a 3 MB
        // oldest file leaves 29 MB and stops the loop.
        FileUtils
            .sortFiles(
                files,
                LogFileDateComparator()
            ).forEach { file ->
                size -= file.length()
                FileUtils.deleteFile(file)
                if (size < LogFileUtils.TOTAL_FILE_SIZE_MAX) {
                    return
                }
            }
    }

    private fun incrementTagCount(tag: String) {
        val cntTag = String.format("LogFileManager@%s_count", tag)
        AppUtils2.putInt(cntTag, AppUtils2.getInt(cntTag) + 1)
    }

    /**
     * The writer is closed before deletion, because the current file can itself be among the files
     * removed.
     */
    private fun rotate() {
        currentWriter?.close()
        deleteOldFiles()
        currentSize = FileUtils.totalSize(listLogFiles())
        openLogFile()
    }

    private fun writeLine(message: String?) {
        currentWriter?.let {
            if (message != null) {
                try {
                    it.write(message)
                    it.flush()
                } catch (e: Throwable) {
                    FileUtils.logFailure()
                }
            }
        }
    }

    /**
     * Uses the same "LogFileManager@<tag>_count" key as incrementTagCount; once the count reaches
     * 3, further files for that tag are skipped.
     */
    private fun isTagLimitReached(tag: String) = AppUtils2.getInt(String.format("LogFileManager@%s_count", tag)) >= LogFileUtils.TAG_COUNT_MAX

    private fun isFileFull() = currentSize + getCurrentFileLength() >= LogFileUtils.TOTAL_FILE_SIZE_MAX

    private fun isClosed() = currentFile == null || currentWriter == null

    private fun buildFilePath(fileName: String) = "$logDir${File.separator}$fileName.log"
    private fun getCurrentFileLength() = currentFile?.length() ?: 0

    /**
     * Tagged files contain "_", so the filter excludes them from size checks and from deletion.
     */
    private fun listLogFiles() = FileUtils.listFiles(logDir, LogFileUtils.getLogFileFilter())

    companion object {
        private fun logRecordable(tag: String) = AppUtils2.getBoolean(tag)
        // Returns quietly when the path or the message is null, or when the tag's cap is reached.
        // Each call overwrites its file. The counter rises only after a write that did not throw.
        private fun writeTagLog(
            picturePath: String?,
            message: String?,
            writer: LogFileManager,
            tag: String
        ) {
            picturePath ?: return
            message ?: return

            val filePath = writer.buildFilePath("_${tag}_$picturePath")
            val tagged = writer.isTagLimitReached(tag)
            if (tagged) {
                return
            }

            val tagFileWriter = FileWriter(
                FileUtils.createFile(filePath),
                false
            )

            try {
                tagFileWriter.write(message)
                tagFileWriter.flush()
            } finally {
                tagFileWriter.close()
            }

            writer.incrementTagCount(tag)
        }
    }
}
