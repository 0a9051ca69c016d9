/*
 * Holds at most one FileOutputStream, opened by the path constructor; writeFileInByte feeds raw
 * bytes to it and closeFileOutput flushes and closes it. The other methods work on whatever path
 * they are given. Open, write and close failures are logged rather than thrown, so a failed open
 * leaves mOutput null and later writes are only logged and dropped.
 */
package com.meldelin.app.ivycamera.util;

import android.text.TextUtils;

import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    
    private static final String TAG = FileHelper.class.getSimpleName();
    private FileOutputStream mOutput;
    
    public FileHelper() {
    }

    public FileHelper(String filePath) {
        openFileOutput(filePath);
    }

    private void openFileOutput(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            try {
                // Opening this way truncates an existing file rather than appending to it.
                mOutput = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, "open file failed");
                e.printStackTrace();
            }

        }
    }

    public void closeFileOutput() {
        if (mOutput != null) {
            try {
                mOutput.flush();
                mOutput.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "close file failed");
                e.printStackTrace();
            }
        }
    }

    public void writeFileInByte(byte[] buffer) {
        if (mOutput != null) {
            try {
                mOutput.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.i(TAG, "writeFileInByte mOutput is null");
        }
    }

    public long getFileSizeInByte(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        } else {
            // -1 marks a missing file, keeping it apart from an existing empty file of length 0.
            return -1l;
        }
    }

    public void deleteFile(String path) {
        if (path == null || path.trim().equals("")) {
            return;
        }
        File file = new File(path);
        LogUtil.e(TAG, "file.exists() = "+file.exists());
        if (file.exists()) {
            boolean flag = file.delete();
            LogUtil.e(TAG, "flag = "+flag);
        }
    }

    public void renameFile(String path, int timeLength) {
        File file = new File(path);
        if (file.exists()) {
            String oldName = file.getName();
            // 在新文件名中加入时长
            String newName = oldName.replace(".", "-" + timeLength + ".");
            file.renameTo(new File(file.getParentFile(), newName));
        }
    }
}
