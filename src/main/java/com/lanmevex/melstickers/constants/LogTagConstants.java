/*
 * Holds a common tag string for error logging.
 */
package com.lanmevex.melstickers.constants;

public class LogTagConstants {

    public static String ERROR_TAG = "ERROR";

}
