// Stand-in for the RxHttp library's coroutine calls, which no registry serves, under the code's (minified) names:
// o() turns a request into an Await of its answer text, k(path, progress) into an Await of a download to path
// (progress told as it goes); a() and the h() extension wait for the answer off the main thread.
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp

interface Await<T> {
    suspend fun a(): T
}

fun RxHttp<*>.o(): Await<String> = object : Await<String> {
    override suspend fun a(): String = withContext(Dispatchers.IO) { string() }
}

fun RxHttp<*>.k(destPath: String, progress: suspend (Progress) -> Unit): Await<String> = object : Await<String> {
    override suspend fun a(): String = withContext(Dispatchers.IO) {
        download(destPath) { p -> runBlocking { progress(p) } }
    }
}

suspend fun <T> Await<T>.h(): T = a()
