/*
 * Checked SDK exception that carries only a message, without a cause.
 */
package me.lorlato.sdk.exception;

public final class ValidationException extends SdkException {

    public ValidationException(String message) {
        super(message);
    }
}
