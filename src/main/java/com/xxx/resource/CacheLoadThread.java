/*
 * Loads a cached zip resource on its own thread: it deletes the old extracted directory
 * rootPath/dirParam/key, then, if the zip named after the URL's last path segment exists under
 * dirParam, extracts it to key and posts the boolean result through the owner's handler; otherwise
 * it passes the work to the owner's downloadAsync, which reports later.
 */
package com.xxx.resource;

import android.os.Message;

import java.io.File;

/**
 * load resource cache, and downloads it if it is missing
 *
 */
final class CacheLoadThread extends Thread {
    private String url;
    private String dirParam;
    private String key;
    private ResourceManager owner;

    CacheLoadThread(final ResourceManager owner, final String dirParam, final String key, final String url) {
        super();
        this.owner = owner;
        this.dirParam = dirParam;
        this.key = key;
        this.url = url;
    }

    @Override
    public final void run() {
        super.run();
        //清除缓存
        String oldDir = CacheStorage.getInstance().getRootPath() + File.separator + dirParam +
                File.separator + key;
        // Clears the name that extractZip later renames the unpacked folder to.
        CacheStorage.getInstance().deleteRecursive(oldDir);

        String name = CacheStorage.baseName(url);
        File file = new File(CacheStorage.getInstance().getRootDir(), dirParam
                + File.separator + name);
        if (file.exists()) {
            boolean ret = CacheStorage.getInstance().extractZip(dirParam, name, key);
            Message msg = new Message();
            msg.obj = ret;
            owner.handler.sendMessage(msg);
        } else {
        	owner.downloadAsync(url, dirParam, key);
        }
    }
}
