/*
 * File-system helpers for recursive deletion, zip extraction into a directory, and the MD5 hex
 * digest of a file's contents. Extraction and hashing read through 8 KB buffers. Failures are
 * logged rather than thrown, except when getMd5ByFile cannot open its file.
 */
package com.velvonex.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * 删除文件或整个目录
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so the same path handles both files and
        // directories; children are deleted first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 把 zipPath 解压到 destDir
     */
    public static void decompression(String destDir, String zipPath) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved relative to destDir, which keeps the archive's folder
                // layout.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, since an archive may list a file before
                // its directory entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive, so each file gets only its own bytes.
                    while ((len = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error stops extraction; entries already written stay on disk, and the caller
            // is not told.
            LogUtil.e("decompression fail: " + e.getMessage());
        }
    }

    /**
     * 文件的 md5（小写十六进制），读取失败时返回 ""
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is rethrown to the caller; only later read errors
            // return an empty string.
            throw e;
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e("getMd5ByFile fail: " + e.getMessage());
            return "";
        }
    }
}
