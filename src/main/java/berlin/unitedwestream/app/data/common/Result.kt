package berlin.unitedwestream.app.data.common

/**
 * Error and Success use Nothing for the unused side, so either one is a Result of any other type
 * argument.
 */
sealed class Result<out L, out R> {
    data class Error<L>(val errorValue: L) : Result<L, Nothing>()
    data class Success<R>(val successValue: R) : Result<Nothing, R>()

    fun isSuccess(): Boolean = this is Success<R>
    fun isError(): Boolean = this is Error<L>

    /**
     * These ignore the receiver and build new instances.
     */
    fun <L> error(a: L) = Error<L>(a)
    fun <R> success(b: R) = Success<R>(b)

    fun either(fnL: (L) -> Any, fnR: (R) -> Any): Any =
        when (this) {
            is Error -> fnL(errorValue)
            is Success -> fnR(successValue)
        }

    fun eitherUnit(fnL: (L) -> Unit, fnR: (R) -> Unit): Unit =
        when (this) {
            is Error -> fnL(errorValue)
            is Success -> fnR(successValue)
        }
}
