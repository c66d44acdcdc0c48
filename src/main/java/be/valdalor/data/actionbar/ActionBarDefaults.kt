/*
 * Singleton objects stand for fixed screens, while the data classes carry an id or a screen Class,
 * so their equality and logged text depend on that value.
 */
package be.valdalor.data.actionbar

/** The screens that tracking knows. */
sealed class ActionBarDefaults {
    data object Home : ActionBarDefaults()
    data object Default : ActionBarDefaults()
    data object Playlists : ActionBarDefaults()
    data object PlayerBar : ActionBarDefaults()
    data object QueueBar : ActionBarDefaults()
    data class Title(val id: String) : ActionBarDefaults()
    data class PlaylistKey(val id: String) : ActionBarDefaults()
    data class MiniPlayer(val screen: Class<*>) : ActionBarDefaults()
}
