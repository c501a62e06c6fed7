package rs.lib.mp.event

fun interface EventListener<E : Event> {
    fun onEvent(event: E)
}
