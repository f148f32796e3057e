/*
 * Manages app files on external storage: it creates per-purpose directories under <external
 * root>/<package name>, copies bundled assets and scaled images into them, measures and deletes
 * file trees, names and addresses uploaded images, and keeps a single id string in a text file.
 * Every private-directory getter goes through creatDir, so callers get either an existing
 * directory or null when it cannot be made. getFolderSize feeds getFormatSize, and saveUid writes
 * the file that getUid reads back. Upload names come from getFileName, and the URL builders
 * combine such a name with fields of an STS response.
 */
package com.calmevel.baob.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.response.STSResponse;
import com.calmevel.baob.network.response.model.MetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.UUID;

public class SDCardUtil {

    /**
     * Deletes depth first, removing children before their parent, because File.delete fails on a
     * non-empty directory. Child results are ignored, so if one child survives, the final delete
     * of the parent fails and false is returned. Null or missing input also returns false.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                result = file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] child = file.listFiles();
                    for (File c : child) {
                        deleteFile(c);
                    }
                }
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Resolves filename against the external storage root and creates any missing parent
     * directories. Returns null when mkdirs fails, so every getter built on it can return null.
     */
    private static File creatDir(String filename) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
        if (!file.exists()) {
            if (!file.mkdirs())
                return null;
        }
        return file;
    }


    /**
     * Mirrors an asset path onto the file system recursively. A non-empty listing marks oldPath as
     * a directory; an empty listing is treated as a file, so an empty asset directory also lands
     * there and fails at open. Exceptions are printed and swallowed inside each call, so a failing
     * child does not stop its siblings.
     */
    public static void CopyAssets(String oldPath, String newPath) {
        try {
            String fileNames[] = MainApplication.getApp().getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    CopyAssets(oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                // Existing destination files are kept, so repeated calls copy only what is missing
                // and never refresh a changed asset.
                if (new File(newPath).exists()) {
                    return;
                }
                InputStream is = MainApplication.getApp().getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节   
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流   
                }
                fos.flush();//刷新缓冲区   
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Returns <root>/<package>/Cache; the Photo, Web, TopicImage and Video getters below nest
     * inside it.
     */
    public static File getCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator + "Cache");
    }

    public static File getSaveImageDir() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator + "Images");
    }


    /**
     * The leading dot hides the directory from ordinary listings; downloaded message objects are
     * written here.
     */
    public static File getMessageCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator + ".messages");
    }

    /**
     * Holds the single text file shared by saveUid and getUid.
     */
    private static File getUuidCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator + ".uuid");
    }

    public static File getPhotoCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator +
                "Cache" + File.separator + "Photo");
    }


    public static File getWebCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator +
                "Cache" + File.separator + "Web");
    }


    /**
     * True only for the read-write mounted state; a read-only mount gives false.
     */
    public static boolean SDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static File getUploadTopicImageCache() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator +
                "Cache" + File.separator + "TopicImage");
    }


    /**
     * Shared public Movies directory. Unlike the private getters, nothing is created here, so it
     * may not exist yet.
     */
    public static File getVideoSaveDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    public static File getAudioSaveDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    public static File getVideoCompressDir() {
        return creatDir(MainApplication.getApp().getPackageName() + File.separator +
                "Cache" + File.separator + "Video");
    }


    /**
     * Decodes from with the width and height passed to ImageUtil.loadBitmap, records the decoded
     * bitmap's own dimensions, and writes the bytes of ImageUtil.compressImage(bitmap, size) to
     * to. Returns null when from is missing or anything throws, and an empty MetaData with no file
     * written when decoding yields null.
     */
    public static MetaData copyImageFile(File from, File to, int width, int height, int size) {
        try {
            if (from.exists()) {
                Bitmap bitmap = ImageUtil.loadBitmap(from.getAbsolutePath(), width, height);
                MetaData data = new MetaData();
                if (bitmap != null) {
                    data.width = String.valueOf(bitmap.getWidth());
                    data.height = String.valueOf(bitmap.getHeight());
                    byte[] buffer = ImageUtil.compressImage(bitmap, size);
                    FileOutputStream fs = new FileOutputStream(to);
                    fs.write(buffer);
                    fs.flush();
                    fs.close();
                    // Frees the pixel memory at once; the bitmap must not be used after this.
                    bitmap.recycle();
                }
                return data;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * MD5 of the user id, the time since boot and a random UUID, so two calls in the same
     * millisecond still produce different names.
     */
    public static String getFileName() {
        String des = PreferencesStore.getInstance().getUserInfo().id
                + String.valueOf(SystemClock.elapsedRealtime())
                + UUID.randomUUID().toString();

        return SecurityMD5.ToMD5(des);
    }

    /**
     * Same name as the overload above with dex appended unchanged, so the caller supplies the dot:
     * ".jpg" gives <md5>.jpg.
     */
    public static String getFileName(String dex) {
        String des = PreferencesStore.getInstance().getUserInfo().id
                + String.valueOf(SystemClock.elapsedRealtime())
                + UUID.randomUUID().toString();
        return SecurityMD5.ToMD5(des) + dex;
    }


    /**
     * Only the last segment of uploadPath is used: for /x/y/a.jpg the result is
     * <host>/<bucket>/<dir>/images/a.jpg. File.separator is "/" on Android, so it works as the URL
     * separator here.
     */
    public static String buildUploadImageUrl(STSResponse response, String uploadPath) {
        File file = new File(uploadPath);
        // The object store is served by the app's own server, path style (/<bucket>/<key>).
        return NetworkConstants.getInstance().getHost()
                + File.separator
                + response.oss_bucket_name
                + File.separator
                + response.oss_dir_name
                + "/images/"
                + file.getName();
    }


    public static String buildThumbUploadImageUrl(STSResponse response, String uploadPath) {
        File file = new File(uploadPath);
        if (uploadPath.endsWith(".gif")) {
            return "https://"
                    + response.oss_bucket_name
                    + ".oss-"
                    + response.oss_area
                    + ".aliyuncs.com"
                    + File.separator
                    + response.oss_dir_name
                    + "/images/"
                    + file.getName()
                    + "?x-oss-process=image/format,jpg";

        } else {
            return "https://"
                    + response.oss_bucket_name
                    + ".oss-"
                    + response.oss_area
                    + ".aliyuncs.com"
                    + File.separator
                    + response.oss_dir_name
                    + "/images/"
                    + file.getName();
        }


    }


    public static Uri getUri(Context context, File file) {
        Uri uri = null;
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName, file);

            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }


    /**
     * Sums file lengths recursively. If file is not a readable directory, listFiles returns null
     * and the loop throws; the exception is caught, and the size gathered so far, which is 0 in
     * that case, is returned.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Each unit is 1024 of the one below it, and the first unit whose value is at least 1 is kept,
     * rounded half up to one decimal. For example, 500 bytes give "500B", 1536 give "1.5KB" and
     * 1572864 give "1.5MB". Passing through Double.toString first makes the rounding act on the
     * short printed decimal.
     */
    public static String getFormatSize(File file) {
        String result = null;
        long size = getFolderSize(file);
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            result = size + "B";
        } else {

            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                BigDecimal temp = new BigDecimal(Double.toString(kiloByte));
                result = temp.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal temp = new BigDecimal(Double.toString(megaByte));
                    result = temp.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        BigDecimal temp = new BigDecimal(Double.toString(gigaByte));
                        result = temp.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        // The terabyte branch builds the BigDecimal from the raw double, so its
                        // exact binary value is what gets rounded.
                        BigDecimal temp = new BigDecimal(teraBytes);
                        result = temp.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return result;
    }


    /**
     * FileWriter truncates the file, so each call replaces the previously saved id.
     */
    public static void saveUid(String uid) {
        File file = getUuidCache();
        try {
            File cache = new File(file, "spacepushuuid.txt");
            FileWriter writer = new FileWriter(cache);
            writer.write(uid);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * createNewFile returns true only when it has just created an empty file, meaning no id was
     * saved yet, and null is then returned. Otherwise the whole file is read in 1024-char chunks
     * and returned as is. An IOException also yields null.
     */
    public static String getUid() {
        File file = getUuidCache();
        file = new File(file, "spacepushuuid.txt");
        try {
            if (!file.createNewFile()) {
                FileReader reader = new FileReader(file);
                StringBuilder builder = new StringBuilder();
                char[] temp = new char[1024];
                while (true) {
                    int i = reader.read(temp);
                    if (i == -1) {
                        break;
                    }
                    builder.append(temp, 0, i);
                }
                reader.close();
                return builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
