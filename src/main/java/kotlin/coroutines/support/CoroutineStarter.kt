/*
 * Starts or resumes coroutines through their interceptor in cancellable mode, and routes any
 * exception thrown while doing so to the completion continuation. All three start paths share
 * resumeWithFailure, so a failure is reported to the completion and also propagates to whoever
 * called the starter.
 */
package kotlin.coroutines.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

object CoroutineStarter {
    @InternalCoroutinesApi
    @JvmStatic
    fun resumeWithFailure(c: Continuation<*>, e: Throwable) {
        // The failure goes to the completion first and is then rethrown, so the caller of the
        // starter sees it too; this function never returns normally.
        c.resumeWithException(e)
        throw e
    }

    @InternalCoroutinesApi
    @JvmStatic
    fun <T> startCoroutineCancellable(block: suspend () -> T, completion: Continuation<T>) {
        try {
            // The coroutine is created without interception, wrapped by its context's interceptor,
            // and then started by resuming it with Unit.
            block.createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithFailure(completion, e)
        }

    }


    @InternalCoroutinesApi
    @JvmStatic
    fun <R, T> startCoroutineCancellableWithReceiver(block: suspend R.() -> T, receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
        try {
            // onCancellation, when given, is handed to the cancellable resume along with the start
            // signal.
            block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithFailure(completion, e)
        }
    }

    @InternalCoroutinesApi
    @JvmStatic
    fun resumeCancellable(
        continuation: Continuation<Unit>,
        completion: Continuation<*>
    ){
        try {
            // Unlike the two functions above, nothing is created here: an existing continuation is
            // intercepted and resumed with Unit.
            continuation.intercepted().resumeCancellableWith(
                Result.success(
                    Unit
                ))
        } catch (e: Throwable) {
            resumeWithFailure(completion, e)
        }
    }
}
