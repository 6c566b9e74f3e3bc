/*
 * Shows the find-friends menu, whose rows each open another screen with a slide animation. The
 * add-friend row opens the contact screen with a title. The nearby-people and find-schoolmates
 * rows open the user-list screen, and the shake row opens the shake screen; these three each pass
 * a title and a numeric key_CMID. The back button closes the screen with the reverse slide.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;

/**
 * 找朋友页面
 */
public class FindFriendsActivity extends BaseActivity implements OnClickListener {

    private ImageButton mbtn_back;
    private TextView mtext_addfriends;
    private RelativeLayout nearpersonRel, sametimeFriend;
    private TextView mtext_findfriends;
    private TextView mtext_moving;
    private TextView mtext_nearpeople;
    private RelativeLayout relativelayoutAddfriend; // 添加好友
    private RelativeLayout findschoolfriendRel; // 找校友

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfriend);
        initviews();
    }

    /**
     * The add-friend row and the back button get their own listeners. The nearby, schoolmate and
     * shake rows all go to onClick, which tells them apart by view id.
     */
    public void initviews() {
        mbtn_back = (ImageButton) findViewById(R.id.btn_back);
        relativelayoutAddfriend = (RelativeLayout) findViewById(R.id.relativelayout_addfriend);
        relativelayoutAddfriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(FindFriendsActivity.this, ContactActivity.class);
                mIntent.putExtra("title", "添加好友");
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        nearpersonRel = (RelativeLayout) findViewById(R.id.relativelayout_nearperson);
        findschoolfriendRel = (RelativeLayout) findViewById(R.id.relativelayout_findschoolfriend);
        sametimeFriend = (RelativeLayout) findViewById(R.id.relativelayout_sametimeperson);

        nearpersonRel.setOnClickListener(this);
        findschoolfriendRel.setOnClickListener(this);
        sametimeFriend.setOnClickListener(this);

        mbtn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }

        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.relativelayout_nearperson:
            Intent mIntent = new Intent(this, UserinfoActivity.class);
            // The nearby and schoolmate rows open the same screen and differ only in title and
            // key_CMID, 5003 versus 5005.
            mIntent.putExtra("key_CMID", 5003);
            mIntent.putExtra("title", "附近的人");
            startActivity(mIntent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        case R.id.relativelayout_findschoolfriend:
            Intent mnearintent = new Intent(this, UserinfoActivity.class);
            mnearintent.putExtra("title", "找校友");
            mnearintent.putExtra("key_CMID", 5005);
            startActivity(mnearintent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        case R.id.relativelayout_sametimeperson:
            // 点击摇一摇
            Intent mshakeintent = new Intent(this, ShakeActivity.class);
            // Shake opens its own screen but passes the same two extras, with key_CMID 5004.
            mshakeintent.putExtra("title", "摇一摇");
            mshakeintent.putExtra("key_CMID", 5004);
            startActivity(mshakeintent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        }
    }

    /**
     * This screen acts on no data updates; it only navigates.
     */
    @Override
    public void updateObs(DataForUI dataForUi) {
    }

}
