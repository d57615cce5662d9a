/*
 * Stores the activity, the parsed result and an optional raw ZXing Result, and supplies the shown
 * text from the parsed result's getDisplayResult, which no subclass here overrides.
 */
package com.soldanex.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.soldanex.qrcode.activity.CaptureActivity;

/**
 * Base of the handlers that ResultHandlerFactory creates, one for each type of parsed result.
 */
public abstract class ResultHandler {

    protected final CaptureActivity activity;
    protected final ParsedResult result;
    /**
     * The raw ZXing result; null except for PRODUCT, ISBN and TEXT handlers.
     */
    protected final Result rawResult;

    /**
     * The constructors are package-private, so only classes in this package can extend it; this
     * two-argument form passes null for rawResult.
     */
    ResultHandler(CaptureActivity activity, ParsedResult result) {
        this(activity, result, null);
    }

    ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    /**
     * The text that is shown for the result.
     */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }
}
