package be.valdalor.logic

/** A repository's answer: the data, or the failure with a title and a message to show. */
sealed class LoadResult<out T> {
    class Success<T>(val data: T) : LoadResult<T>()

    class Failure(val error: Throwable, val title: String, val message: String) : LoadResult<Nothing>()
}
