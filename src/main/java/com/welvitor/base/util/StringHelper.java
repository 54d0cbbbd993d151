package com.welvitor.base.util;

import com.welvitor.common.util.StringUtils2;

/**
 * 字符串判空工具（与 StringUtils2 相同）
 */
public class StringHelper extends StringUtils2 {
}
