/*
 * Declares an empty class with no fields or methods.
 */
package com.beltevan.meipobang.util;

public class BeanToMapUtil {
}
