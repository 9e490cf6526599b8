/*
 * File and path helpers: loading a file, optionally capped, into an in-memory stream, resolving a
 * path against another path's directory, testing for file: URLs, existence and mounted external
 * storage, and adding a trailing separator.
 */
package com.mivorio.dev86290.app219486;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Returns null for a null path; the file is closed in the finally block even when reading
     * fails.
     */
    static ByteArrayInputStream openFileLimited(String path, int limitBytes) throws IOException {
        ByteArrayInputStream is = null;
        if (path != null) {
            InputStream in = new FileInputStream(path);
            try {
                is = new ByteArrayInputStream(readAllBytes(in, limitBytes));
            } finally {
                in.close();
            }
        }

        return is;
    }

    public static String resolveRelativePath(String path, String parentPath) {
        if (path != null) {
            if (isFileUrl(path)) {
                return path;
            }

            String parent = "";
            if (parentPath != null) {
                // "/sdcard/x/list.xml" gives parent "/sdcard/x", so "a.png" becomes
                // "/sdcard/x/a.png"; a separator only at index 0, or none, leaves the parent empty
                // and the result "".
                int index = parentPath.lastIndexOf(File.separator);
                if (index > 0) {
                    parent = parentPath.substring(0, index);
                }
            }

            if (parent != null && parent.length() > 0) {
                return parent + File.separator + path;
            }
        }

        return "";
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileUrl(String url) {
        // The length check keeps substring(0, 5) in range; the match ignores case.
        return url != null && url.length() > 4
            && "file:".equalsIgnoreCase(url.substring(0, 5));
    }

    private static byte[] readAllBytes(InputStream in, int limitBytes) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        while (true) {
            int count = in.read(buffer);
            if (count == -1) {
                break;
            }
            bout.write(buffer, 0, count);
            // A limit of zero or less reads to the end; otherwise reading stops after the chunk
            // that reaches it, so with full 8192-byte reads a limit of 10000 returns 16384 bytes.
            if (limitBytes > 0 && bout.size() >= limitBytes) {
                break;
            }
        }

        return bout.toByteArray();
    }

    public static boolean fileExists(String path) {
        if (path != null && path.length() > 0) {
            path = path.replaceFirst("file://", "/");
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    public static String withTrailingSeparator(String path) {
        if (path != null) {
            // An empty string comes back unchanged, since lastIndexOf gives -1, which equals
            // length - 1.
            if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
                path = path + File.separator;
            }
        } else {
            path = File.separator;
        }

        return path;
    }
}
