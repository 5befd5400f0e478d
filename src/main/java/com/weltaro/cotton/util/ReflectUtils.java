/*
 * Reads the actual type arguments a class passes to its generic superclass: for a class extending
 * Base<User>, index 0 gives User.class. Object.class is returned when the superclass has no type
 * arguments or when the index is out of range.
 */
package com.weltaro.cotton.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Java反射的工具类
 */
public class ReflectUtils {

  /**
   * 根据类定义获取原始类型
   * 
   * @param clazz 类的定义
   * @return 类的原始类型
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> getClassGenricType(Class clazz) {
    return getClassGenricType(clazz, 0);
  }

  /**
   * 根据类的定义获取参数化类型
   * 
   * @param clazz 类的定义
   * @param index index
   * @return 参数化类型
   */
  public static Class getClassGenricType(Class clazz, int index) {
    Type genType = clazz.getGenericSuperclass();
    if (!(genType instanceof ParameterizedType)) {
      return Object.class;
    }
    Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
    if (index < params.length && index >= 0) {
      // A type argument such as List<String> or T is not a plain Class, so it also falls back to
      // Object.class.
      if (!(params[index] instanceof Class)) {
        return Object.class;
      }
    } else {
      return Object.class;
    }
    return (Class) params[index];
  }
}
