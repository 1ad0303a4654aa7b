package model

/** What a timer text last showed, so an unchanged tick is not redrawn. */
data class TextCacheKey(val text: String, val started: Boolean, val flags: Int)
