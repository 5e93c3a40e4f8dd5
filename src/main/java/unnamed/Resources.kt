/*
 * Declares the argument types given to UseResourceContinuation: a holder of the Mutex for block
 * runs, a lock-and-source pair for flow runs, and a collector that relays items onward.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex

internal typealias ResourceLock = Mutex

internal class LockHolder(val resourceLock: ResourceLock)

internal class LockedSource(val resourceLock: Any, val source: Any)

internal class CollectionState

// Hands each item it gets on to sink.
internal class ForwardingCollector(private val sink: FlowCollector<Any?>, state: CollectionState) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = sink.emit(value)
}
