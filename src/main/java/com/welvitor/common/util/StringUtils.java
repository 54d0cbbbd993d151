package com.welvitor.common.util;

/**
 * 字符串判空工具（与 StringUtils2 相同）
 */
public class StringUtils extends StringUtils2 {
}
