/*
 * Handler for geographic location results; it uses the two-argument base constructor, so rawResult
 * stays null.
 */
package com.soldanex.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.soldanex.qrcode.activity.CaptureActivity;

public final class GeoResultHandler extends ResultHandler {

    public GeoResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
    }
}
