package i18n

import host.AppContext
import java.io.IOException
import java.util.Locale
import org.json.JSONObject

/**
 * Translates texts into the device's language from the app's translation for it, the file
 * assets/i18n/<language>.json that maps each English text to its translation.
 */
object Localizer {
    private var language: String? = null
    private var texts = JSONObject()

    /** Returns the translation of [key], or [key] unchanged when there is none. */
    fun get(key: String): String {
        val deviceLanguage = Locale.getDefault().language
        if (deviceLanguage != language) {
            texts = load(deviceLanguage)
            language = deviceLanguage
        }
        return texts.optString(key, key)
    }

    private fun load(language: String): JSONObject = try {
        AppContext.getInstance().context.assets.open("i18n/$language.json").bufferedReader().use { JSONObject(it.readText()) }
    } catch (e: IOException) {
        JSONObject()
    }
}
