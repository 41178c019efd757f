/*
 * Checked base exception for SDK errors; its three constructors pass a message, a cause or both
 * straight to Exception.
 */
package me.lorlato.sdk.exception;

/**
 * Abstract base exception of the SDK.
 */
public abstract class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
