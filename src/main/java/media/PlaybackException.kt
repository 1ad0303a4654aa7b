package media

/**
 * A failed connection to the media app; errorCode 1000 means it is offline or not logged in.
 */
class PlaybackException(val errorCode: Int, message: String? = null) : Exception(message)
