package rs.lib.mp.event

open class Event
