/*
 * Exposes the inherited AppUiHelperExt helpers, such as showToast, under a final class name.
 */
package com.welvitor.app.common;

public final class ToastHelper extends AppUiHelperExt {
}
