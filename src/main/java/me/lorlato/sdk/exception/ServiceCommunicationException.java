package me.lorlato.sdk.exception;

/**
 * Thrown when communication with the service provider fails.
 */
public final class ServiceCommunicationException extends SdkException {

    /**
     * Keeps the cause and puts its localized message after a fixed prefix.
     */
    public ServiceCommunicationException(Exception e) {
        super("Communication with the service provider failed: " + e.getLocalizedMessage(), e);
    }
}
