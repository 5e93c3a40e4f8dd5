package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex

internal typealias ResourceLock = Mutex
internal typealias Collectable = Flow<Any?>
internal typealias ItemSource = Flow<Any?>
internal typealias ItemSink = FlowCollector<Any?>

internal class LockHolder(val resourceLock: ResourceLock)

internal class LockedSource(val resourceLock: Any, val source: Any)

internal class CollectionState

// Hands each item it gets on to sink.
internal class ForwardingCollector(private val sink: ItemSink, state: CollectionState) : ItemSink {
    override suspend fun emit(value: Any?) = sink.emit(value)
}
