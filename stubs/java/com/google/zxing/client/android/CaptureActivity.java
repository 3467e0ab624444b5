/*
 * Stand-in for zxing's barcode scanner screen (com.google.zxing.client.android.CaptureActivity of
 * zxing's Android app, which no registry serves; it needs a camera). The code's text is typed by
 * hand and its format picked from zxing's BarcodeFormat list; "OK" returns them as the scanner
 * does (RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT), Cancel or Back return RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.branoro.core.R;
import com.google.zxing.BarcodeFormat;

public class CaptureActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    EditText codeText;
    Spinner formatSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        codeText = new EditText(this);
        codeText.setHint(R.string.capture_hint);
        root.addView(codeText);

        formatSpinner = new Spinner(this);
        formatSpinner.setPrompt(getString(R.string.capture_format));
        ArrayAdapter<BarcodeFormat> formats = new ArrayAdapter<BarcodeFormat>(this,
                android.R.layout.simple_spinner_item, BarcodeFormat.values());
        formats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formats);
        formatSpinner.setSelection(BarcodeFormat.QR_CODE.ordinal());
        root.addView(formatSpinner);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** Returns the typed text as the scanned code; nothing is returned while the field is empty. */
    void deliver() {
        String text = codeText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            codeText.setError(getString(R.string.capture_hint));
            return;
        }
        Intent result = new Intent(getIntent().getAction());
        result.putExtra(SCAN_RESULT, text);
        result.putExtra(SCAN_RESULT_FORMAT, formatSpinner.getSelectedItem().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
