package com.welvitor.app.ui.workform.revision.res.activity;

/** 变更编辑界面的查询，见 ResChangeDeviceQueryActivity */
public class ResChangeOnuPortQueryActivity extends ResChangeDeviceQueryActivity {
}
