package me.lorlato.sdk.exception;

/**
 * Carries only a message, so there is no cause to chain.
 */
public final class ValidationException extends KiipException {

    public ValidationException(String message) {
        super(message);
    }
}
