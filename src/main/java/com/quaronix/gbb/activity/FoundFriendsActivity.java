package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quaronix.gbb.R;

/**
 *  添加好友
 */

public class FoundFriendsActivity extends Activity {

    private ImageButton mbtn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundfriend);
        initviews();
    }

    public void initviews()
    {
        mbtn_back = (ImageButton)findViewById(R.id.btn_back);
        mbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }
        });
    }
}
