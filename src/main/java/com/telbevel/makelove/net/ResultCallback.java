/*
 * One-method callback receiving MultipartUploadTask's decrypted reply string.
 */
package com.telbevel.makelove.net;

public interface ResultCallback {

    public void onResult(String result);

}
