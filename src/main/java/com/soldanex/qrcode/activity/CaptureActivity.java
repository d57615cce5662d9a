/*
 * Displays decoded barcode text: onCreate makes one TextView the entire content view, and
 * handleDecode asks ResultHandlerFactory for a handler and writes that handler's display text into
 * it.
 */
package com.soldanex.qrcode.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.Result;
import com.soldanex.qrcode.result.ResultHandler;
import com.soldanex.qrcode.result.ResultHandlerFactory;

/**
 * The app's start. A decoded barcode lands in handleDecode, and its text is shown on screen.
 */
public final class CaptureActivity extends Activity {

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
    }

    /**
     * A valid barcode has been found: picks its handler and shows the result's text.
     */
    public void handleDecode(Result rawResult) {
        // resultView is assigned in onCreate, so handleDecode must not be called before the
        // activity is created.
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
        resultView.setText(resultHandler.getDisplayContents());
    }
}
