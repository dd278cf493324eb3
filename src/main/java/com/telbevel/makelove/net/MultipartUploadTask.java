/*
 * Uploads text fields and files as one multipart/form-data POST on a background thread and hands
 * the decrypted reply to a ResultCallback. start creates and runs a task. doInBackground encrypts
 * any userId entry, then postMultipart writes the parts and reads the body, and onPostExecute
 * decrypts it on the main thread. Network or I/O failures give an empty reply instead of an error.
 */
package com.telbevel.makelove.net;

import android.os.AsyncTask;

import com.telbevel.makelove.util.CipherUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

public class MultipartUploadTask extends AsyncTask {

    private String url = "";
    /**
     * Field name to value; entries with null values are skipped when writing.
     */
    private Map<String, String> textParams;
    /**
     * Field name to local file path; the file's name is sent as the filename.
     */
    private Map<String, String> fileParams;
    ResultCallback callback;

    public MultipartUploadTask(String url, Map<String, String> textParams, Map<String, String> fileParams, ResultCallback callback) {
        super();
        this.url = url;
        this.textParams = textParams;
        this.fileParams = fileParams;
        this.callback = callback;
    }

    public static void start(String url, Map<String, String> textParams, Map<String, String> fileParams, ResultCallback callback) {
        MultipartUploadTask task = new MultipartUploadTask(url, textParams, fileParams, callback);
        // Runs on the shared thread pool instead of the default serial executor, so uploads do not
        // wait behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        //将用户id加密传入
        if (textParams.containsKey("userId")) {
            // Replaces the value in the caller's own map, so a map reused for a second task would
            // have its already-encrypted userId encrypted again.
            String enStr = CipherUtil.encrypt(textParams.get("userId"),CipherUtil.key,CipherUtil.iv);
            textParams.put("userId",enStr);
        }
        // Printed after encryption, so the log shows the encrypted userId.
        System.out.println("textMap: " + textParams.toString());
        System.out.println("fileMap: " + fileParams.toString());
        return postMultipart(url, textParams, fileParams);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread and decrypts the whole body, including the newline the reader
        // adds after each line.
        String deStr = CipherUtil.decrypt((String) o,CipherUtil.key,CipherUtil.iv);
        callback.onResult(deStr);
    }


    /**
     * Each part starts with newLine + prefix + boundary + newLine, and the body ends with newLine
     * + prefix + boundary + prefix + newLine.
     */
    private static final String newLine = "\r\n";
    private static final String prefix = "--";
    /**
     * Must match the boundary in the Content-Type header, since the server splits the body on it.
     */
    private static final String boundary = "---------------------------123821742118716";

    /**
     * Writes every part straight to the connection's output stream, then reads the reply line by
     * line; it returns "" when any step throws.
     */
    private String postMultipart(String url,
                                 Map<String, String> textParams,
                                 Map<String, String> fileParams) {

        HttpURLConnection conn = null;
        String result = "";
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            // Connect and read timeouts in milliseconds: 14 s to connect, 30 s for each read.
            conn.setConnectTimeout(14000);
            conn.setReadTimeout(30000);

            // Output must be enabled before getOutputStream so the request body can be written.
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setUseCaches(false);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            // The boundary here tells the server where each part starts and ends.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());


            // text
            if (textParams != null) {
                // For example {name: a} gives \r\n--boundary\r\nContent-Disposition: form-data;
                // name="name"\r\n\r\na.
                StringBuffer sb = new StringBuffer();
                Iterator txtIter = textParams.entrySet().iterator();
                while (txtIter.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) txtIter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }
                    sb.append(newLine).append(prefix).append(boundary).append(newLine);
                    sb.append("Content-Disposition: form-data; name=\"" + inputName + "\"" + newLine + newLine);
                    sb.append(inputValue);
                }
                // All text parts go out in one write, encoded with the platform default charset.
                out.write((sb.toString()).getBytes());
            }
            // file
            if (fileParams != null) {
                Iterator txtIter = fileParams.entrySet().iterator();
                while (txtIter.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) txtIter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }
                    File file = new File(inputValue);
                    String filename = file.getName();
                    String contentType = null;

                    FileNameMap fileNameMap = URLConnection.getFileNameMap();
                    // The MIME type is guessed from the file name's extension and falls back to
                    // application/octet-stream when unknown.
                    contentType = fileNameMap.getContentTypeFor(filename);
                    if (contentType == null) {
                        contentType = "application/octet-stream";
                    }


                    StringBuffer sb = new StringBuffer();
                    sb.append(newLine).append(prefix).append(boundary).append(newLine);
                    // The part header carries the field name and the file's base name, not its
                    // full path.
                    sb.append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + filename + "\"" + newLine);
                    sb.append("Content-Type:" + contentType + newLine + newLine);
                    out.write((sb.toString()).getBytes());

                    // The file is copied in 1024-byte chunks, and the input is closed in the
                    // finally block even when a write fails.
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    try {
                        while ((bytes = in.read(bufferOut)) != -1) {
                            out.write(bufferOut, 0, bytes);
                        }
                    } finally {
                        in.close();
                    }
                }
            }

            // The trailing "--" after the boundary marks the end of the multipart body.
            byte[] endData = (newLine + prefix + boundary + prefix + newLine).getBytes();
            out.write(endData);
            out.flush();
            out.close();

            StringBuffer strBuf = new StringBuffer();
            // Each line gets "\n" appended, so a non-empty result always ends with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            result = strBuf.toString();
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // The connection is released on both the success and the failure path.
                conn.disconnect();
                conn = null;
            }
        }
        return result;
    }
}
