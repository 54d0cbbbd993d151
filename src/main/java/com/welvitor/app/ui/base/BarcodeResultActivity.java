/*
 * Shows barcode text passed in the launching Intent under "barcodeResult" and lets the user copy
 * it to the clipboard. If the text is an http or https URL, it is also opened as a web page.
 * onCreate caches Resources and the clipboard service before calling showBarcodeResult, because
 * the copy listener uses both.
 */
package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

public class BarcodeResultActivity extends BaseActivity {

    private Resources resources;

    /**
     * This is the legacy android.text ClipboardManager, whose setText stores plain text.
     */
    ClipboardManager clipboard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_result);

        resources = getResources();

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        this.showBarcodeResult();
    }

    /** 显示扫描到的条码结果 */
    private void showBarcodeResult() {
        this.setTitle(R.string.barcode_result);

        // The launching Intent must carry extras, because getExtras returns null otherwise.
        Bundle bundle = getIntent().getExtras();
        final String barcodeResult = bundle.getString("barcodeResult");

        TextView codeResult = (TextView) findViewById(R.id.barcode_result_tv);
        codeResult.setText(barcodeResult);

        // copy the result to the clipboard
        Button buttonCopy = (Button) findViewById(R.id.copy_content_btn);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the exact scanned string captured by the final local, then confirms the
                // copy with a dialog.
                clipboard.setText(barcodeResult);
                DialogFactory dialogFactory = new DialogFactory();
                dialogFactory.createConfirmDialog(BarcodeResultActivity.this, "提示",
                        resources.getString(R.string.already_copy_content),
                        "确定").show();
            }
        });

        /* 自动打开网页 */
        if (URLUtil.isHttpUrl(barcodeResult) || URLUtil.isHttpsUrl(barcodeResult))
            ToastHelper.openWebPage(BarcodeResultActivity.this, barcodeResult);
    }

}
