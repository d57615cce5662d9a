/*
 * Drives ResultHandlerFactory.makeResultHandler with one sample payload per parsed result type and
 * checks the concrete handler class it returns, that the handler keeps the activity it was given,
 * and whether it also keeps the raw Result.
 */
package com.soldanex.qrcode.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.soldanex.qrcode.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerFactoryTest {

    @Test
    public void picksTheHandlerOfTheParsedType() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Each row is text, barcode format, expected handler class, and whether rawResult must be
        // the same Result; the second EAN-13 row starts with 978, which ZXing's parser treats as
        // an ISBN rather than a plain product.
        Object[][] cases = {
                {"http://example.com/", BarcodeFormat.QR_CODE, URIResultHandler.class, false},
                {"tel:+15551234", BarcodeFormat.QR_CODE, TelResultHandler.class, false},
                {"MECARD:N:Smith,John;TEL:5551234;;", BarcodeFormat.QR_CODE, AddressBookResultHandler.class, false},
                {"mailto:a@example.com", BarcodeFormat.QR_CODE, EmailAddressResultHandler.class, false},
                {"geo:40.7,-74.0", BarcodeFormat.QR_CODE, GeoResultHandler.class, false},
                {"sms:+15551234", BarcodeFormat.QR_CODE, SMSResultHandler.class, false},
                {"BEGIN:VEVENT\r\nSUMMARY:Meet\r\nDTSTART:20260101T100000Z\r\nEND:VEVENT", BarcodeFormat.QR_CODE,
                        CalendarResultHandler.class, false},
                {"WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, WifiResultHandler.class, false},
                {"5901234123457", BarcodeFormat.EAN_13, ProductResultHandler.class, true},
                {"9780306406157", BarcodeFormat.EAN_13, ISBNResultHandler.class, true},
                {"just some text", BarcodeFormat.QR_CODE, TextResultHandler.class, true},
        };
        for (Object[] c : cases) {
            Result raw = new Result((String) c[0], null, null, (BarcodeFormat) c[1]);
            ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity, raw);
            assertEquals((String) c[0], c[2], handler.getClass());
            // activity and rawResult are protected fields, readable here because the test shares
            // their package; the text given as message names the failing row.
            assertSame(activity, handler.activity);
            assertSame((String) c[0], (Boolean) c[3] ? raw : null, handler.rawResult);
        }
    }
}
