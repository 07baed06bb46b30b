/*
 * Disk cache for images keyed by url: each url maps to a file named by its MD5 hash inside the
 * imageCache directory. Reads decode with downsampling and refresh the file's modified time, so
 * that time marks last use. Writes compress the bitmap into the file and then trim the directory,
 * deleting the oldest files first once the total passes 50 MB.
 */
package com.zallevan.officehelper.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ImageFileCache
 * 图片文件缓存：放在应用缓存目录 imageCache/ 下，文件名为图片地址的 MD5。
 * 缓存总大小超过 50MB 时删除最旧的一半文件。
 */
public class ImageFileCache {
    private static final String CACHE_DIR = "imageCache";
    private static final long MAX_CACHE_SIZE = 50L * 1024 * 1024;
    /** 读取时长边的上限（像素），避免大图占用过多内存 */
    private static final int MAX_DECODE_SIZE = 1280;

    private File getCacheDir() {
        File dir = new File(FileUtil.getCacheFilePath(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** url 对应的缓存文件（不一定已存在） */
    public File getCacheFile(String url) {
        return new File(getCacheDir(), hashKey(url));
    }

    /** 读取缓存的图片，没有或读不出时返回 null */
    public Bitmap getImage(String url) {
        if (url == null) {
            return null;
        }
        File file = getCacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decode(file);
        if (bitmap == null) {
            // A file that cannot be decoded is deleted so the next read does not fail on it again.
            file.delete();
        } else {
            // Touching the file marks it as recently used for the oldest-first trim.
            file.setLastModified(System.currentTimeMillis());
        }
        return bitmap;
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size. Example: a long side of 5000 px doubles sample 1 to
        // 2 to 4, since 5000 > 2560 but not > 5120, decoding to about 1250 px.
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longSide > MAX_DECODE_SIZE * sample) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** 把图片存入缓存（PNG 保留透明，其余 JPEG） */
    public void saveBitmap(Bitmap bitmap, String url) {
        if (bitmap == null || url == null) {
            return;
        }
        File file = getCacheFile(url);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        trimToSize();
    }

    /** 删除一张图片的缓存 */
    public void removeImage(String url) {
        if (url == null) {
            return;
        }
        File file = getCacheFile(url);
        if (file.exists()) {
            file.delete();
        }
    }

    /** 清空文件缓存 */
    public void clear() {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    /** 总大小超过上限时按修改时间删除最旧的一半文件 */
    private void trimToSize() {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= MAX_CACHE_SIZE) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                // The long difference is mapped to -1, 0 or 1 rather than cast to int, so large
                // time gaps cannot flip the sign.
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        // Deletes files.length / 2 + 1 of the oldest files: 10 files remove 6, 3 files remove 2.
        for (int i = 0; i < files.length / 2 + 1 && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** 地址的 MD5（小写十六进制），作缓存文件名 */
    static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns signed bytes into 0 to 255, and one-digit values get a
                // leading 0, so each byte gives two characters and the name has 32.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the decimal String.hashCode
            // of the url.
            return String.valueOf(url.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
