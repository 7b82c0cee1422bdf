/*
 * Shows the agreement layout and closes again when its back text is tapped. The static starter
 * launches it with a plain Intent that has no extras. onCreate makes the activity itself the click
 * listener of the back view.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.base.StatusBarActivity;

/**
 * 用户协议和隐私条款
 */
public class AgreementActivity extends StatusBarActivity implements View.OnClickListener {

    private TextView tv_agreement_back;

    public static void startAgreementActivity(Context context) {
        context.startActivity(new Intent(context, AgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        tv_agreement_back = (TextView) findViewById(R.id.tv_agreement_back);
        tv_agreement_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view routed here are ignored. The back view goes through
        // onBackPressed, the same path the system back key takes.
        if (v.equals(tv_agreement_back)) {
            onBackPressed();
        }
    }
}
