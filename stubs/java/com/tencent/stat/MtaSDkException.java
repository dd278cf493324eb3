// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

/**
 * Thrown when the statistics service cannot be started.
 */
public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
