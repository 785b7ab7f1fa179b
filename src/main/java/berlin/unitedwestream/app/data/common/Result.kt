/*
 * Holds either an error value or a success value. The extension functions chain steps on the
 * success side and pass an Error through untouched. Most of them are built on flatMap, which in
 * turn relies on either.
 */
package berlin.unitedwestream.app.data.common

sealed class Result<out L, out R> {
    data class Error<L>(val errorValue: L) : Result<L, Nothing>()
    data class Success<R>(val successValue: R) : Result<Nothing, R>()

    fun isSuccess(): Boolean = this is Success<R>
    fun isError(): Boolean = this is Error<L>

    /**
     * These build a new Result from the argument alone and ignore the receiver.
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

// Composes two functions: the result of this one is passed on to f.
fun <A, B, C> ((A) -> B).c(f: (B) -> C): (A) -> C = {
    f(this(it))
}

fun <T> success(value: T): Result.Success<T> = Result.Success(value)

/**
 * either returns Any, so the cast restores the type. An Error is rebuilt with the same value, and
 * fn never runs.
 */
fun <T, L, R> Result<L, R>.flatMap(
        fn: (R) -> Result<L, T>
): Result<L, T> =
        either(
                { error(it) },
                fn
        ) as Result<L, T>

/**
 * Example: Success(2).map { it * 3 } gives Success(6), while an Error stays the same Error.
 */
fun <T, L, R> Result<L, R>.map(
        fn: (R) -> T
): Result<L, T> =
        flatMap(
                fn = fn
                        .c { success(it) }
        )

/**
 * If fn returns an Error, that Error is the result. Otherwise the original value a is paired with
 * fn's value b.
 */
fun <T, L, R> Result<L, R>.zipWith(
        fn: (R) -> Result<L, T>
): Result<L, Pair<R, T>> =
        either(
                { this },
                { a ->
                    fn(a).map { b -> Pair(a, b) }
                }
        ) as Result<L, Pair<R, T>>

/**
 * Only an Error reaches fn, which may recover into a Success. A Success is returned as it is.
 */
fun <L, R> Result<L, R>.onErrorNext(fn: (L) -> Result<L, R>): Result<L, R> =
        either(
                fn,
                { this }
        ) as Result<L, R>

fun <L, R, NR> Result<L, R>.ifThenOrElse(
        condition: (R) -> Boolean,
        then: (R) -> Result<L, NR>,
        orElse: (R) -> Result<L, NR>
): Result<L, NR> = flatMap { if (condition(it)) then(it) else orElse(it) }

fun <L, R, NR> Result<L, R>.ifThenOrError(
        condition: (R) -> Boolean,
        then: (R) -> Result<L, NR>,
        error: L
): Result<L, NR> = flatMap { if (condition(it)) then(it) else Result.Error(error) }

fun <L, R> Result<L, R>.ifThen(
        condition: (R) -> Boolean,
        then: (R) -> Result<L, R>
): Result<L, R> = flatMap { if (condition(it)) then(it) else Result.Success(it) }

fun <L, R, NR> Result<L, R>.ifThenOrDefault(
        condition: (R) -> Boolean,
        then: (R) -> Result<L, NR>,
        default: NR
): Result<L, NR> = flatMap { if (condition(it)) then(it) else Result.Success(default) }
