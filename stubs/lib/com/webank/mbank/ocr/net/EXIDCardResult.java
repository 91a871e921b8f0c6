// Stands in for WeBank OCR's EXIDCardResult (camera and recognition service, not here): the ID
// card fields read from the card file (see WbCloudOcrSDK).
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public String name;
    public String cardNum;
    public String frontFullImageSrc;
    public String validDate;
    public String backFullImageSrc;
}
