// Stand-in for the WindMill ad SDK (com.windmill.sdk.WindMillError): the error given to load listeners.
package com.windmill.sdk;

public class WindMillError {
    private final String message;

    public WindMillError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
