/*
 * A checked exception that wraps a cause under a fixed message about a webp parsing error.
 */
package com.lanmevex.melstickers.exception;

public class ParsingWebpImageRuntimeException extends Exception {

    public ParsingWebpImageRuntimeException(Throwable cause) {
        super("Parsing webp image get runtime error!", cause);
    }
}
