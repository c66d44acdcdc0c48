package be.valdalor.ui.playlist

/** A playlist item as wide as the dimension `playlist_item_width` (a row), or as its column (a grid). */
enum class PlaylistItemSize {
    FIXED_WIDTH,
    NO_FIXED_WIDTH
}
