/*
 * Runs UseResourceContinuation twice on one Mutex: kind 0 with a scope block, kind 1 with the
 * argument flow and a printing collector.
 */
package unnamed

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.sync.Mutex

fun main(args: Array<String>) = runBlocking {
    val lock = Mutex()
    val block: suspend CoroutineScope.() -> Any? = { println("block ran, lock held: ${lock.isLocked}") }
    UseResourceContinuation(0, LockHolder(lock), block).run(this)
    UseResourceContinuation(1, LockedSource(lock, args.asFlow()), FlowCollector<Any?> { println(it) }).run(this)
    // Prints true once neither run still holds the lock.
    println("lock free: ${!lock.isLocked}")
}
