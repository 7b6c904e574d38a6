// Stand-in for DataFixerUpper's DataResult (not the real library): written from the mod's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value (success) or an error message. */
public final class DataResult<R> {
    /** The error side of a result. */
    public record Error<R>(String message) {
    }

    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Calls the supplier at once and keeps no partial value or lifecycle, unlike DataFixerUpper,
     * whose error result keeps the supplier, calls it only when the message is read, and can carry
     * a partial value.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        String text = message.get();
        return new DataResult<>(null, text == null ? "error" : text);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(error)) : Optional.empty();
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return isSuccess() ? success(function.apply(value)) : new DataResult<>(null, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return isSuccess() ? function.apply(value) : new DataResult<>(null, error);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return isSuccess() ? this : new DataResult<>(null, function.apply(error));
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(error);
        return value;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]";
    }
}
