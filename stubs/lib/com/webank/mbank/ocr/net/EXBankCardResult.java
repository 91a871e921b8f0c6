// Stands in for WeBank OCR's EXBankCardResult (camera and recognition service, not here): the bank
// card number read from the card file (see WbCloudOcrSDK).
package com.webank.mbank.ocr.net;

public class EXBankCardResult {
    public String bankcardNo;
}
