/*
 * Static file and display helpers. copyFile copies a file byte by byte through createNewFile, then
 * deletes the source, so it acts as a move. createFile makes a new file and picks a numbered name
 * when the path is taken. moveFile moves a file into a directory by renaming it. dip2Px converts
 * density-independent pixels to rounded pixels.
 */
package com.meldelin.creative.library.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * 复制文件，成功后删除原文件
     *
     * @param oldPath 原始路径
     * @param newPath 新路径
     */
    public static boolean copyFile(String oldPath, String newPath) {
        LogUtil.d("copyFile", "复制文件ing");
        File file1 = new File(oldPath);
        // createNewFile only builds a File object and does not touch the disk; it gives null for a
        // null or empty path, which ends the copy with false.
        File file2 = createNewFile(newPath);

        if (null == file2) {
            LogUtil.e("copyFile", "create new file failed!!! newPath = " + newPath);
            return false;
        }

        // When the source does not exist, the copy is skipped and the final existence check
        // returns false.
        if (file1.exists()) {
            InputStream inStream = null;
            FileOutputStream fs;
            try {
                inStream = new FileInputStream(file1);
                // Opening the output stream creates the destination or truncates an existing one.
                fs = new FileOutputStream(file2);
            } catch (FileNotFoundException e) {
                // The input stream, if opened, is closed. The destination was never opened, so an
                // existing file there is kept.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ignored) {
                    }
                }
                LogUtil.e("copyFile", "copyFile  failed");
                e.printStackTrace();
                return false;
            }

            boolean copied = false;
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                fs.flush();
                copied = true;
            } catch (IOException e) {
                // A read or write failure deletes the partly written destination and leaves the
                // source in place.
                file2.delete();
                LogUtil.e("copyFile", "copyFile  failed");
                e.printStackTrace();
            } finally {
                // A failure while closing returns false even after a full copy, and the source is
                // then kept.
                try {
                    inStream.close();
                    fs.close();
                } catch (IOException e) {
                    LogUtil.e("copyFile", "copyFile  failed");
                    e.printStackTrace();
                    return false;
                }
            }

            if (!copied) {
                return false;
            }
        }

        // The source is deleted and true returned only when it existed and was copied to the
        // destination.
        if (file1.exists() && file2.exists()) {
            file1.delete();
            return true;
        }
        return false;
    }

    public static boolean createFile(File file) {

        // Inserts "(n)" before the last '.', so /a/b.txt becomes /a/b(1).txt, then b(2).txt. The
        // path has no '.', "(n)" is appended at the end. Callers learn only success, not
        // the new name.
        if (file.exists()) {
            int i = 1;
            File file2;
            while (true) {
                StringBuffer buffer = new StringBuffer(file.getAbsolutePath());
                // The last dot is taken from the full path, so a dot in a directory name counts:
                // /a.b/c becomes /a(1).b/c.
                int dot = file.getAbsolutePath().lastIndexOf(".");
                file2 = new File(buffer.insert(dot < 0 ? buffer.length() : dot,
                        "(" + (i++) + ")").toString());
                if (!file2.exists()) {
                    break;
                }
            }

            try {
                // createNewFile returns false if the chosen name came into being between the
                // exists check and this call.
                return file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static File createNewFile(String newPath) {
        if (!TextUtils.isEmpty(newPath)) {
            return new File(newPath);
        }
        return null;
    }

    /**
     * 移动文件
     */
    public static boolean moveFile(String srcFileName, String destDirName) {

        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }

        File destDir = new File(destDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dip2Px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so adding or subtracting 0.5 rounds halves away from
        // zero: 3 dp at density 1.5 gives 4.5 + 0.5 = 5, and -3 dp gives -5.
        return (int) (dipValue * scale + (dipValue > 0 ? 0.5f : -0.5f));
    }

}
