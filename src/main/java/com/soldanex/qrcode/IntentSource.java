/*
 * Declares four fixed source constants, with NONE as the no-source value.
 */
package com.soldanex.qrcode;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
