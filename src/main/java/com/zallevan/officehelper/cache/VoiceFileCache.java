/*
 * Maps a voice url to a file in the voiceCache directory named by the url's MD5 plus the url's
 * extension, and reports a file as cached only when it exists and is non-empty.
 */
package com.zallevan.officehelper.cache;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;

/**
 * VoiceFileCache
 * 语音文件缓存：放在应用缓存目录 voiceCache/ 下，文件名为地址的 MD5 加原扩展名。
 */
public class VoiceFileCache {
    private static final String CACHE_DIR = "voiceCache";

    /** url 对应的缓存文件（不一定已存在） */
    public File getCacheFile(String url) {
        File dir = new File(FileUtil.getCacheFilePath(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // Example: a url ending in /v/a.amr?t=1 loses its query, giving the name a.amr and the
        // extension .amr, while the hash still covers the full url with the query.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        return new File(dir, ImageFileCache.hashKey(url) + ext);
    }

    /** 已缓存的文件，没有时返回 null */
    public File getFile(String url) {
        if (url == null) {
            return null;
        }
        File file = getCacheFile(url);
        return file.exists() && file.length() > 0 ? file : null;
    }
}
