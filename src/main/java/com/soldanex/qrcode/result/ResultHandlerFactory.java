/*
 * Turns a raw ZXing scan result into a handler that fits its content type. ZXing's ResultParser
 * first classifies the raw text into a typed ParsedResult. A switch on that type then creates the
 * matching handler, bound to the capture activity.
 */
package com.soldanex.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.soldanex.qrcode.activity.CaptureActivity;

/**
 * Handles results of different types. Creates the appropriate
 * {@link ResultHandler}s, depending on the result.
 */
public final class ResultHandlerFactory {

    /**
     * The private constructor keeps this class to its static factory methods only.
     */
    private ResultHandlerFactory() {
    }


    /**
     * Returns a new handler on every call. The product, ISBN and text handlers also receive the
     * raw result. TEXT, and any type not listed here, falls through to TextResultHandler.
     */
    public static ResultHandler makeResultHandler(CaptureActivity activity,
            Result rawResult) {
        // 解析扫描结果，生成ParsedResult，再根据整描结果的类型，使用相应ResultHandlerer进行处理
        ParsedResult result = parseResult(rawResult);
        // 根据整描结果的不同，使用 switch
        // 语句进行相应操作，也就是根据不同ParsedResult—>Result—>handler 来创建handler
        switch (result.getType()) {

            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result);
            case EMAIL_ADDRESS:
                return new EmailAddressResultHandler(activity, result);
            case PRODUCT:
                return new ProductResultHandler(activity, result, rawResult);
            case URI:
                return new URIResultHandler(activity, result);
            case GEO:
                return new GeoResultHandler(activity, result);
            case TEL:
                return new TelResultHandler(activity, result);
            case SMS:
                return new SMSResultHandler(activity, result);
            case CALENDAR:
                return new CalendarResultHandler(activity, result);
            case WIFI:
                return new WifiResultHandler(activity, result);
            case ISBN:
                return new ISBNResultHandler(activity, result, rawResult);
            case TEXT:
            default:
                return new TextResultHandler(activity, result, rawResult);
        }
    }

    /**
     * 解析各种文本类型。
     */
    private static ParsedResult parseResult(Result rawResult) {
        // ZXing tries its known result parsers in turn and returns the first typed match, or a
        // plain text result when none matches.
        return ResultParser.parseResult(rawResult);
    }
}
