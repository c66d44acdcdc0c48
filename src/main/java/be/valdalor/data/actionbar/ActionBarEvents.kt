package be.valdalor.data.actionbar

/** What the user does on a playlist. */
sealed class ActionBarEvents {
    data class ShareMenuEvent(val playlistId: String) : ActionBarEvents()
    data class ShareEvent(val playlistId: String) : ActionBarEvents()
    data class QueueEvent(val playlistId: String) : ActionBarEvents()
}
