/*
 * Logs exceptions at error level under a fixed tag and prefixes each message with a caller label.
 * The overloads differ only in how the text after the label is built.
 */
package com.torvatec.wallbox.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ErrorHandler {

    private String loggerTag;

    public ErrorHandler(String loggerTag) {
        this.loggerTag = loggerTag;
    }

    public void logException(Throwable exception, String label) {

        final String errorMessageFormat = "%s: ";
        final String errorMessage = String.format(errorMessageFormat, label);

        Log.e(loggerTag, errorMessage, exception);
    }

    public void logException(Throwable exception, String label, String parameters) {

        // The parameters string is passed as an argument, not as a template, so percent signs in
        // it print as they are.
        final String errorMessageFormat = "%s: %s";
        final String errorMessage = String.format(errorMessageFormat, label, parameters);

        Log.e(loggerTag, errorMessage, exception);
    }

    public void logException(Throwable exception, String label, String parametersFormat, Object... parameters) {

        // The label fills the leading placeholder, the parameters fill the template
        final String argFormat = "%s: " + parametersFormat;

        // Example: label "copy", template "name=%s" and parameter "a" give "copy: name=a". A
        // template whose specifiers don't match the parameters makes String.format throw.
        final List<Object> args = new ArrayList<>();
        args.add(label);
        Collections.addAll(args, parameters);

        final String message = String.format(argFormat, args.toArray());

        Log.e(loggerTag, message, exception);
    }

}
