package me.lorlato.sdk.exception;

/**
 * Thrown when a request cannot be signed.
 */
public final class SigningException extends SdkException {

    /**
     * Keeps the cause; the message is the cause's toString().
     */
    public SigningException(Exception cause) {
        super(cause);
    }
}
