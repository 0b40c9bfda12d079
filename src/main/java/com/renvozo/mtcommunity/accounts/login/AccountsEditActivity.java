/*
 * Edits one text value passed in the intent, either a nickname or a signature, and returns it to
 * the caller under "key_content". The intent extras set the title, the mode (request_type), the
 * starting text and the count limit. The CharEditText reports width changes to updateCount, which
 * drives the counter and the contentTooLong flag. Save checks that flag for signatures and runs a
 * separate validation for nicknames. Back finishes without setting a result.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.codingUtil.TextLengthUtil;
import com.renvozo.mtcommunity.common.base.CommonCommunityBaseActivity;
import com.renvozo.mtcommunity.widget.CharEditText;
import com.renvozo.res.R;

public class AccountsEditActivity extends CommonCommunityBaseActivity implements View.OnClickListener {
    private CharEditText editText;
    private TextView countView;
    private int maxCount;

    /**
     * Only 20005 and 20003 configure the editor and make save do anything. Any other value leaves
     * the default layout, and tapping save then does nothing.
     */
    private int requestType = 0;

    /**
     * Set only by updateCount and read only by saveSignature, so it reflects the last width the
     * editor reported.
     */
    private boolean contentTooLong = false;

    private String originalContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        Intent intent = getIntent();
        String titleName = intent.getStringExtra("title_name");

        if (!TextUtils.isEmpty(titleName)) {
            TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
            tvToolbarTitle.setText(titleName);
        }

        requestType = intent.getIntExtra("request_type", 0);

        originalContent = intent.getStringExtra("key_content");

        // The count limit defaults to 200 when the caller passes none. It only affects the counter
        // and the contentTooLong flag.
        maxCount = intent.getIntExtra("max_count", 200);


        editText = (CharEditText) findViewById(R.id.edt_desc);
        countView = (TextView) findViewById(R.id.tv_num_count);

        // Width changes drive the counter. Reaching the editor's limit is deliberately a no-op
        // here.
        editText.setCharEditListener(new CharEditText.CharEditListener() {
            @Override
            public void onTextWidthChanged(int textWidth, int remainLine) {
                updateCount(textWidth);
            }

            @Override
            public void onLimitReached() {

            }
        });

        // 20005: nickname, 20003: signature
        if (requestType == 20005) {
            // Nickname: a single 45dp line, no counter and no editor length cap. Its length is
            // only checked on save in saveNickname.
            editText.setNeedCut(false);
            ViewGroup.LayoutParams param = editText.getLayoutParams();
            if (param == null) {
                param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(45.0F));
                editText.setLayoutParams(param);
            } else {
                param.height = DensityUtil.dip2px(45.0F);
            }
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            editText.setPadding(DensityUtil.dip2px(15.0F), 0, DensityUtil.dip2px(15.0F), 0);
            editText.setHeight(DensityUtil.dip2px(45.0F));

            editText.setMaxLines(1);
            editText.setLines(1);
            editText.setSingleLine(true);
            countView.setVisibility(View.GONE);
            editText.setMaxLength(Integer.MAX_VALUE);

            editText.setHint(R.string.nick_name);
        } else if (requestType == 20003) {
            editText.setNeedCut(false);
            editText.setMinHeight(DensityUtil.dip2px(190.0F));
            editText.setMaxLines(Integer.MAX_VALUE);
            editText.setLines(Integer.MAX_VALUE);
            editText.setSingleLine(false);
            editText.setHint(R.string.hint_of_sign);
            countView.setVisibility(View.VISIBLE);
        }


        // The starting text is applied after the mode setup so the single-line or multi-line
        // settings already hold. The cursor is then placed at the end.
        editText.setText(originalContent);
        editText.setSelection(editText.length());
    }


    /**
     * The counter stays blank until the width is within 10 of the limit. With maxCount 200: width
     * 185 shows nothing; width 195 shows "5" in grey; width 205 shows "-5" in red and sets
     * contentTooLong. The flag is cleared in every other case.
     */
    private void updateCount(int textWidth) {
        if (countView != null) {
            if (textWidth >= maxCount - 10) {
                String content = (maxCount - textWidth) + "";
                countView.setText(content);

                if (textWidth > maxCount) {
                    contentTooLong = true;
                    countView.setTextColor(Color.RED);
                } else {
                    contentTooLong = false;
                    countView.setTextColor(getResources().getColor(R.color.color_b4b5b6));
                }
            } else {
                countView.setText("");
                contentTooLong = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Save dispatches on the mode chosen in onCreate, so each mode has its own validation and
        // result.
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_save) {
            if (requestType == 20005) {
                saveNickname();
            } else if (requestType == 20003) {
                saveSignature();
            }
        }
    }

    /**
     * A signature is blocked only by the width flag; otherwise the text is returned unchanged with
     * RESULT_OK.
     */
    private void saveSignature() {
        if (contentTooLong) {
            ToastUtils.showText(getString(R.string.content_too_long));
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_content", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void saveNickname() {
        String content = editText.getText().toString();
        // The nickname is rejected if it is blank after trimming, all numeric, shorter than 2 by
        // getLength(content, false), longer than 10 by getLength(content, true), or not simple
        // text. Each of these cases shows the same toast and keeps the screen open.
        if (TextUtils.isEmpty(content.trim()) || TextLengthUtil.isNumeric(content) || TextLengthUtil.getLength(content, false) < 2 || TextLengthUtil.getLength(content, true) > 10 || !TextLengthUtil.isSimpleText(content)) {
            ToastUtils.showTextRes(R.string.name_wrong);
        } else {
            // An unchanged nickname finishes with RESULT_CANCELED and no data.
            if (content.equals(originalContent)) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_content", content);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }
}
