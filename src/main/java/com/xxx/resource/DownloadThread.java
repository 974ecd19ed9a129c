package com.xxx.resource;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * download resource and unzip, and return the result by ResultCallback
 *
 */
final class DownloadThread extends Thread {
    private String url;
    private String fileName;
    private String dirParam;
    private ResourceManager owner;

    DownloadThread(final ResourceManager owner, final String url, final String dirParam, final String newFileName) {
        super();
        this.owner = owner;
        this.url = url;
        this.dirParam = dirParam;
        this.fileName = newFileName;
    }

    /**
     * Start work for download resource and unzip, and return the result by ResultCallback
     */
    @Override
    public final void run() {
        // Any failure, including a bad URL or disk error, is reported as false.
        try {
            InputStream istream = new URL(url).openStream();
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            // The whole body is buffered in memory before saving, so a large file needs its full
            // size in heap.
            byte[] buff = new byte[4096];
            int count = 0;
            while ((count = istream.read(buff)) != -1) {
            	ostream.write(buff, 0, count);
            }
            istream.close();
            byte[] data = ostream.toByteArray();
            
            //Save zip data
            String name = CacheStorage.baseName(url);
            // The zip is stored under the last path segment of the URL, so URLs ending in the same
            // name overwrite each other.
            CacheStorage.getInstance().saveBytes(dirParam, name, data);

            //Extract
            boolean ret = CacheStorage.getInstance().extractZip(dirParam, name, fileName);
            Message msg = new Message();
            // The boolean is autoboxed; the callback receives a Boolean.
            msg.obj = ret;
            owner.handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = false;
            owner.handler.sendMessage(msg);
        }

    }
}
