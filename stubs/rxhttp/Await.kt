// Stand-in for the RxHttp library's coroutine calls, which no registry serves:
// toStr() turns a request into an Await of its answer text, toDownload(path, progress) into an Await of a download to path
// (progress told as it goes); await() waits for the answer off the main thread.
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp

interface Await<T> {
    suspend fun await(): T
}

fun RxHttp<*>.toStr(): Await<String> = object : Await<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) { string() }
}

fun RxHttp<*>.toDownload(destPath: String, progress: suspend (Progress) -> Unit): Await<String> = object : Await<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) {
        download(destPath) { p -> runBlocking { progress(p) } }
    }
}
