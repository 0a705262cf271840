/*
 * Wraps common Intent operations: starting activities with typed extras, opening a URI in an
 * external viewer, and checking whether an activity heads a running task. Every starter adds
 * FLAG_ACTIVITY_NEW_TASK so it works from non-activity contexts. Each one catches exceptions and
 * reports success as a boolean instead of throwing. startActivity and startViewUrl are thin fronts
 * for startActivityWithExtras and startViewUri.
 */
package com.ellania.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Intent工具
 */

public class IntentUtils {


    /**
     * 检测Activity是否正在运行
     * @param context    当前context
     * @param activityCls Activity类
     * @return 是否正在运行
     */
    public static boolean isActivityRunning(Context context , Class<?> activityCls){
        boolean isAppRunning = false;
        if(context != null){
            try {
                Intent intent = new Intent(context,activityCls);
                // Returns null when no matching activity is declared, in which case the result
                // stays false.
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                if(componentName != null){
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the first 10 tasks are inspected, and only each task's base activity is
                    // compared, so an activity stacked above another base activity is not found.
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
                    for (ActivityManager.RunningTaskInfo info : list) {
                        if(info.baseActivity.equals(componentName)){
                            isAppRunning = true;
                            break;
                        }
                    }
                }
            } catch (Exception e){
                // Any exception, such as a missing permission or a null service, gives false.
                ThrowableExtension.printStackTrace(e);
            }
        }

        return isAppRunning;
    }

    /**
     * 通过键值对方式启动一个Activity
     * @param context 当前环境的上下文
     * @param clazz 要启动的Activity的类型
     * @param args 键值对
     */
    public static boolean startActivityWithExtras(@NonNull Context context, @NonNull Class<?> clazz, HashMap<String , Object> args){

        if(context != null && clazz != null){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(context,clazz);
                // Needed when context is not an Activity; without it, starting from an application
                // context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(args!=null && !args.isEmpty()){
                    Set<Map.Entry<String, Object>> entries = args.entrySet();
                    for (Map.Entry<String, Object> entry : entries) {
                        String key = entry.getKey();
                        // Null or empty keys are skipped, as are null values and values of any
                        // type not listed below.
                        if(!TextUtils.isEmpty(key)){
                            Object value = entry.getValue();
                            // Order matters: Bundle must come before Parcelable, and String and
                            // the boxed numbers must come before Serializable. Each of those types
                            // also implements the later interface and would otherwise be stored
                            // through the wider putExtra overload.
                            if(value instanceof Bundle){//Bundle
                                intent.putExtra(key, (Bundle)value);
                            } else if(value instanceof Character){//Character
                                intent.putExtra(key, ((Character)value).charValue());
                            } else if(value instanceof String){//String
                                intent.putExtra(key, (String)value);
                            } else if(value instanceof Short){//short
                                intent.putExtra(key, ((Short)value).shortValue());
                            } else if(value instanceof Integer){//int
                                intent.putExtra(key, ((Integer)value).intValue());
                            }  else if(value instanceof Long){//long
                                intent.putExtra(key, ((Long)value).longValue());
                            } else if(value instanceof Float){//float
                                intent.putExtra(key, ((Float)value).floatValue());
                            } else if(value instanceof Double){//double
                                intent.putExtra(key, ((Double)value).doubleValue());
                            } else if(value instanceof Byte){//byte
                                intent.putExtra(key, ((Byte)value).byteValue());
                            } else if(value instanceof Boolean){//bool
                                intent.putExtra(key, ((Boolean)value).booleanValue());
                            } else if(value instanceof Parcelable){//Parcelable
                                intent.putExtra(key, (Parcelable)value);
                            } else if(value instanceof Serializable){//Serializable
                                intent.putExtra(key, (Serializable)value);
                            }
                        }
                    }
                }
                // True means only that startActivity did not throw; an ActivityNotFoundException
                // or similar lands in the catch and yields false.
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return false;
    }

    /**
     * 启动一个Activity，不带参数
     * @param context 当前环境的上下文
     * @param clazz 要启动的Activity的类型
     */
    public static boolean startActivity(@NonNull Context context, @NonNull Class<?> clazz){
        return startActivityWithExtras(context,clazz,null);
    }

    /**
     * 打开外部浏览器显示页面
     * @param context 当前环境的上下文
     * @param uri uri
     */
    public static boolean startViewUri(@NonNull Context context, @NonNull Uri uri){
        if(context != null && uri != null){
            try {
                // Any app that handles ACTION_VIEW for the URI may open it; with none installed,
                // startActivity throws and false is returned.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * 打开外部浏览器显示网页
     * @param context 当前环境的上下文
     * @param url 网页地址
     */
    public static boolean startViewUrl(@NonNull Context context, @NonNull String url){
        if(context != null && !TextUtils.isEmpty(url)){
            // Uri.parse does not validate, so malformed strings reach startViewUri and fail only
            // if no activity accepts them.
            return startViewUri(context,Uri.parse(url));
        }
        return false;
    }
}
