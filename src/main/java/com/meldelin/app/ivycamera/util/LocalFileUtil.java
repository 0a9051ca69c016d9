/*
 * Maps file names to icon resources and MIME types, opens files through intents, classifies media
 * files and formats storage figures. Icon lookup uses a static table filled when the class loads,
 * keyed by lowercase extension with its leading dot. MIME lookup uses a second static map, loaded
 * lazily from the "mime" asset JSON on the first getMime call and keyed by lowercase extension
 * without the dot. openFile, isMediaFile, isVideoFile, isImageFile and isAudioFile all go through
 * getMime and so share that map. The remaining methods are separate arithmetic and formatting
 * helpers, and three of them share one DecimalFormat.
 */
package com.meldelin.app.ivycamera.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.VideoTapingTime;
import com.meldelin.app.ivycamera.player.ui.VideoPlayerActivity;
import com.meldelin.creative.library.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件操作功能类，提供文件操作相关的接口
 */
public final class LocalFileUtil {

    /** 定义1KB大小*/
    private static final int KB = 1024;

    /**
     * 存储文件拓展名 与 图标的映射
     */
    private static Map<String, Integer> FILE_ICON_MAP = new HashMap<String, Integer>();

    /**
     * 存储文件拓展名 与 Mime的映射
     */
    private static Map<String, String> FILE_MIME_MAP = null;
    /**
     * log tag
     */
    private static final String TAG = LocalFileUtil.class.getSimpleName();

