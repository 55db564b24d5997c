/*
 * Runs suspending blocks at once on the calling thread, without a dispatcher, and either forwards
 * their outcome to a completion continuation or returns it to the caller. The four start functions
 * differ only in whether a receiver is passed and whether the completion's thread context is
 * installed around the first run. Each one reports a synchronous throw or an immediate result to
 * the completion, and leaves a suspended block to resume the completion itself later. The two
 * undispatchedOrReturn functions instead complete a ScopeCoroutine with the block's result and
 * turn its final state into a return value, COROUTINE_SUSPENDED or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.coroutines.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object UndispatchedCoroutines {
    @JvmStatic
    fun <T> startUndispatched(block: suspend () -> T, uCont: Continuation<T>) {
        // Every later resume goes to the continuation returned by the probe rather than to uCont
        // directly.
        val actualCompletion = probeCoroutineCreated(uCont)
        val result = try {
            val context = uCont.context
            // The thread-context elements of uCont's context are installed only for the
            // synchronous part of the block; the finally restores the old values even if the block
            // throws.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWithException(e)
            // A throw before the first suspension is reported to the completion instead of
            // escaping to the caller.
            return
        }
        // Only an immediate result is forwarded here; a block that suspended resumes
        // actualCompletion itself later, so forwarding now would resume it a second time.
        if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
    }


    @JvmStatic
    fun <R, T> startUndispatchedWithReceiver(block: suspend R.() -> T, receiver: R, uCont: Continuation<T>) {
        val actualCompletion = probeCoroutineCreated(uCont)
        val result = try {
            val context = uCont.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWithException(e)
            return
        }
        if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
    }


    @InternalCoroutinesApi
    @JvmStatic
    fun <T> startUndispatchedNoContext(block: suspend () -> T, uCont: Continuation<T>) {
        // Same flow as startUndispatched, but no thread-context elements are installed around the
        // block.
        val actualCompletion = probeCoroutineCreated(uCont)
        val result = try {
            block.startCoroutineUninterceptedOrReturn(actualCompletion)
        } catch (e: Throwable) {
            actualCompletion.resumeWithException(e)
            return
        }
        if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
    }

    @InternalCoroutinesApi
    @JvmStatic
    fun <R, T> startUndispatchedWithReceiverNoContext(block: suspend R.() -> T, receiver: R, uCont: Continuation<T>) {
        val actualCompletion = probeCoroutineCreated(uCont)
        val result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } catch (e: Throwable) {
            actualCompletion.resumeWithException(e)
            return
        }
        if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
    }


    /**
     * Runs given [block] of code in an undispatched manner in [scope]. Returns [COROUTINE_SUSPENDED]
     * if it suspended, otherwise the completed value, or throws the failure it completed with.
     */
    @InternalCoroutinesApi
    @JvmStatic
    fun <T, R> undispatchedOrReturn(scope: ScopeCoroutine<T>, s: R, block: suspend R.() -> T): Any? {
        // A synchronous throw is wrapped as CompletedExceptionally so it goes through the same
        // completion path as a normal result.
        val result = try {
            block.startCoroutineUninterceptedOrReturn(s, scope)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }
        if (result === COROUTINE_SUSPENDED) return result
        // makeCompletingOnce finishes the scope with the result; COMPLETING_WAITING_CHILDREN means
        // children are still running, so the caller is told to suspend until they finish.
        val state = scope.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val cause = state.cause
            val uCont = scope.uCont
            // When stack-trace recovery is on and uCont is a stack frame, the cause is rethrown
            // with that frame's trace added; otherwise the original cause is thrown.
            throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
        }
        // unboxState unwraps the stored completion value into the plain result handed back to the
        // caller.
        return state.unboxState()
    }


    /**
     * Same as [undispatchedOrReturn], except that a timeout of [scope] itself is not rethrown:
     * the block's own result is returned instead.
     */
    @InternalCoroutinesApi
    @JvmStatic
    fun <T, R> undispatchedOrReturnIgnoreTimeout(
        scope: ScopeCoroutine<T>,
        s: R,
        block: suspend R.() -> T
    ): Any? {
        val result = try {
            block.startCoroutineUninterceptedOrReturn(s, scope)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }
        if (result === COROUTINE_SUSPENDED) return result
        val state = scope.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val ex = state.cause
            (ex as? TimeoutCancellationException)?.let {
                if (it.coroutine === scope) {
                    // If the block itself failed, its own cause is thrown instead of the timeout,
                    // with the same stack-trace recovery.
                    if (result is CompletedExceptionally) { // recover
                        val resultCause = result.cause
                        val resultCont = scope.uCont
                        throw if (RECOVER_STACK_TRACES && resultCont is CoroutineStackFrame) recoverFromStackFrame(resultCause, resultCont) else resultCause
                    }
                    return result
                }
            }
            // Any other cause, including a timeout from a different coroutine, is rethrown as in
            // undispatchedOrReturn.
            val uCont = scope.uCont
            throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(ex, uCont) else ex
        }
        return state.unboxState()
    }

}
