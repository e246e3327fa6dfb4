package com.torvitor.network;

/**
 * An app error (success false) from the server, as an exception.
 */
public class AppErrorException extends RuntimeException {
    public final HttpResponse<?> response;

    public AppErrorException(HttpResponse<?> response) {
        super(response.message);
        this.response = response;
    }
}
