/*
 * Thrown when getSDK receives an argument that is neither a class name nor an Activity.
 */
package com.telvato.exception;

public class ArgsTypeErrorException extends Exception {

    public ArgsTypeErrorException(String message) {
        super(message);
    }
}
