/*
 * Sorts files into broad categories by the extension at the end of their name, and maps a path's
 * extension to a MIME type. getFileTypeByName runs the is* checks in turn, and each check compares
 * the trimmed, lower-cased name against one of the static suffix tables. getMimeType takes the
 * extension from getSuffix, looks it up in Android's MimeTypeMap, and falls back to a wildcard
 * type. All methods are static and share only the read-only suffix tables.
 */
package com.zenlavan.chiyun.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class CMFileTypeUtils {

    /**
     * Each suffix table holds lower-case entries that start with a dot, because callers lower-case
     * the name before the endsWith test. The dot stops "a.mp4x" or "mp3" from matching.
     */
    private static String[] pictures = {
            ".jpg", ".jpeg", ".png", ".bmp", ".gif"
    };

    private static String[] audios = {
            ".mp3", ".ape", ".wma", ".wav", ".mid", ".flac", ".aac"
    };
    private static String[] videos = {
            ".3gp", ".mp4", ".avi", ".rmvb", ".mkv", ".flv", ".f4v"
    };
    private static String[] docs = {
            ".doc", ".docx"
    };
    private static String[] excels = {
            ".xls", ".xlsx"
    };

    private static String[] pdfs = {
            ".pdf"
    };

    private static String[] zips = {
            ".zip", ".7z", ".rar", ".iso", ".cab"
    };

    private static String[] apks = {
            ".apk"
    };

    private static String[] txts = {
            ".txt", ".log"
    };

    /**
     * UNKNOWN is returned for null or blank names and for names whose extension is in none of the
     * tables.
     */
    public enum FileType {
        PICTURE,
        AUDIO,
        VIDEO,
        DOC,
        EXCEL,
        PDF,
        ZIP,
        APK,
        TXT,
        UNKNOWN
    }

    public static FileType getFileTypeByName(String fileName) {

        // The null and blank guard belongs here because the is* methods call trim() without
        // checking for null.
        if (fileName == null || fileName.trim().isEmpty()) {
            return FileType.UNKNOWN;
        }

        // Every suffix starts with a dot and no two entries are equal, so at most one table can
        // match a name. For example, "a.docx" does not end with ".doc", so the order of these
        // checks does not change the result.
        if (isPicture(fileName)) {
            return FileType.PICTURE;
        }

        if (isAudio(fileName)) {
            return FileType.AUDIO;
        }

        if (isVideo(fileName)) {
            return FileType.VIDEO;
        }

        if (isDoc(fileName)) {
            return FileType.DOC;
        }

        if (isExcel(fileName)) {
            return FileType.EXCEL;
        }

        if (isPDF(fileName)) {
            return FileType.PDF;
        }

        if (isZip(fileName)) {
            return FileType.ZIP;
        }

        if (isApk(fileName)) {
            return FileType.APK;
        }

        if (isTxt(fileName)) {
            return FileType.TXT;
        }

        return FileType.UNKNOWN;
    }

    /**
     * The caller must pass a non-null name, because trim() is called on it directly. For example,
     * " Song.MP3 " becomes "song.mp3", which matches ".mp3".
     */
    public static boolean isAudio(String fileName) {

        for (int i = 0; i < audios.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(audios[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideo(String fileName) {
        for (int i = 0; i < videos.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(videos[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPicture(String fileName) {
        for (int i = 0; i < pictures.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(pictures[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDoc(String fileName) {
        for (int i = 0; i < docs.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(docs[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isZip(String fileName) {
        for (int i = 0; i < zips.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(zips[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcel(String fileName) {
        for (int i = 0; i < excels.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(excels[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTxt(String fileName) {
        for (int i = 0; i < txts.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(txts[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPDF(String fileName) {
        for (int i = 0; i < pdfs.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(pdfs[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isApk(String fileName) {
        for (int i = 0; i < apks.length; i++) {
            if (fileName.trim().toLowerCase().endsWith(apks[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives three distinct results: "" for a null or blank name, null when there is no dot, and
     * otherwise the text after the last dot in lower case. For example, "a.tar.GZ" gives "gz" and
     * "archive." gives "".
     */
    public static String getSuffix(String name) {

        if (name == null || name.trim().isEmpty()) {
            return "";
        }


        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            // Locale.US keeps the lower-casing independent of the device language.
            return name.substring(pos + 1).toLowerCase(Locale.US);
        }

        return null;
    }

    public static String getMimeType(String filePath) {
        String ext = getSuffix(filePath);
        // This handles both the null (no dot) and the empty results from getSuffix.
        if (ext == null || ext.trim().isEmpty()) {
            return "file/*";
        }

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // MimeTypeMap获取不到的类型，这里补上。
        if (type == null || type.trim().isEmpty()) {
            // The wildcard fallback means callers never receive null.
            type = "file/*";
        }
        return type;
    }
}
