/*
 * Writes SDK log records as appended text lines into files on external or app-internal storage,
 * and also echoes them to logcat. The debug, warn and error methods flatten line breaks into <br>
 * and build a record through LogUtils; error also hands its record to ErrorReporter. The stat
 * methods instead build a map of device parameters. Every path ends in write, which picks a
 * directory through logPath, dirPath and baseDir, a file name through fileName and a line through
 * formatLine, and silently drops the record when no directory can be resolved.
 */
package cn.uc.gamesdk.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.gundam.sdk.shell.device.DeviceInfo;
import cn.gundam.sdk.shell.logging.LogLocation;
import cn.gundam.sdk.shell.logging.LogType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileLogger {
    /**
     * Read only when a record is routed to internal storage; with a null context those records
     * resolve no directory and are dropped.
     */
    private Context context = null;
    
    private String appVersion;
    private String productId;
    /**
     * Filled on the first statWithExtras call and kept for the logger's life; later calls
     * overwrite only its status and tm entries in this same map.
     */
    private Map<String, String> baseParams = null;

    private static final boolean traceEnabled = false;
    private static final boolean debugEnabled = false;
    /** 日志标签 */
    private static final String logTag = "sdk-shell";
    
    private FileLogger(Context context, String appversion, String productId) {
        this.context = context;
        this.appVersion = appversion;
        this.productId = productId;
    }
    
    /**
     * Each call builds an independent logger, so the cached stat parameters belong to one
     * instance.
     */
    public static final FileLogger create(Context context, String appversion, String productId) {
        return new FileLogger(context, appversion, productId);
    }

    public void verbose(String sessionId,String eventId,String message) {
    }
    
    /**
     * 调试信息日志
     */
    public void debug(String sessionId,String eventId,String message) {
        // The file gets the flattened, formatted record, while logcat below receives the raw
        // message.
        String value = formatMessage(sessionId,eventId,message);
        Log.d(logTag, message);
        write(value, LogType.DEBUG, productId);
    }
    
    /**
     * 警告信息日志
     */
    public void warn(String sessionId,String eventId,String message,Exception throwable) {
        // Exception details are merged into the message first, so both logcat and the file record
        // carry them.
        message = LogUtils.formatException(message, throwable);
        Log.w(logTag, message);
        write(formatMessage(sessionId,eventId,message), LogType.WARN, productId);
    }
    
    /**
     * 异常日志
     */
    public void error(String sessionId,String eventId,String message,Exception throwable, int extra) {
        message = LogUtils.formatException(message, throwable);
    	Log.e(logTag, message);
        // Breaks are flattened only after the logcat call, so logcat keeps the multi-line text
        // while the reporter and the file get one line, e.g. "a\r\nb" becomes "a<br>b".
        message = message.replace("\n", "<br>").replace("\r", "");
        ErrorReporter.report(sessionId, eventId, message, extra);
    	// The error record has a fixed "0" in its third field, the extra code as text in its
    	// fourth, and empty strings in the next three.
    	write(LogUtils.formatErrorRecord(sessionId, eventId, "0", String.valueOf(extra), "", "", "", message, appVersion), LogType.ERROR, productId);
    }
    
    /**
     * 统计使用状态和数据
     */
    public void stat(int sendStatus) {
        statWithExtras(sendStatus,null);
    }
    
    /**
     * 统计使用状态和数据
     */
    public void statWithCost(int sendStatus,long cost) {
        Map<String, String> extras = new HashMap<String, String>();
        // The cost is stored as text with an "ns" suffix, e.g. 1500 becomes "1500ns".
        extras.put("cost", String.valueOf(cost)+"ns");
        
        statWithExtras(sendStatus, extras);
    }

    /**
     * 统计使用状态和数据
     */
	public void statWithExtras(int sendStatus, Map<String, String> extras) {
		// Device fields are read only once, so later changes to those values never reach
		// subsequent stat records.
		if (baseParams == null) {
            baseParams = new HashMap<String, String>();
            baseParams.put("imei", DeviceInfo.getImei());
            baseParams.put("mac", DeviceInfo.getMac());
            baseParams.put("imsi", DeviceInfo.getImsi());
            baseParams.put("os", "API Level-" + Build.VERSION.SDK);
            baseParams.put("device", Build.MANUFACTURER + ' ' + Build.MODEL + "-" + Build.VERSION.RELEASE);
            baseParams.put("androidId", DeviceInfo.getAndroidId());
            baseParams.put("installId", DeviceInfo.getInstallId());
            baseParams.put("ver", appVersion);
            baseParams.put("prd", productId);
        }

        // Written on every call into the shared map, replacing the previous status and timestamp.
        baseParams.put("status", String.valueOf(sendStatus));
        baseParams.put("tm", LogUtils.formatDate("yyyy-MM-dd kk:mm:ss.fff"));
        
		// Stat records go to LogType.ANAL files, which logPath always places on external storage.
		write(LogUtils.formatStatParams(baseParams, extras), LogType.ANAL, productId);
	}
    
    /**
     * 格式化日志内容
     */
    private final String formatMessage(String sessionId,String eventId,String message) {
        // Keeps each record on one file line, e.g. "a\r\nb" becomes "a<br>b".
        message = message.replace("\n", "<br>").replace("\r", "");
        return LogUtils.formatRecord(sessionId, eventId, message, appVersion);
    }
    
    public void write(String message,LogType loggerType,String productId) {
        // A null path means no usable storage for this type, and the record is discarded without
        // notice.
        String path = logPath(loggerType);
        if (path == null) {
            return;
        }
        File dir = new File(path);
        // The mkdirs result is ignored; if the directory cannot be created, the FileWriter below
        // throws and that is caught.
        dir.mkdirs();
        // Opened in append mode and closed by try-with-resources after each record, so every call
        // reopens the file.
        try (FileWriter writer = new FileWriter(new File(dir, fileName(loggerType, productId)), true)) {
            writer.write(formatLine(message, loggerType));
        } catch (IOException e) {
            // Write failures only reach logcat; the caller is not told.
            Log.w(logTag, e);
        }
    }
    
    /**
     * 获取日志文件的基础目录
     * @param type 日志类型
     * @return String 目录的绝对路径
     */
    private String logPath(LogType type) {
        LogLocation location = LogLocation.SDCARD;
    	
    	// Only ERROR and STAT fall back to internal storage when the card is unavailable; every
    	// other type stays on SDCARD, where an unwritable card makes baseDir return null.
    	if(type == LogType.ERROR ||type == LogType.STAT) {
			if(LogUtils.isSdcardAvailable())
				location = LogLocation.SDCARD;
			else
				location = LogLocation.INTERNAL;
		}
        return dirPath(type, location);
    }

    /**
     * 日志的文件路径
     * @param type 日志类型
     * @param location 日志存放的位置
     */
    private String dirPath(LogType type,LogLocation location) {
        // A null base path passes through unchanged as the result.
        String basePath = baseDir(context,location);
        if (basePath != null) {
            switch (type) {
            case INFO:
            case DEBUG:
                // With base B this gives "B/ucgamesdk/0/logs/debuglog"; INFO and DEBUG share the
                // directory.
                basePath = String.format("%s/ucgamesdk/%d/logs/debuglog", basePath, 0);
                break;
            case WARN:
                basePath = String.format("%s/ucgamesdk/%d/logs/warnlog", basePath, 0);
                break;
            case ERROR:
            	// Internal storage uses a shorter path directly under the base, e.g. "B/errlog".
            	if(location ==LogLocation.SDCARD)
            		basePath = String.format("%s/ucgamesdk/%d/logs/errlog", basePath, 0);
            	else
                    basePath = String.format("%s/errlog", basePath);
                break;
            case STAT:
            	if(location ==LogLocation.SDCARD)
            		basePath = String.format("%s/ucgamesdk/%d/logs/statlog", basePath, 0);
            	else
            		basePath = String.format("%s/statlog", basePath);
                break;
            case ANAL:
                // %s with the integer 0 yields the same "0" segment as the other cases:
                // "B/ucgamesdk/0/logs/analog".
                basePath = String.format("%s/ucgamesdk/%s/logs/analog",basePath,0);
                break;
            default:
                // Any other type yields null, so write skips it.
                basePath = null;
            }
        }
        
        return basePath;
    }
    
    /**
     * 生成日志文件名
     * @param type 日志类型
     * @param productId 产品号
     */
    private String fileName(LogType type,String productId) {
    	// An hour-level stamp makes all debug or warn records of one hour share a file.
    	String value = LogUtils.formatDate("yyyyMMddkk");
    	
    	// Error, stat and ANAL files get a minute-level stamp, so a new file starts each minute.
    	if(type == LogType.ERROR || type == LogType.STAT || type == LogType.ANAL)
    		value = LogUtils.formatDate("yyyyMMddkkmm");
    	
        switch (type) {
        case INFO:
        case DEBUG:
            // For product "p" this gives "debug_<stamp>.p.log".
            return String.format("%s_%s.%s.%s", "debug", value,productId, "log");
        case WARN:
            return String.format("%s_%s.%s.%s", "warn", value,productId, "log");
        case ERROR:
            return String.format("%s_%s.%s.%s", "error", value,productId, "log");
        case STAT:
            return String.format("%s_%s.%s.%s", "stat", value,productId, "log");
        case ANAL:
            return String.format("%s_%s.%s.%s", "anal", value,productId, "log");
        default:
            return String.format("%s_%s.%s.%s", "unknown", value, productId,"log");
        }
    }
    
    /**
     * 格式化日志行
     * @param message 要格式化的内容
     * @param type 日志类型 
     */
    private String formatLine(String message,LogType type) {
        StringBuffer sb = new StringBuffer();
        // ANAL lines have no leading timestamp; statWithExtras puts its own tm entry into the
        // parameters instead.
        if (type != LogType.ANAL) {
            sb.append(LogUtils.formatDate("yyyy-MM-dd kk:mm:ss.fff")+"`");
        }
        // Every line ends with CRLF, whatever the platform.
        sb.append(message+"\r\n");

        return sb.toString();
    }

    /**
     * 获取日志的基础目录
     * @param context 上下文
     * @param location 日志存放的位置
     * @return 文件路径
     */
    private String baseDir(Context context, LogLocation location) {
        String basePath = null;
    	
        switch (location) {
        case INTERNAL:
            // Without a context there is no internal base path, and the result stays null.
            if (context != null) {
                basePath = context.getFilesDir().getPath();
            }
            break;
        case SDCARD:
            File externalDir = Environment.getExternalStorageDirectory();
            // Missing or unwritable external storage leaves the base path null, and the record is
            // dropped.
            if (externalDir != null && externalDir.canWrite()) {
                basePath = externalDir.getAbsolutePath();
            }
            break;
        }
        
        return basePath;
    }
}
