/*
 * Declares a single-method contract that turns one input string into a formatted output string.
 */
package com.soldanex.qrcode.encode;

interface Formatter {

    public String format(String input);
}
