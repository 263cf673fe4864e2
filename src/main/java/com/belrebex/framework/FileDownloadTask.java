/*
 * Runnable with two jobs chosen by mode. Mode 0 makes a conditional HTTP download of the URL in
 * firstArg to the path in secondArg. It keeps the server's ETag in a hidden sidecar file and sends
 * it back as If-None-Match, so an unchanged resource is not fetched again. Any other mode forwards
 * both strings to the native billing interface with false as the third argument.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralGoogleBillingServicesInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public final class FileDownloadTask implements Runnable {

    public final int mode;

    public final String firstArg;

    public final String secondArg;

    public FileDownloadTask(int mode, String firstArg, String secondArg) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        String secondArg = this.secondArg;
        String firstArg = this.firstArg;
        switch (this.mode) {
            case 0:
                Pattern pattern = FileSizeFormatter.NUMERIC_PATTERN;
                // If either the URL or the path is null, the download does nothing. Data is copied
                // through a 1024-byte buffer.
                if (firstArg != null && secondArg != null) {
                    byte[] buffer = new byte[1024];
                    try {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(firstArg).openConnection();
                        try {
                            File file = new File(secondArg);
                            // The ETag of the last download is kept in a hidden file next to the target file
                            File etagFile = new File(file.getParentFile(), "." + file.getName() + ".etag");
                            if (etagFile.exists()) {
                                String etag = null;
                                try (FileInputStream fileInputStream = new FileInputStream(etagFile)) {
                                    byte[] bytes = new byte[(int) etagFile.length()];
                                    int read = fileInputStream.read(bytes);
                                    etag = new String(bytes, 0, read);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // With the saved tag, a server that answers 304 Not Modified fails
                                // the 200 check below. The existing file and its tag then stay as
                                // they are.
                                httpURLConnection.setRequestProperty("If-None-Match", etag);
                            }
                            // Only a 200 response rewrites the target. Every other status, 304
                            // included, leaves both files unchanged.
                            if (httpURLConnection.getResponseCode() == 200) {
                                InputStream inputStream = httpURLConnection.getInputStream();
                                // The stream opens with append set to false, which truncates the
                                // target, so the file ends up holding only this response's body.
                                try (FileOutputStream fileOutputStream = new FileOutputStream(secondArg, false)) {
                                    while (true) {
                                        int read = inputStream.read(buffer);
                                        // read returns -1 at end of stream, and that ends the
                                        // copy.
                                        if (read <= 0) {
                                            break;
                                        }
                                        fileOutputStream.write(buffer, 0, read);
                                    }
                                }
                                // If the first header spelling gives nothing, the second is tried.
                                // The tag is written only after the body copy has finished without
                                // an exception.
                                String headerField = httpURLConnection.getHeaderField("Etag");
                                if (headerField == null || headerField.isEmpty()) {
                                    headerField = httpURLConnection.getHeaderField("ETag");
                                }
                                if (headerField != null && !headerField.isEmpty()) {
                                    // This overwrites any earlier tag. getBytes uses the platform
                                    // default charset.
                                    try (FileOutputStream etagOutputStream = new FileOutputStream(etagFile)) {
                                        etagOutputStream.write(headerField.getBytes());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } finally {
                            // The connection is disconnected whether the request succeeded or
                            // threw.
                            httpURLConnection.disconnect();
                        }
                    } catch (IOException e) {
                        // Failures are only printed, and the task reports nothing back.
                        e.printStackTrace();
                    }
                }
                return;
            default:
                FeralGoogleBillingServicesInterface.nativeConsumePurchaseCompleted(firstArg, secondArg, false);
                return;
        }
    }
}
