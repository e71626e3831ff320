/*
 * Checked exception that createFloatLayout throws when overlay drawing isn't permitted.
 */
package com.zalnodex.uniplugin.exception;

public class PermissonException extends Exception {

    public PermissonException(String message) {
        super(message);
    }
}
