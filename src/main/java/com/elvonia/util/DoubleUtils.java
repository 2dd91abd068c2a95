package com.elvonia.util;

/**
 * 数值工具基类
 */
public class DoubleUtils {
}
