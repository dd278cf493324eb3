// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

/**
 * Declared by StatService.startStatService; this stand-in never throws it.
 */
public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
