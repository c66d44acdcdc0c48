package app.base.service.analytics

/** What the user does in the player and the mini player, with the media id it acts on. */
sealed class PlayerEvent {
    data class Play(val mediaId: String) : PlayerEvent()
    data class Pause(val mediaId: String) : PlayerEvent()
    data class Seek(val mediaId: String, val position: Long) : PlayerEvent()
    data class Rewind(val mediaId: String) : PlayerEvent()
    data class FastForward(val mediaId: String) : PlayerEvent()
    data class Previous(val mediaId: String) : PlayerEvent()
    data class Next(val mediaId: String) : PlayerEvent()
    data class Share(val mediaId: String) : PlayerEvent()
    data class OpenArticle(val mediaId: String) : PlayerEvent()
    data object Close : PlayerEvent()
}
