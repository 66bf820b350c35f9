/*
 * Static null and emptiness checks covering strings, arrays, Java collections and maps, and the
 * Android and AndroidX sparse containers, plus null-tolerant equals, hashCode and requireNonNull
 * helpers.
 */
package com.zenlavan.chiyun.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判空相关工具类
 *
 */
public final class CMObjectUtils {
	
	/**
     * 不希望外部对工具类进行实例化，提供私有的无参构造器，并在构造器中抛出UnsupportedOperationException。
     *
     */
	private CMObjectUtils() {
		// Throws even when reached by reflection, so the class is only ever used through its
		// static methods.
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	/**
	 * 判断对象是否为null或空</br>
	 * 为null或空返回true，反之，返回false
	 * 
	 * @param obj 待检查对象
	 * @return boolean
	 */	
	public static boolean isEmpty(Object obj){
		// Checks run one type at a time, and any object matching none of them, such as an Integer
		// 0, counts as not empty. For example, "" and new int[0] return true, while " " returns
		// false because its length is 1.
		if (obj == null)
            return true;
        if ((obj instanceof CharSequence) && (obj.toString().length() == 0))
            return true;
        if (obj.getClass().isArray() && Array.getLength(obj) == 0)
            return true;
        if ((obj instanceof Collection) && ((Collection) obj).isEmpty()) {
            return true;
        }
        if ((obj instanceof Map) && ((Map) obj).isEmpty()) {
            return true;
        }
        if ((obj instanceof SimpleArrayMap) && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }
        if ((obj instanceof SparseArray) && ((SparseArray) obj).size() == 0) {
            return true;
        }
        if ((obj instanceof SparseBooleanArray) && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }
        if ((obj instanceof SparseIntArray) && ((SparseIntArray) obj).size() == 0) {
            return true;
        }
        // The SDK guards keep the platform SparseLongArray and LongSparseArray checks from running
        // on API levels where those classes do not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && (obj instanceof SparseLongArray) && ((SparseLongArray) obj).size() == 0) {
            return true;
        }
        // This is the AndroidX LongSparseArray, which needs no SDK guard.
        if ((obj instanceof LongSparseArray)
                && ((LongSparseArray) obj).size() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (obj instanceof android.util.LongSparseArray)
                && ((android.util.LongSparseArray) obj).size() == 0) {
            return true;
        }
        return false;
	}
	
	
	/**
	 * 判断两个对象是否相等</br>
	 * 相等返回true，反之，返回false
	 * 
	 * @param a 待检查对象A
	 * @param b 待检查对象B
	 * @return boolean
	 */	
	public static boolean equals(Object a, Object b) {
		// Two nulls are equal through a == b. A null a with a non-null b gives false without
		// calling equals.
		return (a == b) || (a != null && a.equals(b));
	}


	/**
	 * 检查对象是否为null，若为空，抛出NPE，否则，返回原值。</br>
	 * 
	 * @param obj 待检查对象
	 * @param message 为null则抛出的异常信息
	 * @return <T> T
	 */	
	 public static <T> T requireNonNull(T obj, String message) {
		if (obj == null)
			throw new NullPointerException(message);
		return obj;
	}
	 
	/**
	 * 获取对象的hash code，若对象为null，则返回0
	 * 
	 * @param obj 待检查对象
	 * @return int 
	 */			 
	 public static int hashCode(Object obj) {
		 // Null gives 0, so null and an object whose hashCode is 0 hash the same.
		 return obj != null ? obj.hashCode() : 0;
	}
	 
 /**
  * Returns true if the provided reference is non-null
  * 
  * @param obj 待检查对象
  * @return boolean
  */
	public static boolean nonNull(Object obj) {
		return obj != null;
	 }
}
