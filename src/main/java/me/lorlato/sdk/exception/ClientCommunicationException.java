package me.lorlato.sdk.exception;

/**
 * Thrown when communication with the service provider fails.
 */
public final class ClientCommunicationException extends SdkException {

    /**
     * Keeps the cause and puts its localized message after a fixed prefix.
     */
    public ClientCommunicationException(Exception e) {
        super("Communication with the service provider failed: " + e.getLocalizedMessage(), e);
    }
}
