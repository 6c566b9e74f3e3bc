package com.quaronix.gbb.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.dbutil.CommunicateDao;
import com.quaronix.gbb.utils.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ImCmdService extends Service implements Observer {

    private static String mySelfAction = "com.yjr.happyface.beatservic";
    private Intent beatService;
    private CommandCenter commandCenter;
    private boolean isFirst;
    private Intent m_Intent;
    private NotificationManager m_NotificationManager;
    private PendingIntent m_PendingIntent;
    private boolean timeHasChange = false;
    private int updataTime = 10;
    private int visitNum;

    public ImCmdService() {
        beatService = new Intent(mySelfAction);
    }

    public static final String INTENT_YJR_FILTER_TARGETINFO = "com.gbb.communicate.targetinfo";
    public static final String INTENT_YJR_FILTER_TARGETLIST = "com.gbb.communicate.listinfo";
    public static final int THE_ONE = 1;
    public static final int THE_TWO = 2;
    public static final int THE_THREE = 3;
    public static boolean hasUsers = false;
    public static final String inentFlag = "gbbnews";
    public static int isNowTargetId;
    public static int isNowWhere;
    static List<HFUserInfoObj> userInfoList = new ArrayList<HFUserInfoObj>();
    public static Handler statichandler;
    private Handler doBeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0: {
                    Log.d("loopservice", "doBeatHandler");
                    long uid = UserInfo.getInstance(false).userId;
                    if (uid != 0) {
                        CommandCenter.getInstace(ImCmdService.this).getCommunicateInfoDatas().getGroupAndUsersInfo(toString(), uid);
                    }
                }
                break;
                case 3: {
                    HFUserInfoObj obj = (HFUserInfoObj) (msg.obj);
                }
                break;
            }
        }
    };

    private static int USER_LAST_LOOP_TIME = 15000;
    private static int USER_TARGET_LOOP_TIME = 6000;
    LinkedHashMap<Integer, HFUserInfoObj> tempUserMaps = new LinkedHashMap<Integer, HFUserInfoObj>();
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    public static int FOR_EXCEPTION = 1;

    public static ImCmdService self;
    String iconurl;
    SharedPreferences userInfoShared;


    private int nextupdateTime;

    public List<HFUserInfoObj> getUserInfoList() {
        return userInfoList;
    }

    public void startTargetLoop() {
        statichandler.sendEmptyMessage(3);
    }

    public void endTargetLoop() {
        statichandler.removeMessages(3);
    }

    private static final boolean closeLooper = false;


    public static final String TARGET_INFO_CONSTART = "targetInfo";
    public static final String TARGET_INFO_LIST_constart = "targetInfoList";


    CommunicateDao dao = new CommunicateDao();
    ArrayList<View> promptViews = new ArrayList<View>();
    int stayTime = 100000;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        statichandler = doBeatHandler;
        initData();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mIntentFilter.addAction("intentfilter_exit");
        mIntentFilter.addAction("intentfilte_webscoket_reconnect");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("intentfilter_exit")) {
                    Debug.output("webscoket", "Loopserice收到退出通知");
                    stopSelf();

                }
            }
        };
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    private void initData() {
        userInfoList = dao.getUserList(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        commandCenter = CommandCenter.getInstace(this);
        statichandler.removeMessages(0);
        statichandler.sendEmptyMessage(0);
        hasUsers = false;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        statichandler.removeMessages(0);
        statichandler.removeMessages(3);
        statichandler = null;
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();

    }


    int targetId;
    int targettype;

    AlertDialog d;

    View promptView;
    TextView numText;
    TextView text, name;
    HFUserInfoObj obj;
    ImageButton shutDown;
    Button submitBtn;
    TextView msgContent;
    private ArrayList<String> pri2MessageList;

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            if (data instanceof DataForUI) {
                DataForUI dataForUI = (DataForUI) data;
                if (dataForUI.reqState && dataForUI.reqState) {
                    switch (dataForUI.requestType) {
                        case 6003: {
                            final List<HFUserInfoObj> userlist = (ArrayList<HFUserInfoObj>) dataForUI.data;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        List<HFUserInfoObj> tempUserInfoList = new ArrayList<HFUserInfoObj>();

                                        boolean isHasNew = false;
                                        Log.i("远程用户数据加载:", userlist.size() + "");
                                        for (HFUserInfoObj remoteUser : userlist) {
                                            // FOR_EXCEPTION 为0时此处抛出异常
                                            int i = 1 / FOR_EXCEPTION;
                                            int remoteType = remoteUser.userType;
                                            if (!remoteUser.userID.equals(UserInfo.getInstance(false).userId)) {
                                                long remoteCount = remoteUser.msgCount;
                                                long localMsgCount = dao.getLocalUserMsgCount(Long.valueOf(remoteUser.userID), remoteUser.type);
                                                remoteUser.countCut = remoteCount - localMsgCount;
                                                tempUserInfoList.add(remoteUser);

                                                Log.i("轮询日志:", remoteUser.userName + ":有新的可取信息" + "--remoteCount:" + remoteCount + "--localMsgCOunt:" + localMsgCount + "类型=" + remoteUser.lastMsgType);
                                                if (remoteCount > localMsgCount) {
                                                    isHasNew = true;
                                                }
                                            }
                                        }
                                        Intent broadinfo = new Intent(ImCmdService.INTENT_YJR_FILTER_TARGETLIST);
                                        sendBroadcast(broadinfo);
                                        if (isHasNew) {

                                            Intent intent = new Intent(ImService.UPDATEMENU);
                                            Log.d("webscoket", "910指令已成功发出");
                                            intent.putExtra(inentFlag, "1");
                                            sendBroadcast(intent);
                                        } else {
                                            Intent intent = new Intent(ImService.UPDATEMENU);
                                            Log.d("webscoket", "910指令已成功发出");
                                            intent.putExtra(inentFlag, "0");
                                            sendBroadcast(intent);
                                        }
                                        userInfoList = tempUserInfoList;

                                    } catch (Exception e) {
                                        Log.d("shineerror", e.toString());

                                    }

                                }
                            }).start();

                        }
                        break;
                    }
                }
            }
        }
    }

    public static void stopSelfService() {
        self.stopSelf();
    }

    private StringBuilder getMessage(List<HFSessionInfo> tempInfos) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tempInfos.size(); i++) {
            HFSessionInfo sessionInfo = tempInfos.get(i);
            if (sessionInfo.receiverType != 2) {
                builder.append(sessionInfo.sendName + ":");
            }
            if (sessionInfo.msgType == 2) {
                builder.append("[");
                builder.append("语音");
                builder.append("]");
            } else if (sessionInfo.msgType == 1) {
                builder.append("[");
                builder.append("图片");
                builder.append("]");
            } else if (sessionInfo.msgType == 0) {
                if (sessionInfo.msgContent.length() > 8) {
                    String str = sessionInfo.msgContent.substring(0, 9);
                    builder.append(str);
                    builder.append("...");
                } else {
                    builder.append(sessionInfo.msgContent);
                }
            }

            builder.append("\n");

        }

        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder;

    }

    ;

}
