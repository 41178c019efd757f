package me.lorlato.sdk.auth;

import me.lorlato.sdk.exception.ClientCommunicationException;
import me.lorlato.sdk.exception.SigningException;
import me.lorlato.sdk.exception.ValidationException;

/**
 * Signs a request in place.
 */
public interface RequestSigner {

    /**
     * Signs the request, writing the signature into it.
     *
     * @param request The request to sign, of the type the implementation expects
     * @throws ValidationException If the signer lacks a key, secret or signature method
     * @throws ClientCommunicationException If the request's body cannot be read
     * @throws SigningException If the signature cannot be computed
     */
    void sign(Object request) throws ValidationException, ClientCommunicationException,
            SigningException;
}
