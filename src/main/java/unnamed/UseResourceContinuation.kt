/*
 * Runs work while holding a ResourceLock: kind 0 invokes a suspend block with the scope as
 * receiver, and any other kind collects a Flow into a FlowCollector through a
 * ForwardingCollector. Each branch unlocks on both normal and thrown exit and rethrows the error.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Runs work while holding a ResourceLock: kind 0 runs a block, any other kind forwards a source into a sink.
internal class UseResourceContinuation(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) {
    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // A wrong type for first fails here, before lock(); a wrong type for second fails
                // inside try, so the lock is released.
                val resourceLock = (first as LockHolder).resourceLock
                resourceLock.lock()
                try {
                    @Suppress("UNCHECKED_CAST")
                    (second as suspend CoroutineScope.() -> Any?).invoke(scope)
                } catch (e: Throwable) {
                    // Unlocking here and again after try never both happen, because this path
                    // rethrows.
                    resourceLock.unlock(null)
                    throw e
                }
                resourceLock.unlock(null)
            }
            else -> {
                val owner = first as LockedSource
                val resourceLock = owner.resourceLock as ResourceLock
                resourceLock.lock()
                try {
                    // Each call gets a fresh state that only this collector shares.
                    val state = CollectionState()
                    val source = owner.source as Flow<Any?>
                    val collector = ForwardingCollector(second as FlowCollector<Any?>, state)
                    source.collect(collector)
                } catch (e: Throwable) {
                    resourceLock.unlock(null)
                    throw e
                }
                resourceLock.unlock(null)
            }
        }
    }
}
