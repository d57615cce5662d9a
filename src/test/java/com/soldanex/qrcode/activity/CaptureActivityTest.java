/*
 * Confirms that the launcher activity shows decoded text: it starts whatever activity the
 * package's launch intent names, passes a QR result holding a URI to handleDecode, and reads the
 * text back from the first child of the content view.
 */
package com.soldanex.qrcode.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void launchedAppShowsDecodedText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher activity is not a CaptureActivity,
        // so the test also pins which activity starts the app.
        Class<? extends CaptureActivity> started = Class.forName(launch.getComponent().getClassName())
                .asSubclass(CaptureActivity.class);
        CaptureActivity activity = Robolectric.buildActivity(started, launch).setup().get();

        activity.handleDecode(new Result("http://example.com/", null, null, BarcodeFormat.QR_CODE));

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("http://example.com/", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
