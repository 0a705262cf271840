/*
 * Turns strings into numbers without throwing: each parser returns a fallback when the text is
 * null, empty or not a valid number, and logs the parse exception. The parse methods return boxed
 * values and the to methods return primitives. The variants without a default delegate to the Or
 * variants with zero, so all behavior lives in the eight Or methods.
 */
package com.ellania.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 数据解析工具
 */

public class ParseUtils {

    /**
     * 转换成int值
     * @param str 数值的字符串表示
     * @return int值
     */
    public static Integer parseInteger(String str){
        // Never null: an invalid string gives Integer 0, which cannot be told apart from a parsed
        // "0".
        return parseIntegerOr(str,0);
    }

    /**
     * 转换成long值
     * @param str 数值的字符串表示
     * @return long值
     */
    public static Long parseLong(String str){
        // The int literal 0 widens to long for parseLongOr.
        return parseLongOr(str,0);
    }

    /**
     * 转换成float值
     * @param str 数值的字符串表示
     * @return float值
     */
    public static Float parseFloat(String str){
        return parseFloatOr(str,0);
    }

    /**
     * 转换成double值
     * @param str 数值的字符串表示
     * @return double值
     */
    public static Double parseDouble(String str){
        return parseDoubleOr(str,0);
    }

    /**
     * 转换成int值
     * @param str 数值的字符串表示
     * @return int值
     */
    public static int toInt(String str){
        return toIntOr(str,0);
    }

    /**
     * 转换成long值
     * @param str 数值的字符串表示
     * @return long值
     */
    public static long toLong(String str){
        return toLongOr(str,0L);
    }

    /**
     * 转换成float值
     * @param str 数值的字符串表示
     * @return float值
     */
    public static float toFloat(String str){
        return toFloatOr(str,0.0f);
    }

    /**
     * 转换成double值
     * @param str 数值的字符串表示
     * @return double值
     */
    public static double toDouble(String str){
        return toDoubleOr(str,0.0d);
    }

    /**
     * 转换成int值
     * @param str 数值的字符串表示
     * @return int值
     */
    public static Integer parseIntegerOr(String str, int defVal){
        // Integer.valueOf accepts only an optional sign and decimal digits; " 5", "1.0" and
        // "2147483648" all throw and fall back to defVal.
        Integer val;
        if(TextUtils.isEmpty(str)){
            // Empty input skips parsing and is not logged.
            val = new Integer(defVal);
        } else {
            try {
                val = Integer.valueOf(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                val = new Integer(defVal);
            }
        }
        return val;
    }

    /**
     * 转换成long值
     * @param str 数值的字符串表示
     * @return long值
     */
    public static Long parseLongOr(String str, long defVal){
        Long val;
        if(TextUtils.isEmpty(str)){
            val = new Long(defVal);
        } else {
            try {
                val = Long.valueOf(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                val = new Long(defVal);
            }
        }
        return val;
    }

    /**
     * 转换成float值
     * @param str 数值的字符串表示
     * @return float值
     */
    public static Float parseFloatOr(String str, float defVal){
        Float val;
        if(TextUtils.isEmpty(str)){
            val = new Float(defVal);
        } else {
            try {
                // Float.valueOf trims surrounding whitespace and accepts forms like "1e3", "NaN"
                // and "Infinity", so more inputs succeed here than in the integer parsers.
                val = Float.valueOf(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                val = new Float(defVal);
            }
        }
        return val;
    }

    /**
     * 转换成double值
     * @param str 数值的字符串表示
     * @return double值
     */
    public static Double parseDoubleOr(String str, double defVal){
        Double val;
        if(TextUtils.isEmpty(str)){
            val = new Double(defVal);
        } else {
            try {
                val = Double.valueOf(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                val = new Double(defVal);
            }
        }
        return val;
    }

    /**
     * 转换成int值
     * @param str 数值的字符串表示
     * @param defVal 默认值
     * @return int值
     */
    public static int toIntOr(String str, int defVal){
        int val = defVal;
        if(!TextUtils.isEmpty(str)){
            try {
                // On failure val keeps defVal, so the catch only has to log.
                val = Integer.parseInt(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return val;
    }

    /**
     * 转换成long值
     * @param str 数值的字符串表示
     * @param defVal 默认值
     * @return long值
     */
    public static long toLongOr(String str, long defVal){
        long val = defVal;
        if(!TextUtils.isEmpty(str)){
            try {
                // Values outside the long range, such as "9223372036854775808", throw and return
                // defVal.
                val = Long.parseLong(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return val;
    }

    /**
     * 转换成float值
     * @param str 数值的字符串表示
     * @param defVal 默认值
     * @return float值
     */
    public static float toFloatOr(String str, float defVal){
        float val = defVal;
        if(!TextUtils.isEmpty(str)){
            try {
                // Out-of-range magnitudes do not throw: "1e40" parses to Infinity, which is
                // returned as is.
                val = Float.parseFloat(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return val;
    }

    /**
     * 转换成double值
     * @param str 数值的字符串表示
     * @param defVal 默认值
     * @return double值
     */
    public static double toDoubleOr(String str , double defVal){
        double val = defVal;
        if(!TextUtils.isEmpty(str)){
            try {
                // As in toFloatOr, overflow gives infinity rather than the default; only malformed
                // text falls back.
                val = Double.parseDouble(str);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return val;
    }
}
