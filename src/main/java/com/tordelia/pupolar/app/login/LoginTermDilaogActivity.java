package com.tordelia.pupolar.app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;

/**
 * Asks once more after the user declined the privacy agreement. "Exit" returns result 9119, which
 * makes LoginPrivacyAgreeActivity close; "Read again" (or back) returns RESULT_CANCELED and the
 * agreement page stays open.
 */
public class LoginTermDilaogActivity extends BaseActivity implements View.OnClickListener {

    private TextView exitButton;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_term_dialog);
        exitButton = findViewById(R.id.term_dialog_exit);
        backButton = findViewById(R.id.term_dialog_back);
        exitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            setResult(9119);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
