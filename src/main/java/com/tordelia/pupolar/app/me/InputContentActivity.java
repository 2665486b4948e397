/*
 * Full-screen text editor that another activity opens for a result. start packs title, hint,
 * initial content, letter limit and request code into extras, and onFragmentAction reads them back
 * to set up the title, hint, text, length filter and counter. Each edit refreshes the
 * remaining-letter counter. The title's right button returns the trimmed text under
 * EXTRA_RESULT_VALUE with RESULT_OK.
 */
package com.tordelia.pupolar.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.InputMethodUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.CommonTitleView;

public class InputContentActivity extends BaseActivity {
    private Context context;
    private CommonTitleView titleView;
    private EditText contentEdit;
    private TextView counterText;

    private int maxLetters;
    private String titleText;
    private String hintText;
    private String content;
    private int requestCode;

    /**
     * handleMessage only calls super, so this handler serves just to post the delayed keyboard
     * task on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        StatusBarUtil2.setStatusBarStyle(this, true);
        setContentView(R.layout.activity_input_content);

        titleView = (CommonTitleView) findViewById(R.id.common_title_view);
        titleView.setRightBtnIcon(R.drawable.right_hook_select);
        contentEdit = (EditText) findViewById(R.id.edt_input_content);
        counterText = (TextView) findViewById(R.id.txt_letter_counter);

        titleView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is refused with a toast and the screen stays
                // open.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.show(context, R.string.empty_content_tips, Toast.LENGTH_LONG);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("EXTRA_RESULT_VALUE", contentEdit.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCounter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the views are looked up, since it writes into titleView and contentEdit; the
        // watcher is already attached, so its setText also refreshes the counter.
        onFragmentAction();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtil.showSoftInput(context, contentEdit);
            }
        }, 500);
    }

    private void onFragmentAction() {
        Intent intent = getIntent();
        titleText = intent.getStringExtra("EXTRA_VALUE_TITLE");
        hintText = intent.getStringExtra("EXTRA_VALUE_HINT");
        // A missing limit defaults to 0, which yields a LengthFilter(0) that rejects all typed
        // text.
        maxLetters = intent.getIntExtra("EXTRA_VALUE_MAX_LETTER", 0);
        content = intent.getStringExtra("EXTRA_CONTENT");
        requestCode = intent.getIntExtra("EXTRA_REQUEST_CODE", 0);

        titleView.setTitleTxt(titleText);
        contentEdit.setHint(hintText);
        contentEdit.setText(content);
        // The content extra must be non-null, because its length is used to put the cursor at the
        // end of the text.
        contentEdit.setSelection(content.length());
        // The filter is installed after setText, so initial content longer than maxLetters is kept
        // and only later typing is limited.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLetters)});
        updateCounter(content);
    }

    /**
     * context must be an Activity, because the editor is opened with startActivityForResult under
     * the given requestCode.
     */
    public static void start(Context context, String title, String hint, String content, int maxLetters, int requestCode) {
        Intent intent = new Intent(context, InputContentActivity.class);
        intent.putExtra("EXTRA_VALUE_TITLE", title);
        intent.putExtra("EXTRA_VALUE_HINT", hint);
        intent.putExtra("EXTRA_VALUE_MAX_LETTER", maxLetters);
        intent.putExtra("EXTRA_CONTENT", content);
        intent.putExtra("EXTRA_REQUEST_CODE", requestCode);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void updateCounter(String currentContent) {
        // The remaining count is clamped at 0. With maxLetters 20, 25 characters show 0 of 20, and
        // 5 characters show 15 of 20.
        int remained = maxLetters - currentContent.length();
        remained = remained < 0 ? 0 : remained;
        counterText.setText(
                String.format(
                        context.getString(R.string.remain_letter_counter),
                        String.valueOf(remained), String.valueOf(maxLetters)));
    }
}
