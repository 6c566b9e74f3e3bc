package com.quaronix.gbb.activity;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.NetworkUtil;
import com.quaronix.gbb.vo.ImVo;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

public class ImService extends Service implements Observer {

    private final Map<String, String> mHashMap = new HashMap<String, String>();

    private NotificationManager m_NotificationManager;

    BroadcastReceiver mBroadcastReceiver;

    public static final String UPDATEMENU = "com.yjr.communicate.updatemenu";
    public static final String DISPATCHCMD = "com.yjr.communicate.dispatchcmd";
    private boolean isExit = false;
    public static boolean isTakePhoto = false;
    public static boolean isOpenDebug = false;
    public static String debugFileName = "log.html";
    public static long connectTime = 0;
    public static long lastmsgtime = 0;
    public static boolean isLoginOther = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void update(Observable arg0, Object arg1) {

    }

    private Handler mHandle = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof byte[]) {
                        byte[] s = (byte[]) msg.obj;

                        try {
                            ImVo.CmdPushInfo cmdPush = ImVo.CmdPushInfo.parseFrom(s);
                            if (cmdPush.getCid() != 0) {
                                if (cmdPush.getCid() == 6004) {
                                    Intent intent = new Intent(ImService.this, ImCmdService.class);
                                    intent.putExtra("isFirst", true);
                                    Log.d("webscoket", "604指令已成功发出");
                                    startService(intent);
                                    Intent intent2 = new Intent(ImService.DISPATCHCMD);
                                    intent2.putExtra("sendid", cmdPush.getSendInfo().getUserId());
                                    sendBroadcast(intent2);
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            Log.d("webscoket", "收到消息6006");
                            e.printStackTrace();
                            try {
                                ImVo.CmdPushExternalInfo cmdPushExternalInfo = ImVo.CmdPushExternalInfo.parseFrom(s);
                                if (cmdPushExternalInfo.getMsgType() == 1) {
                                    Log.d("webscoket", "收到消息6006");
                                    isLoginOther = true;
                                    if (mConnection != null && mConnection.isConnected())
                                        mConnection.disconnect();
                                    stopSelf();
                                    Toast.makeText(MyApplication.getInstance(), "隔壁班账号在其它设备登录", Toast.LENGTH_LONG).show();
                                }

                            } catch (InvalidProtocolBufferException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                    break;
                case 1:
                    mHandle.removeMessages(3);
                    mHandle.sendEmptyMessageDelayed(3, 10000);
                    break;
                case 3:

                    long uid = UserInfo.getInstance(false).userId;
                    if (uid != 0) {
                        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {

                            if (mConnection != null) {

                                start(uid);
                            } else {
                                mConnection = new WebSocketConnection();
                                start(uid);
                            }
                        } else {
                            mHandle.removeMessages(1);
                            mHandle.sendEmptyMessage(1);

                        }
                    }
                    break;

            }
        }

        ;

    };

    private void dispatchCmd(JSONObject msgJson) {

    }


    private Handler mScoketHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    long uid = UserInfo.getInstance(false).userId;
                    if (uid != 0) {
                        start(uid);
                    }
                    break;

                default:
                    break;
            }
        }

        ;

    };


    public static String toJson(Map<String, String> myHashMap) {
        Set<String> keys = myHashMap.keySet();

        StringBuffer jsonBuffer = new StringBuffer();
        jsonBuffer.append("{");
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = (String) myHashMap.get(key);
            jsonBuffer.append("\"" + key + "\":" + value);
            if (it.hasNext()) {
                jsonBuffer.append(",");
            }
        }
        jsonBuffer.append("}");

        return jsonBuffer.toString();
    }


    /**
     * 启动mConnection
     *
     * @param id
     */
    private void start(long id) {

        if (mConnection == null) {
            mConnection = new WebSocketConnection();
        }
        final String wsuri = ConfigDatas.IM_HOST + "/weist/sendmessage?userid=" + UserInfo.getInstance(false).userId + "&udid=" + ConfigDatas.KEY_UDID;
        Log.d("webscoket", "Status: Connecting to " + wsuri + " ..");
        try {
            mConnection.connect(wsuri, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    try {


                        Log.d("webscoket", "Status: Connected to " + wsuri);

                        mConnection.sendTextMessage("哥哥来了哥哥来了哥哥来了哥哥来了哥哥来了哥哥来了哥哥来了");

                    } catch (Exception e) {

                        Log.d("webscoket", "error=" + e.toString());

                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d("webscoket", "Got echo: " + payload);
                    lastmsgtime = System.currentTimeMillis();
                    if (payload.contains("cmd")) {
                        Message mMessage = mHandle.obtainMessage(0, payload);
                        mHandle.sendMessage(mMessage);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d("webscoket", "Connection lost.");
                    if (!isExit) {
                        mHandle.removeMessages(1);
                        mHandle.sendEmptyMessage(1);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                }

                @Override
                public void onBinaryMessage(byte[] payload) {

                    super.onBinaryMessage(payload);
                    Log.d("webscoket", "Got echo byte: " + payload);
                    Message mMessage = mHandle.obtainMessage(0, payload);
                    mHandle.sendMessage(mMessage);

                }

            });
        } catch (WebSocketException e) {

        } catch (Exception e) {

        }
    }

    private WebSocket mConnection=null;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.output("webscoket","进入onCreate"+Thread.currentThread().getId()+"---"+Thread.currentThread().getPriority() );
        isExit = false;
        mScoketHandler.sendEmptyMessage(0);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction("intentfilter_exit");
        mIntentFilter.addAction("intentfilte_webscoket_reconnect");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // 收到网络状态改变广播
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d("webscoket", "网络状态已经改变");

                    if (mConnection!=null&&mConnection.isConnected()) {
                        mConnection.disconnect();
                        mConnection = null;
                        System.gc();
                        mHandle.removeMessages(1);
                        mHandle.sendEmptyMessage(1);
                        if (isOpenDebug) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        }
                    }
                }
                // 收到退出通知
                else if (action.equals("intentfilter_exit")) {
                    Debug.output("webscoket", "收到退出通知");
                    isExit = true;
                    if (mConnection!=null&&mConnection.isConnected())
                        mConnection.disconnect();
                    stopSelf();

                }
                // 收到重连通知
                else if (action.equals("intentfilte_webscoket_reconnect")) {
                    Debug.output("webscoket", "收到重连接通知");
                    if (mConnection!=null&&mConnection.isConnected()) {
                        mConnection.disconnect();
                        mConnection = null;
                        System.gc();
                        mHandle.removeMessages(1);
                        mHandle.sendEmptyMessage(1);
                        if (isOpenDebug) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        }
                    }
                }
            }
        };
        registerReceiver(mBroadcastReceiver, mIntentFilter);

    }

    IntentFilter mIntentFilter = null;
    ConnectivityManager mConnectivityManager = null;
    NetworkInfo mNetworkInfo = null;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.output("webscoket1","onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mHandle != null) {
                mHandle.removeMessages(0);
                mHandle.removeMessages(1);
                mHandle.removeMessages(2);
                mHandle.removeMessages(3);
                mHandle.removeMessages(4);
                Log.d("webscoket", "handle被销毁");
            }
            mHandle = null;
            if (mBroadcastReceiver != null)
                unregisterReceiver(mBroadcastReceiver);
            if (mHashMap != null)
                mHashMap.clear();

            if (mConnection!=null&&mConnection.isConnected())
                mConnection.disconnect();

            if (m_NotificationManager != null) {
                m_NotificationManager.cancelAll();
                m_NotificationManager = null;
            }

        } catch (Exception e) {
        }


        if (isExit || isLoginOther) {

        } else {
            Intent localIntent = new Intent();
            localIntent.setClass(this, ImService.class); //销毁时重新启动Service
            this.startService(localIntent);
        }
    }


}
