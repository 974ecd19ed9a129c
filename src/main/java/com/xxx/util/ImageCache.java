/*
 * Groups a singleton in-memory bitmap cache with unrelated static helpers. The cache maps key +
 * "&" + CacheStorage.baseName(cacheName) to soft references. On a miss it falls back to
 * CacheStorage.loadBitmap and stores what it loads; recycleAll recycles every live bitmap and
 * drops the singleton. The static helpers build slide, fade and 3D flip animations from integer
 * type and direction codes, load a drawable from assets, send a form-encoded POST and read the
 * reply as text. They also gather device fields into a map, join a map into a query string, and
 * extract a zip while skipping entries that resolve outside the target directory.
 */
package com.xxx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.xxx.resource.CacheStorage;
import com.xxx.resource.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ImageCache {

    /**
     * Created lazily by getInstance and set back to null by recycleAll, so the next getInstance
     * after a recycle builds a fresh, empty cache.
     */
    private static ImageCache instance;

    /**
     * Maps "key&baseName" strings to SoftReference values holding Bitmaps. The garbage collector
     * may clear a referent at any time, so a present key does not guarantee a bitmap.
     */
    private Hashtable cache;

    /**
     * Returns null for any animType other than 2, -2, 5, -5, 4 and -4. Directions 4 and above are
     * folded to 0. Slides move horizontally over 1500 ms for directions 0 and 1 and vertically
     * over 1000 ms for 2 and 3; positive types slide in and negative types slide out. For example,
     * type -2 with direction 1 moves from 0 to +1 view widths, leaving to the right.
     */
    public static Animation createAnimation(int animType, int direction, float centerX, float centerY) {

        if (direction >= 4) {
            direction = 0;
        }

        Animation anim = null;
        switch (animType) {
            case 2:
                switch (direction) {
                    case 0:
                        anim = createTranslateAnimation(1.0f, 0.0f, 0f, 0f, 1500);
                        break;
                    case 1:
                        anim = createTranslateAnimation(-1.0f, 0.0f, 0f, 0f, 1500);
                        break;
                    case 2:
                        anim = createTranslateAnimation(0.0f, 0f, 1.0f, 0.0f, 1000);
                        break;
                    case 3:
                        anim = createTranslateAnimation(0.0f, 0f, -1.0f, 0.0f, 1000);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                anim = createAlphaAnimation(0.0f, 1.0f);
                break;
            // Fade in (5) and fade out (-5) ignore the direction and the center.
            case -5:
                anim = createAlphaAnimation(1.0f, 0.0f);
                break;
            case 4:
            case -4:
                anim = create3dAnimation(animType, direction, centerX, centerY);
                break;
            case -2:
                switch (direction) {
                    case 0:
                        anim = createTranslateAnimation(0f, -1.0f, 0.0f, 0f, 1500);
                        break;
                    case 1:
                        anim = createTranslateAnimation(0f, 1f, 0.0f, 0f, 1500);
                        break;
                    case 2:
                        anim = createTranslateAnimation(0f, 0f, 0.0f, -1.0f, 1000);
                        break;
                    case 3:
                        anim = createTranslateAnimation(0f, 0f, 0.0f, 1f, 1000);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return anim;
    }

    /**
     * Offsets are fractions of the view's own size (RELATIVE_TO_SELF), so 1.0 means one full width
     * or height. The accelerate interpolator starts the motion slowly and speeds it up.
     */
    private static TranslateAnimation createTranslateAnimation(float fromXDelta,
            float toXDelta, float fromYDelta, float toYDelta, long duration) {
        TranslateAnimation rotate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                fromXDelta,
                Animation.RELATIVE_TO_SELF,
                toXDelta,
                Animation.RELATIVE_TO_SELF,
                fromYDelta,
                Animation.RELATIVE_TO_SELF,
                toYDelta);
        rotate.setDuration(duration);
        rotate.setInterpolator(new AccelerateInterpolator());
        return rotate;
    }

    /**
     * Fades over a fixed 4000 ms. setFillAfter(true) keeps the end alpha applied once the
     * animation finishes, so a fade-out leaves the view at alpha 0.
     */
    private static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation rotate = new AlphaAnimation(fromAlpha, toAlpha);
        rotate.setDuration(4000);
        rotate.setFillAfter(true);
        rotate.setFillBefore(false);
        rotate.setInterpolator(new AccelerateInterpolator());
        return rotate;
    }

    /**
     * Type 4 rotates in from ±90 degrees to flat, and type -4 rotates out from flat to ±90.
     * Directions 0 and 1 turn about the Y axis and 2 and 3 about the X axis, around the given
     * center with zero depth. Every flip lasts 500 ms, and incoming flips start after a 500 ms
     * offset, so they begin just as an outgoing flip of the same length ends.
     */
    private static Animation create3dAnimation(final int animType, final int direction,
            final float centerHalfWidth, final float centerHalfHeight) {
        float fromDegrees = 0;
        float toDegrees = 0;
        Rotate3dAnimation rotate = null;
        switch (animType) {
            case 4:
                switch (direction) {
                    case 0:
                        fromDegrees = 90.0f;
                        toDegrees = 0.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_Y_AXIS);
                        break;
                    case 1:
                        fromDegrees = -90.0f;
                        toDegrees = 0.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_Y_AXIS);
                        break;
                    case 2:
                        fromDegrees = -90.0f;
                        toDegrees = 0.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_X_AXIS);
                        rotate.setStartOffset(500);
                        break;
                    case 3:
                        fromDegrees = 90.0f;
                        toDegrees = 0.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_X_AXIS);
                        rotate.setStartOffset(500);
                        break;
                    default:
                        break;
                }
                // Gives every incoming flip the 500 ms offset, including the Y-axis ones, which
                // get none inside their own case.
                rotate.setStartOffset(500);
                break;
            case -4:
                switch (direction) {
                    case 0:
                        fromDegrees = 0.0f;
                        toDegrees = -90.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_Y_AXIS);
                        break;
                    case 1:
                        fromDegrees = 0.0f;
                        toDegrees = 90.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_Y_AXIS);
                        break;
                    case 2:
                        fromDegrees = 0.0f;
                        toDegrees = 90.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_X_AXIS);
                        break;
                    case 3:
                        fromDegrees = 0.0f;
                        toDegrees = -90.0f;
                        rotate = new Rotate3dAnimation(fromDegrees, toDegrees,
                                centerHalfWidth, centerHalfHeight, 0,
                                false, Rotate3dAnimation.ROTATE_X_AXIS);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (rotate != null) {
            rotate.setDuration(500);
        }
        return rotate;
    }

    /**
     * Creates the instance on the first call and again after recycleAll has cleared it. The check
     * and the assignment are not synchronized.
     */
    public static ImageCache getInstance() {
        if (null == instance) {
            instance = new ImageCache();
        }
        return instance;
    }

    private ImageCache() {
        cache = new Hashtable();
    }

    /**
     * The ram flag is not read. Every bitmap goes into the soft-reference table, replacing any
     * earlier entry for the same key and name pair.
     */
    public void putBitmap(String key, String cacheName, boolean ram, Bitmap bitmap) {
        String newName = CacheStorage.baseName(cacheName);

        // Through string concatenation, a null key becomes the literal text "null" in the table
        // key.
        String tmpName = key + "&" + newName;
        SoftReference softReference = new SoftReference(bitmap);
        cache.put(tmpName, softReference);

    }

    /**
     * Checks memory first. On a missing or cleared entry it asks CacheStorage to load the bitmap
     * and caches any result. A null cacheName returns null at once. An OutOfMemoryError or other
     * exception during loading is swallowed, so the caller simply gets null.
     */
    public Bitmap getBitmap(String key, String cacheName, boolean ram) {
        if (null == cacheName) {
            return null;
        }
        String newName = CacheStorage.baseName(cacheName);
        Bitmap bitmap = null;

        String tmpName = key + "&" + newName;
        if (cache.containsKey(tmpName)) {
            SoftReference softReference = (SoftReference) cache.get(tmpName);
            bitmap = (Bitmap) softReference.get();
        }

        try {
            if (null == bitmap) {
                bitmap = CacheStorage.getInstance().loadBitmap(key, newName);
                if (bitmap != null)
                    putBitmap(key, newName, true, bitmap);// 内存
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Recycles every bitmap still reachable, empties the table and drops the singleton. Bitmaps
     * handed out earlier become recycled too, so call this only when no view still draws them.
     * System.gc() is only a hint to the runtime.
     */
    public void recycleAll() {
        Enumeration e = cache.elements();
        while (e.hasMoreElements()) {
            SoftReference softReference = (SoftReference) e.nextElement();
            Bitmap bitmap = (Bitmap) softReference.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        cache.clear();
        instance = null;
        System.gc();
    }


    /**
     * Returns null on any failure, such as a missing asset. The finally block closes the stream
     * whether decoding succeeds or throws.
     */
    public static Drawable loadDrawable(final Context context, final String fileName)
    {
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                return BitmapDrawable.createFromStream(is, fileName);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }


    //post请求
    public static String postRequest(String urlPath,String data){


        // Returns the body only for HTTP 200. Any other status, an I/O error, a malformed URL or
        // any other exception ends in an empty string, so callers cannot tell a failure from an
        // empty reply. The connect timeout is 3000 ms, and no read timeout is set.
        try {

            URL url = new URL(urlPath);

            // getBytes() uses the platform default charset. Content-Length below is this byte
            // count, not the character count.
            byte[] postdata = data.getBytes();

            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setDoInput(true); // 允许输入输出流
                conn.setDoOutput(true);
                conn.setRequestMethod("POST"); // 使用POST方法
                conn.setUseCaches(false); // 不允许使用缓存
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                conn.setRequestProperty("Content-Length",
                        String.valueOf(postdata.length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(postdata);

                int responseCode;
                // Reading the status code completes the request with the body already written, so
                // it must come after the write.
                if ((responseCode = conn.getResponseCode()) == 200 ) {
                    InputStream content = conn.getInputStream();
                    return readStream(content);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e){

        }

        return "";
    }

    // InputStream 转String
    public static String readStream(InputStream inStream) {
        // Reads until end of stream in 1024-byte chunks, then closes the stream. After a read
        // error it keeps whatever bytes arrived before it. The bytes are decoded with the platform
        // default charset.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String data = new String(outSteam.toByteArray());
        return data;
    }

    /**
     * 获取设备信息
     */
    public static HashMap getDeviceInfo(Context ctx) {
        // Builds a map of String values. The MAC address is stored twice (ud and _mac), x, y and
        // _os are fixed at "0", and the network type is turned into a string. IMEI and Android ID
        // are stored only after DeviceUtil.md5.
        HashMap deviceInfo;
        deviceInfo = new HashMap();

        String ud = DeviceUtil.getMacAddress(ctx);
        deviceInfo.put("ud", ud);
        deviceInfo.put("x", "0");
        deviceInfo.put("y", "0");
        deviceInfo.put("_k", DeviceUtil.getPackageName(ctx));
        deviceInfo.put("_jr", "" + DeviceUtil.getNetworkType(ctx));
        deviceInfo.put("_gys", DeviceUtil.getOperatorType(ctx));
        deviceInfo.put("_cs", android.os.Build.MANUFACTURER);
        String model = android.os.Build.MODEL;
        deviceInfo.put("_jx", model);
        deviceInfo.put("_pt", "Android_" + android.os.Build.VERSION.RELEASE);
        String _imei = DeviceUtil.getImei(ctx);
        // TextUtils.isEmpty treats null and "" alike, so a missing identifier leaves its key out
        // of the map.
        if (!TextUtils.isEmpty(_imei)) {
            deviceInfo.put("_imei", DeviceUtil.md5(_imei));
        }

        String _aid = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!TextUtils.isEmpty(_aid)) {
            deviceInfo.put("_androidid", DeviceUtil.md5(_aid));
        }
        deviceInfo.put("_pn", ctx.getApplicationContext().getPackageName());
        deviceInfo.put("_mac", DeviceUtil.getMacAddress(ctx));
        deviceInfo.put("_os", "0");


        return deviceInfo;
    }

    /**
     * Joins entries in the map's iteration order as key=value&, URL-encoding each value as UTF-8,
     * then deletes the trailing '&'. For {a:"x y"} the result is a=x+y. An entry whose value is
     * null or not a String throws inside the inner try and is skipped silently. An empty map makes
     * deleteCharAt(-1) throw; that is caught and printed, and an empty buffer is returned.
     */
    public static StringBuffer buildQueryString(Map params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry meitem = (Map.Entry) iterator.next();

                try {
                    String value = URLEncoder.encode((String) meitem.getValue(), "utf-8");
                    stringBuffer.append((String) meitem.getKey())
                            .append("=")
                            .append(value)
                            .append("&");
                } catch (Exception e) {
                }
            }

            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;
    }


    /**
     * Extracts every entry under distDirPath and returns the name of the first entry, usually the
     * top-level folder. Existing files are left untouched. Entry names are used as the zip
     * decodes them, so Chinese names keep their characters.
     */
    public static synchronized String unzip(File zipFilePathname, String distDirPath) throws IOException {
        File distDirFile = new File(distDirPath);
        if (!distDirFile.exists()) {
            distDirFile.mkdirs();
        }

        String unzipResDirPath = null;
        File unzippedBaseDir = new File(distDirPath);
        // The first entry's name becomes the return value even if that entry is later skipped as
        // outside the destination. The result is null for an archive with no entries.
        ZipFile zipFile = new ZipFile(zipFilePathname);
        Enumeration<?> entryEnumeration = zipFile.entries();
        while (entryEnumeration.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entryEnumeration.nextElement();
            if(unzipResDirPath == null) {
                unzipResDirPath = entry.getName();
            }
            // The target is the destination plus the raw entry name. isInsideDir compares
            // canonical paths, so names such as ../x that resolve outside distDirPath are skipped
            // rather than written.
            String unzippedEntryName = distDirPath + File.separator + entry.getName();
            File unzippedFileorDir = new File(unzippedEntryName);
            if (!isInsideDir(unzippedBaseDir, unzippedFileorDir)) {
                continue;
            }

            if (!unzippedFileorDir.exists()) {
                if (entry.isDirectory()) {
                    unzippedFileorDir.mkdirs();
                } else {

                    // 一定要建立好目录后再做解压处理
                    InputStream is = zipFile.getInputStream(entry);
                    // Creates the parent directories first, because an archive may list a file
                    // before its directory entry, or without one.
                    File parentFile = unzippedFileorDir.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    unzippedFileorDir.createNewFile();
                    OutputStream os = new FileOutputStream(unzippedFileorDir);
                    // Allocates a 1 MB copy buffer for each file entry written.
                    byte[] buff = new byte[1024 * 1024];
                    int readedBytes;
                    while ((readedBytes = is.read(buff)) > 0) {
                        os.write(buff, 0, readedBytes);
                    }
                    is.close();
                    os.close();
                }
            }
        }
        zipFile.close();

        return unzipResDirPath;
    }

    /**
     * Appending the separator stops a sibling such as /data/out2 from counting as inside
     * /data/out; the directory itself also counts as inside. Canonical paths resolve ".." and
     * symbolic links before the comparison.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