    /**
     * 静态块，构建文件拓展名与图标的映射
     */
    static{
        // Keys keep the leading dot and are lowercase, to match exactly what
        // getFileIconResByFileName extracts.
        FILE_ICON_MAP.put(".pdf", R.drawable.icon_pdf);
        FILE_ICON_MAP.put(".doc", R.drawable.icon_word);
        FILE_ICON_MAP.put(".docx", R.drawable.icon_word);
        FILE_ICON_MAP.put(".ppt", R.drawable.icon_ppt);
        FILE_ICON_MAP.put(".pptx", R.drawable.icon_ppt);
        FILE_ICON_MAP.put(".xls", R.drawable.icon_excel);
        FILE_ICON_MAP.put(".xlsx", R.drawable.icon_excel);
        FILE_ICON_MAP.put(".c", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".conf", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".cpp", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".h", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".htm", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".html", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".java", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".js", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".log", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".txt", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".ini", R.drawable.icon_txt);
        FILE_ICON_MAP.put(".inf", R.drawable.icon_txt);
        
        FILE_ICON_MAP.put(".rmvb", R.drawable.icon_video);
        FILE_ICON_MAP.put(".rm", R.drawable.icon_video);		
        FILE_ICON_MAP.put(".3gp", R.drawable.icon_video);
        FILE_ICON_MAP.put(".3gp", R.drawable.icon_video);
        FILE_ICON_MAP.put(".asf", R.drawable.icon_video);
        FILE_ICON_MAP.put(".avi", R.drawable.icon_video);
        FILE_ICON_MAP.put(".3gp", R.drawable.icon_video);
        FILE_ICON_MAP.put(".mov", R.drawable.icon_video);
        FILE_ICON_MAP.put(".mp4", R.drawable.icon_video);
        FILE_ICON_MAP.put(".mov", R.drawable.icon_video);
        FILE_ICON_MAP.put(".h264", R.drawable.icon_video);

        FILE_ICON_MAP.put(".mp2", R.drawable.icon_music);
        FILE_ICON_MAP.put(".mp3", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m3u", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m4a", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m4b", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m4p", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m4u", R.drawable.icon_music);
        FILE_ICON_MAP.put(".m4v", R.drawable.icon_video);
        FILE_ICON_MAP.put(".wav", R.drawable.icon_music);
        FILE_ICON_MAP.put(".wmv", R.drawable.icon_video);
        FILE_ICON_MAP.put(".wma", R.drawable.icon_music);		

        FILE_ICON_MAP.put(".jpg", R.drawable.icon_pic);
        FILE_ICON_MAP.put(".jpeg", R.drawable.icon_pic);
        FILE_ICON_MAP.put(".gif", R.drawable.icon_pic);
        FILE_ICON_MAP.put(".bmp", R.drawable.icon_pic);
        FILE_ICON_MAP.put(".png", R.drawable.icon_pic);

        FILE_ICON_MAP.put(".apk", R.drawable.icon_apk);

        FILE_ICON_MAP.put(".gtar", R.drawable.icon_rar);
        FILE_ICON_MAP.put(".zip", R.drawable.icon_rar);
        FILE_ICON_MAP.put(".gz", R.drawable.icon_rar);
        FILE_ICON_MAP.put(".jar", R.drawable.icon_rar);
        FILE_ICON_MAP.put(".tar", R.drawable.icon_rar);
        FILE_ICON_MAP.put(".rar", R.drawable.icon_rar);
        
        FILE_ICON_MAP.put(".torrent", R.drawable.icon_file_seed);
    }

    /**
     * Reads the whole "mime" asset, parses it as one JSON object and replaces FILE_MIME_MAP with
     * its entries. On a JSON or IO error the stack trace is printed and the map keeps its previous
     * value.
     */
    private static void initMIMIMap(Context context)
    {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try
        {
            is = am.open("mime");
            String content = readFile(is);
            JSONObject obj = new JSONObject(content);
            FILE_MIME_MAP = json2Map(obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Copies each top-level key using optString, so non-string values are stored as their string
     * form, and the key order of the object is not kept.
     */
    private static Map<String, String> json2Map(JSONObject obj)
    {
        Map<String, String> result = new HashMap<String, String>();

        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = obj.optString(key);
            result.put(key, value);
        }
        return result;
    }

    /**
     * Reads in 1 KB chunks until end of stream, closes both streams, then decodes the bytes with
     * the platform default charset, which is UTF-8 on Android.
     */
    private static String readFile(InputStream is) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(KB);
        byte[] buffer = new byte[KB];
        int len = -1;
        while ((len = is.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }

        out.close();
        is.close();

        byte[] data = out.toByteArray();
        return new String(data);
    }

    /**
     * 根据文件名获取文件对应的图标资源Id
     * 
     * @param fileName 文件名
     * @return 图标资源Id
     */
    public static int getFileIconResByFileName(String fileName){
        // A name with no dot, or with an extension not in the table, falls back to the text icon.
        int result = R.drawable.icon_txt;

        //find last postfix
        int postfixIdx = fileName.lastIndexOf('.');
        if(-1 != postfixIdx){
            // Keeps the dot and uses only the last one: "Report.PDF" gives ".pdf" and icon_pdf,
            // "a.tar.gz" gives ".gz" and icon_rar, and "notes." gives "." and falls back to
            // icon_txt.
            String s = fileName.substring(postfixIdx).toLowerCase(Locale.ENGLISH);
            Integer resID = FILE_ICON_MAP.get(s);
            if(resID != null){
                result = resID.intValue();
            }
        }

        return result;
    }

    /**
     * 根据文件拓展名获取文件对应的Mime
     * 
     * @param context 上下文用于获取asset资源使用
     * @param suiffix 文件拓展名
     * @return Mime
     */
    private static String getMime(Context context, String suiffix)
    {
        // An empty map counts as not loaded, so a failed or empty asset load is retried on every
        // call.
        if (FILE_MIME_MAP == null || FILE_MIME_MAP.isEmpty())
        {
            initMIMIMap(context);
        }

        String value = FILE_MIME_MAP.get(suiffix.toLowerCase(Locale.ENGLISH));
        if (value == null)
        {
            value = "*/*";
        }
        return value;
    }

    /**
     * 打开一个文件
     * 
     * @param context 上下文
     * @param fileAbsPath 文件绝对路径
     * @return 是否成功
     */
    public static boolean openFile(Context context, String fileAbsPath) {
        // Returns false for an empty path or a file that does not exist; otherwise an activity
        // start is attempted and true is returned unless an exception escapes.
        boolean result = false;

        if(!TextUtils.isEmpty(fileAbsPath)) {
            File file = new File(fileAbsPath);
            if(null == file || !file.exists()){
                return result;
            }
            //find last dot index
            int suffixStartIndex = fileAbsPath.lastIndexOf(".");
            if(-1 == suffixStartIndex){
                //no suffix
                Intent intent = new Intent();
                // NEW_TASK lets the view intent start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "*/*");
                context.startActivity(intent);
                result = true;
            }else{
                String suffix = (fileAbsPath.substring(suffixStartIndex + 1))
                        .toLowerCase(Locale.ENGLISH);
                LogUtil.d(TAG, "suffix == " + suffix);
                // The MIME type only decides whether CLEAR_TOP is added; the first attempt always
                // targets VideoPlayerActivity with type "video/avc", whatever the extension.
                String type = getMime(context, suffix);
                Intent intent = new Intent();
                if (type.startsWith("video") || type.startsWith("audio"))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.setClass(context, VideoPlayerActivity.class);
                intent.setDataAndType(Uri.fromFile(file), "video/avc");
                try{
                	context.startActivity(intent);
                }catch(Exception e){
                	intent.setComponent(null);
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "*/*");
                	context.startActivity(intent);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 文件是否有效
     * 
     * @param filePath 文件路径
     * @return 是否为有效文件
     */
    public static boolean isFileValid(String filePath){
        // True only for an existing file of at least one byte; an empty file, an empty path or
        // null gives false.
        boolean result = false;

        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if(file.exists() && file.length() > 0){
                result = true;
            }
        }

        return result;
    }

    /**
     * 检测文件名称是否合法
     * 
     * @param fileName 文件名称
     * @return 是否合法
     */
    public static boolean checkFileNameValidate(String fileName) {
		boolean result = false;

		if (!TextUtils.isEmpty(fileName)) {
			// Rejects names that contain any of \ / : * ? " < > |, so "a:b.txt" is false and
			// "a_b.txt" is true; empty or null names are false.
			String speChat = "\\/:*?\"<>|";
			char[] charList = speChat.toCharArray();
			for (char chr : charList) {
				if (-1 != fileName.indexOf(chr)) {
					return result;
				}
			}
			result = true;
		}

		return result;
	}

    /**
     * 是否是视频、音频、图片文件
     * 
     * @param fileName 文件名
     * @return 是否是视频、音频、图片文件
     */
    public static boolean isMediaFile(String fileName){
        boolean result = false;
        if (!TextUtils.isEmpty(fileName))
        {
            int idxDot = fileName.lastIndexOf('.');
            if (-1 != idxDot)
            {
                String postfix = fileName.substring((idxDot + 1)).toLowerCase(
                        Locale.ENGLISH);
                // The application object serves as the context for the lazy MIME load.
                String mime = getMime(IPCApplication.getInstance(), postfix);
                if(-1 != mime.indexOf("video") || -1 != mime.indexOf("image")
                	|| -1 != mime.indexOf("audio")){
                    result = true;
                }else{
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * 是否是视频文件
     * 
     * @param fileName 文件名
     * @return 是否是视频文件
     */
    public static boolean isVideoFile(String fileName) {
        // Same lookup as isMediaFile, but matches only "video" anywhere in the type.
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int idxDot = fileName.lastIndexOf('.');
            if (-1 != idxDot) {
                String postfix = fileName.substring((idxDot + 1)).toLowerCase(
                        Locale.ENGLISH);
                if(-1 != getMime(IPCApplication.getInstance(), postfix).indexOf(
                        "video")){
                    result = true;
                }else{
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * 是否是图片文件
     * 
     * @param fileName 文件名
     * @return 是否是图片文件
     */
    public static boolean isImageFile(String fileName) {
        // Same lookup, but matches only "image".
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int idxDot = fileName.lastIndexOf('.');
            if (-1 != idxDot) {
                String postfix = fileName.substring((idxDot + 1)).toLowerCase(
                        Locale.ENGLISH);
                if(-1 != getMime(IPCApplication.getInstance(), postfix).indexOf(
                        "image")){
                    result = true;
                }else{
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * 是否是音频文件
     * 
     * @param fileName 文件名
     * @return 是否是音频文件
     */
    public static boolean isAudioFile(String fileName) {
        // Same lookup, but matches only "audio".
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int idxDot = fileName.lastIndexOf('.');
            if (-1 != idxDot) {
                String postfix = fileName.substring((idxDot + 1)).toLowerCase(
                        Locale.ENGLISH);
                if(-1 != getMime(IPCApplication.getInstance(), postfix).indexOf(
                        "audio")){
                    result = true;
                }else{
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Turns free space in bytes into a recordable duration, setting only the units that suit its
     * size.
     */
    public static VideoTapingTime isVideoTime(long volume){
        VideoTapingTime videoTapingTime = new VideoTapingTime();
        // The number of seconds is the bytes left after a 104857600-byte (100 MB) reserve, divided
        // by 102400 bytes per second. For example, 1073741824 bytes gives 968884224 / 100 / 1024 =
        // 9461 seconds with integer division.
        long maxRecordTime;//可录制时长
        long temTime;//临时时长
        // 预留100MB，按每秒100KB计算可录制秒数
        maxRecordTime = (volume - 104857600L) / 100L / 1024L;

        // Below 300 s only seconds are set, and less space than the reserve gives 0 seconds. From
        // 300 s up to one hour only whole minutes are set, so 600 gives 10 and leftover seconds
        // are dropped. Below a day, hours and minutes are set, so 9461 gives 2 h 37 min. Above
        // that, days, hours and minutes are set.
        if(maxRecordTime < 0){
            maxRecordTime = 0;
            videoTapingTime.setSecond(maxRecordTime);
        }else if(maxRecordTime < 300 ){
            videoTapingTime.setSecond(maxRecordTime);
        }else if(maxRecordTime < 60*60){
            temTime = maxRecordTime/60;
            videoTapingTime.setMinutes(temTime);
        }else if(maxRecordTime < 24*60*60){
            temTime = maxRecordTime/(60*60);
            videoTapingTime.setHour(temTime);
            temTime = (maxRecordTime%(60*60))/60;
            videoTapingTime.setMinutes(temTime);
        }else{
            temTime = maxRecordTime/(24*60*60);
            videoTapingTime.setDay(temTime);
            temTime = (maxRecordTime%(24*60*60))/(60*60);
            videoTapingTime.setHour(temTime);
            temTime = (maxRecordTime%(60*60))/60;
            videoTapingTime.setMinutes(temTime);
        }
        return videoTapingTime;
    }

    /**
     * Shared by formateFileSize, strTodouble and strTodouble1; "0.00" always shows two decimals,
     * rounding half-even by default.
     */
    private static final DecimalFormat NUMBER_FORMATE_2FLOAT = new DecimalFormat("0.00");
    /**
     * Uses 1024-based thresholds: 500 gives "500B", 1536 gives "1.50KB" and 1073741824 gives
     * "1.00GB". The format takes the default locale's symbols, so the decimal separator can be a
     * comma.
     */
    public static String formateFileSize(long fileSize){
    	String result = "";
    	if(fileSize < KB){
    		result = fileSize + "B";
    	}else if(fileSize < KB * KB){
    		result = NUMBER_FORMATE_2FLOAT.format(fileSize * 1.0 / KB) + "KB";
    	}else if(fileSize < KB * KB * KB){
    		result = NUMBER_FORMATE_2FLOAT.format(fileSize * 1.0 / KB / KB) + "MB";
    	}else {
    		result = NUMBER_FORMATE_2FLOAT.format(fileSize * 1.0 / KB / KB / KB) + "GB";
    	}
    	return result;
    }

    /**
     * Parses the leading number with the shared format, divides it by 100 and rounds to 4 places
     * half-down, so "12.34" gives 0.1234. Text that cannot be parsed prints a stack trace and
     * returns 0.
     */
    public static double strTodouble(String str) {
        double b = 0;
        try {
            b = NUMBER_FORMATE_2FLOAT.parse(str).doubleValue()/100;
            BigDecimal decimal = new BigDecimal(b);
            b = decimal.setScale(4, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }
    /**
     * Same parse without scaling or rounding, so "12.34" gives 12.34 and a parse failure gives 0.
     */
    public static double strTodouble1(String str) {
        double b = 0;
        try {
            b = NUMBER_FORMATE_2FLOAT.parse(str).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }
}
