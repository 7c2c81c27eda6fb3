/*
 * Stand-in for the asyncawait library (co.metalab.asyncawait), which no registry serves: only the
 * forms the app calls. async { }, async(owner) { } and async(task) start the block as a coroutine on
 * the main thread; each await runs its function on a background thread and resumes the block on the
 * main thread with the result, or with the exception the function threw. An exception the block
 * does not catch is thrown on the main thread. Built on the Kotlin standard library's coroutines.
 */
package co.metalab.asyncawait

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

private val background = Executors.newCachedThreadPool()

private fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class AsyncController internal constructor() {
    suspend fun <V> await(f: () -> V): V = suspendCoroutine { continuation ->
        background.execute {
            val result = runCatching(f)
            onMainThread { continuation.resumeWith(result) }
        }
    }
}

fun Any.async(c: suspend AsyncController.() -> Unit) {
    onMainThread { c.startCoroutine(AsyncController(), Continuation(EmptyCoroutineContext) { it.getOrThrow() }) }
}

@JvmName("asyncFor")
fun async(owner: Any, c: suspend AsyncController.() -> Unit) = owner.async(c)
