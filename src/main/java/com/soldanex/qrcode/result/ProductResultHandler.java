/*
 * Handler for product code results; it passes the raw ZXing Result as well, so the base keeps it
 * in rawResult.
 */
package com.soldanex.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.soldanex.qrcode.activity.CaptureActivity;

public final class ProductResultHandler extends ResultHandler {

    public ProductResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
