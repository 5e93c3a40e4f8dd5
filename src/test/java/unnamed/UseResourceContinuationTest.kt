/*
 * Checks UseResourceContinuation against one shared Mutex: kind 0 runs a block on the caller's
 * scope, kind 1 forwards flow items in order, and every run, returning or throwing, leaves the
 * lock free.
 */
package unnamed

import kotlin.test.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.sync.Mutex

class UseResourceContinuationTest {
    private val lock = Mutex()
    private val boom = Exception()

    /**
     * Runs a case that must throw, confirms the lock was released, then returns the error for
     * identity checks.
     */
    private suspend fun CoroutineScope.fails(kind: Int, first: Any, second: Any): Throwable {
        val e = assertFails { UseResourceContinuation(kind, first, second).run(this) }
        assertFalse(lock.isLocked)
        return e
    }

    @Test
    fun kindZeroRunsBlockOnScopeUnderLock() = runBlocking {
        var receiver: Any? = null
        // Records the receiver so the test can confirm the block ran on this exact scope while
        // locked.
        val block: suspend CoroutineScope.() -> Any? = { assertTrue(lock.isLocked); receiver = this }
        UseResourceContinuation(0, LockHolder(lock), block).run(this)
        assertSame(this, receiver)
        assertFalse(lock.isLocked)
    }

    @Test
    fun otherKindForwardsItemsInOrderUnderLock() = runBlocking {
        val got = mutableListOf<Any?>()
        val sink = FlowCollector<Any?> { assertTrue(lock.isLocked); got += it }
        UseResourceContinuation(1, LockedSource(lock, flowOf(1, 2, 3)), sink).run(this)
        assertEquals(listOf<Any?>(1, 2, 3), got)
        assertFalse(lock.isLocked)
    }

    @Test
    fun errorsAreRethrownWithLockFree() = runBlocking<Unit> {
        val block: suspend CoroutineScope.() -> Any? = { throw boom }
        assertSame(boom, fails(0, LockHolder(lock), block))
        assertSame(boom, fails(1, LockedSource(lock, flow<Any?> { throw boom }), FlowCollector<Any?> {}))
        val source = LockedSource(lock, emptyFlow<Any?>())
        // Since "x" is never a block or collector, every pairing, matched or mismatched, must end
        // in ClassCastException.
        for ((kind, first) in listOf(0 to LockHolder(lock), 1 to source, 0 to source, 1 to LockHolder(lock)))
            assertIs<ClassCastException>(fails(kind, first, "x"))
    }
}
