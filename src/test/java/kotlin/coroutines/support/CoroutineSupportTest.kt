/*
 * Tests the start helpers in CoroutineStarter and UndispatchedCoroutines with two fakes: a
 * Completion that only records the Result it is resumed with, and a QueueDispatcher that parks
 * dispatched blocks so the test decides when they run. The checks cover dispatched start, a
 * dispatcher that throws, undispatched start up to the first suspension, and failure before any
 * suspension. They also cover undispatchedOrReturn returning a value, returning
 * COROUTINE_SUSPENDED or throwing, including suspending while a child runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package kotlin.coroutines.support

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.suspendCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test

class CoroutineSupportTest {

    /** Keeps the result it is resumed with. */
    private class Completion<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    /** Queues what it is given to dispatch. */
    private class QueueDispatcher : CoroutineDispatcher() {
        val queue = ArrayDeque<Runnable>()
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            queue.add(block)
        }
    }

    @Test
    fun startCoroutineCancellableRunsTheBlockThroughItsDispatcher() {
        val dispatcher = QueueDispatcher()
        val completion = Completion<String>(dispatcher)
        // Starting dispatches rather than running, so nothing completes until the queued block is
        // run.
        CoroutineStarter.startCoroutineCancellable(suspend { "done" }, completion)
        assertNull(completion.result)
        assertEquals(1, dispatcher.queue.size)
        dispatcher.queue.removeFirst().run()
        assertEquals("done", completion.result!!.getOrThrow())
    }

    @Test
    fun startCoroutineCancellableReportsAFailedDispatchAndRethrows() {
        val refused = IllegalStateException("refused")
        val dispatcher = object : CoroutineDispatcher() {
            // Throws from dispatch, so the start can't hand the coroutine to any thread.
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw refused
        }
        val completion = Completion<String>(dispatcher)
        try {
            CoroutineStarter.startCoroutineCancellable(suspend { "never" }, completion)
            fail()
        } catch (e: IllegalStateException) {
            assertSame(refused, e)
        }
        // The same exception is both thrown to the caller and given to the completion as a
        // failure.
        assertSame(refused, completion.result!!.exceptionOrNull())
    }

    @Test
    fun startUndispatchedRunsOnTheCallingThreadUpToTheFirstSuspension() {
        val dispatcher = QueueDispatcher()
        val completion = Completion<String>(dispatcher)
        var ranOn: Thread? = null
        var suspended: Continuation<Unit>? = null
        UndispatchedCoroutines.startUndispatched(suspend {
            ranOn = Thread.currentThread()
            // suspendCoroutine stores the continuation and suspends, so startUndispatched returns
            // with the block only half run.
            suspendCoroutine<Unit> { suspended = it }
            "resumed"
        }, completion)
        assertSame(Thread.currentThread(), ranOn)
        assertNull(completion.result)
        // the resume after the suspension goes through the dispatcher
        suspended!!.resume(Unit)
        assertNull(completion.result)
        dispatcher.queue.removeFirst().run()
        assertEquals("resumed", completion.result!!.getOrThrow())
    }

    @Test
    fun startUndispatchedHandsAnEarlyFailureToTheCompletion() {
        val completion = Completion<String>()
        // The throw comes before any suspension, yet it reaches the completion as a failure
        // instead of escaping the call.
        UndispatchedCoroutines.startUndispatched(suspend { throw IOException("early") }, completion)
        assertEquals("early", completion.result!!.exceptionOrNull()!!.message)
    }

    /**
     * Each call builds a fresh ScopeCoroutine with a throwaway completion.
     */
    private fun scope() = ScopeCoroutine(EmptyCoroutineContext, Completion<String>())

    @Test
    fun undispatchedOrReturnGivesTheValueSuspendedOrThrows() {
        // The receiver 2 goes unused by the blocks; each call gets a fresh scope.
        assertEquals("value", UndispatchedCoroutines.undispatchedOrReturn(scope(), 2) { "value" })
        // The block reports COROUTINE_SUSPENDED without ever resuming, and undispatchedOrReturn
        // passes that marker up.
        assertSame(COROUTINE_SUSPENDED, UndispatchedCoroutines.undispatchedOrReturn(scope(), 2) {
            suspendCoroutineUninterceptedOrReturn<String> { COROUTINE_SUSPENDED }
        })
        try {
            UndispatchedCoroutines.undispatchedOrReturn(scope(), 2) { throw IOException("failed") }
            fail()
        } catch (e: IOException) {
            assertEquals("failed", e.message)
        }
    }

    @Test
    fun undispatchedOrReturnSuspendsWhileChildrenRun() {
        val completion = Completion<String>()
        val scope = ScopeCoroutine(EmptyCoroutineContext, completion)
        var child: Continuation<Unit>? = null
        // The scope is the receiver, so launch makes a child of it; although the block returns
        // "value", the call suspends while that child is active.
        assertSame(COROUTINE_SUSPENDED, UndispatchedCoroutines.undispatchedOrReturn(scope, scope) {
            // Unconfined: the child goes on on this thread when resumed
            launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { suspendCoroutine<Unit> { child = it } }
            "value"
        })
        assertNull(completion.result)
        // Resuming the child lets it finish, and only then does the scope resume completion with
        // the block's value.
        child!!.resume(Unit)
        assertEquals("value", completion.result!!.getOrThrow())
    }
}
