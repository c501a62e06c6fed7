package yo.lib.mp.model.options

object DebugOptions {
    /** The "debug_mode" flag of the options preferences, off unless set. */
    fun isDebugMode(): Boolean = Options.preferences().getBoolean("debug_mode", false)
}
