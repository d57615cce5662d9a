/*
 * Handler for email address results; it uses the two-argument base constructor, so rawResult stays
 * null.
 */
package com.soldanex.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.soldanex.qrcode.activity.CaptureActivity;

public final class EmailAddressResultHandler extends ResultHandler {

    public EmailAddressResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
    }
}
