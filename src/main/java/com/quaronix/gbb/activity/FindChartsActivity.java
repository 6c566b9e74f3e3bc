/*
 * Shows a school popularity chart of user photos, either the girls' or the boys' list as chosen by
 * the intent type, in a pull-to-refresh list that pages through the server's chart 50 entries at a
 * time. cmdFindGetCharts sends request 4002 and records in pullState whether it is a refresh or a
 * load-more. updateObs receives the reply and replaces or appends to mContentList, which the
 * adapter shares; onLoad then resets pullState and the list indicators. onRefresh and onLoadMore
 * start a fetch only while pullState is 0, so at most one fetch they start is in progress. Users
 * whose sexuality matches the chart type can open a popup to take or pick photos, and the photos
 * returned to onActivityResult are submitted as request 4001.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterFindCharts;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.FindVo.ChartsPhotoInfo;
import com.quaronix.gbb.vo.FindVo.CmdChartsSubmitPhoto;
import com.quaronix.gbb.vo.FindVo.CmdFindGetCharts;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;
import me.maxwin.view.XListView.OnXScrollListener;

/**
 * 帅哥美女人气榜
 */
public class FindChartsActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    private ImageButton mbtn_back;
    private XListView mListView;
    /**
     * The same list instance is handed to the adapter in initData, so updateObs edits it in place
     * and then calls notifyDataSetChanged instead of building a new adapter.
     */
    private List<ChartsPhotoInfo> mContentList = new ArrayList<ChartsPhotoInfo>();
    /**
     * Set when the camera option launches the photo screen and cleared in onResume, so repeated
     * taps before the new screen appears start it only once.
     */
    private boolean isStartActivity = false;
    private ListAdapterFindCharts mListViewAdapter;
    TextView usrName, ticketCount, college; // 用户名
    ImageView mImageView;
    public static final String INTENT_KEY_TYPE = "intent_key_type";
    public static final String INTENT_KEY_CHARSINTO = "intent_key_chartsinfo";
    /**
     * Chart kind from the intent: 0 picks the girls' title and color, any other value the boys'.
     * It is sent with every fetch and upload, and compared with the user's sexuality to decide
     * whether the upload button shows.
     */
    public int type = 0;

    private LinearLayout popupContent;
    private PopupWindow popupPersonMenu;
    /**
     * Request code for the photo-sending screen; onActivityResult acts only on results carrying
     * this code.
     */
    public final static int RESULT_MSGSEND = 1000;

    /**
     * 获取男生女生人气榜图片
     */
    public void cmdFindGetCharts(int startLocationChars) {
        // Builds a request for up to 50 entries starting at the given offset. An offset of 0 marks
        // a refresh (pullState 1) and any other offset a load-more (pullState 2); updateObs later
        // reads this to choose between replacing and appending.
        CmdFindGetCharts.Builder cmdFindGetChartsBuilder = CmdFindGetCharts.newBuilder();
        cmdFindGetChartsBuilder.setType(type);
        cmdFindGetChartsBuilder.setGetType(0);
        cmdFindGetChartsBuilder.setStartLocationCharts(startLocationChars);
        cmdFindGetChartsBuilder.setMaxCountCharts(50);
        if (startLocationChars == 0) {
            pullState = 1;
        } else {
            pullState = 2;
        }
        cmdFindGetChartsBuilder.setRequest(BaseDatas.getRequest(4002));
        CommandCenter.getInstace(this).getFindDatas().cmdFindGetCharts(cmdFindGetChartsBuilder, FindChartsActivity.this.getClass().getName(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boy);
        initData();
        // Posting the first fetch queues it on the main thread, so it runs after onCreate and
        // initData have finished and the list and adapter exist. Because it sets pullState to 1,
        // pull gestures made before the reply arrives are turned away.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                cmdFindGetCharts(0);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen re-enables the camera option guarded by isStartActivity.
        isStartActivity = false;
    }

    /**
     * 弹出popupwindow菜单
     */
    public void showWindow() {
        // 拍照
        Button camera = (Button) popupContent.findViewById(R.id.camera);
        // Listeners are attached again on every showWindow call, replacing the previous ones on
        // the same buttons.
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupPersonMenu.dismiss();
                if (!isStartActivity) {
                    isStartActivity = true;
                    Intent mIntent = new Intent(FindChartsActivity.this, MsgSendActivty.class);
                    mIntent.putExtra("fromclass", FindChartsActivity.this.getClass().getName()); // 来自那个Acitivity
                    mIntent.putExtra("senpicture", "camera");
                    // The extra senpicture tells the photo screen which source to open, and its
                    // result comes back to onActivityResult under RESULT_MSGSEND.
                    startActivityForResult(mIntent, RESULT_MSGSEND);
                }
            }
        });
        // 选择本地照片
        Button picture = (Button) popupContent.findViewById(R.id.selectlocal);
        picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupPersonMenu.dismiss();
                Intent mIntent = new Intent(FindChartsActivity.this, MsgSendActivty.class);
                mIntent.putExtra("fromclass", FindChartsActivity.this.getClass().getName()); // 来自那个Acitivity
                mIntent.putExtra("senpicture", "picture");
                startActivityForResult(mIntent, RESULT_MSGSEND);
            }
        });
        // 取消
        Button cacleBtn = (Button) popupContent.findViewById(R.id.cancle);
        cacleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupPersonMenu.dismiss();
            }
        });
        popupPersonMenu.setFocusable(true);
        popupPersonMenu.setTouchable(true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it or pressing back, which PopupWindow does not handle without one.
        popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the decor view, the menu appears centered at the bottom of the screen,
        // spanning the full width set when it was created.
        popupPersonMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initData() {
        if (getIntent() != null) {
            // Without the extra, type stays 0, the girls' chart.
            type = getIntent().getIntExtra(INTENT_KEY_TYPE, 0);
        }
        usrName = (TextView) findViewById(R.id.text_name);
        usrName.setText(UserInfo.getInstance(false).nickName);
        ticketCount = (TextView) findViewById(R.id.text_ticketcount);
        college = (TextView) findViewById(R.id.text_college);
        // School and department are joined with no separator between them.
        college.setText(new StringBuilder(String.valueOf(UserInfo.getInstance(false).school)).append(UserInfo.getInstance(false).schoolDepart).toString());
        popupContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupmenu, null);
        // The popup is built once here, full width and as tall as its content, and is reused by
        // each showWindow call.
        popupPersonMenu = new PopupWindow(popupContent, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // new
        // popupwindow
        Button uploadBtn = (Button) findViewById(R.id.btn_uploadimage);
        // Only users whose sexuality value equals the chart type may upload. For everyone else the
        // button is removed from the layout, so onClick never receives its id.
        if (UserInfo.getInstance(false).sexuality != type) {
            uploadBtn.setVisibility(View.GONE);
        }

        uploadBtn.setOnClickListener(this);

        // Title text and bar color follow type; the left action closes the screen with the reverse
        // slide animation.
        new TitleBarListener(findViewById(R.id.titlebar), null, R.drawable.back, type == 0 ? "校花人气榜" : "校草人气榜", null, 0,
                                    type == 0 ? getResources().getColor(R.color.titlebar_girlactivity_corlor)
                                              : getResources().getColor(R.color.titlebar_boyactivity_corlor)) {
            @Override
            public void titleBarRightAction(View arg0) {
            }

            @Override
            public void titleBarLeftAction(View arg0) {
                super.titleBarLeftAction(arg0);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        };
        mListView = (XListView) findViewById(R.id.contentlist);
        mListView.setPullLoadEnable(true); // 设置启用上滑刷新,默认关闭
        mListView.setXListViewListener(this);
        // Tracks the visible range so that a scroll that comes to rest at the very bottom of a
        // long list starts load-more automatically, in addition to the footer pull.
        mListView.setOnScrollListener(new OnXScrollListener() {
            int visibleLastIndex = 0; // 最后的可视项索引
            int firstVisibleItem = 0; // 第一项可视索引

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                int itemLastIndex = mListViewAdapter.getCount();
                // Adapter count plus one is the position the last visible row must reach. With 30
                // entries the target is 31, reached when 7 rows are visible starting at position
                // 25.
                int itemLastVisiableIndex = itemLastIndex + 1;
                Debug.output("scrooll1", "总条数0" + itemLastVisiableIndex);
                Debug.output("scrooll1", "总条数1" + visibleLastIndex);
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && itemLastVisiableIndex == visibleLastIndex) {
                    // Automatic load-more requires the list to be scrolled away from the top and
                    // to hold more than 20 entries. Otherwise the footer is hidden and nothing is
                    // fetched.
                    if (firstVisibleItem != 0 && itemLastIndex > 20) {
                        Debug.output("laqu", "停止滑动");
                        mListView.mFooterView.setVisibility(View.VISIBLE);
                        mListView.startLoadMore();
                    } else {
                        mListView.mFooterView.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int arg3) {
                // Recomputed on every scroll callback; for example, a first visible position of 25
                // with 7 rows visible gives 31.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                this.firstVisibleItem = firstVisibleItem;
                Debug.output("scroll", "最后可见" + visibleLastIndex);
            }

            @Override
            public void onXScrolling(View view) {

            }
        });
        mListViewAdapter = new ListAdapterFindCharts(FindChartsActivity.this, 0, mContentList);
        mListView.setAdapter(mListViewAdapter);
        mImageView = (ImageView) findViewById(R.id.imageview_protrait);
        // The adapter's image loader also fills in the user's own portrait at the top of the
        // screen.
        mListViewAdapter.imageLoader.DisplayImage(UserInfo.getInstance(false).portrait_url, mImageView);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.btn_uploadimage: // 上传照片按钮
            showWindow();
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        // Only successful results from the photo screen are handled; the extra key_onresult_send
        // holds the chosen images.
        if (resultCode == RESULT_OK && requestCode == RESULT_MSGSEND) {
            if (arg2 != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageInfo> mImageInfoList = (ArrayList<ImageInfo>) arg2.getSerializableExtra("key_onresult_send");
                if (mImageInfoList != null) {
                    ArrayList<CmdChartsSubmitPhoto.Builder> mBuiderList = new ArrayList<CmdChartsSubmitPhoto.Builder>();
                    // Each image becomes its own 4001 request carrying the chart type and the
                    // local image and thumbnail paths, and all of them are handed to the command
                    // center in one call.
                    for (int i = 0; i < mImageInfoList.size(); i++) {
                        CmdChartsSubmitPhoto.Builder mBuilder = CmdChartsSubmitPhoto.newBuilder();
                        mBuilder.setRequest(BaseDatas.getRequest(4001));
                        mBuilder.setType(type);
                        mBuilder.setImageUrl(mImageInfoList.get(i).getLocal_image_path());
                        mBuilder.setThumbnailUrl(mImageInfoList.get(i).getLocal_thumbnail_path());
                        mBuiderList.add(mBuilder);
                    }
                    // An empty selection sends nothing.
                    if (mImageInfoList.size() > 0) {
                        CommandCenter.getInstace(this).getFindDatas().cmdChartsSubmitPhoto(mBuiderList, FindChartsActivity.this.getClass().getName(), 0);
                    }
                }
            }
        }
    }

    @Override
    public void updateObs(DataForUI dataForUi) {
        boolean reqState = dataForUi.reqState;
        if (reqState) {
            switch (dataForUi.requestType) {
            case 4002:
                // The reply data is the page of chart entries, and expendCommand carries the
                // ticket count shown in the header.
                Object object = dataForUi.data;
                @SuppressWarnings("unchecked")
                List<ChartsPhotoInfo> mObject = (List<ChartsPhotoInfo>) object;
                ticketCount.setText(String.valueOf(dataForUi.expendCommand));
                if (pullState == 1) { // 刷新
                    // A refresh discards the current entries before adding the new page, even when
                    // the reply data is not a list.
                    mContentList.clear();
                    if (object instanceof List<?>) {
                        mContentList.addAll(mObject);
                    }
                    mListViewAdapter.notifyDataSetChanged();
                } else if (pullState == 2) { // 加载更多
                    // Duplicate-page check: the first and last user ids of the held list and of
                    // the new page are compared, with an empty list counting as 0. The page is
                    // appended only when both ends differ. If the held list runs from id 100 to 40
                    // and a new page runs from 39 to 5, it is appended; a repeated page from 100
                    // to 40 is dropped.
                    long maxUserId = mContentList.size() == 0 ? 0 : Long.valueOf(mContentList.get(0).getUserId()), minUserId = mContentList.size() == 0 ? 0 : Long.valueOf(mContentList
                                                                                                                                                                       .get(mContentList
                                                                                                                                                                                           .size() - 1)
                                                                                                                                                                       .getUserId()), maxUserIdNew = mObject
                                                                                                                                                                                                                                     .size() == 0 ? 0
                                                                                                                                                                                                                                                  : Long.valueOf(mObject
                                                                                                                                                                                                                                                                                 .get(0)
                                                                                                                                                                                                                                                                                 .getUserId()), minUserIdNew = mObject
                                                                                                                                                                                                                                                                                                                                       .size() == 0 ? 0
                                                                                                                                                                                                                                                                                                                                                    : Long.valueOf(mObject
                                                                                                                                                                                                                                                                                                                                                                                       .get(mObject
                                                                                                                                                                                                                                                                                                                                                                                                       .size() - 1)
                                                                                                                                                                                                                                                                                                                                                                                                       .getUserId());
                    if (maxUserId != maxUserIdNew && minUserId != minUserIdNew) {
                        mContentList.addAll(mObject);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
                // onLoad runs after either branch, and also when pullState was already 0, in which
                // case only the ticket count changed.
                onLoad();
                break;
            }
        } else {
            // A failed fetch shows the server's message and still resets pullState, so the next
            // pull can start a new request.
            if (dataForUi.requestType == 4002) {
                noticeMessage(dataForUi.message, Toast.LENGTH_SHORT);
                onLoad();
            }
        }
    }

    /**
     * 0 means no fetch in progress, 1 a refresh from offset 0, and 2 a load-more. It is set by
     * cmdFindGetCharts and the pull handlers and cleared only by onLoad.
     */
    int pullState = 0;

    private void onLoad() {
        // Both indicators are stopped because either kind of fetch may have been running.
        pullState = 0;
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // While another fetch runs, the pull gesture is ended at once without sending a new
        // request.
        if (pullState != 0) {
            mListView.stopRefresh();
            mListView.setRefreshTime("刚刚");
            return;
        } else {
            pullState = 1;
            cmdFindGetCharts(0);
        }
    }

    @Override
    public void onLoadMore() {
        if (pullState != 0) {
            mListView.stopLoadMore();
            return;
        } else {
            pullState = 2;
            // The next page starts at the number of entries already held; with 50 shown, it asks
            // for entries from offset 50.
            cmdFindGetCharts(mContentList.size());
        }
    }
}
