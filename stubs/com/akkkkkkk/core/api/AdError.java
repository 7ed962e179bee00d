/*
 * Stand-in for the TopOn ad SDK's load error, which is not to be had here.
 */
package com.akkkkkkk.core.api;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
