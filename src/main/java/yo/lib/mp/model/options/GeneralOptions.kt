package yo.lib.mp.model.options

object GeneralOptions {
    val parallax = Parallax()
    var isImmersiveMode = false

    class Parallax {
        var isEnabled = true
    }
}
