/*
 * Sends the account requests (login, registration, password and profile changes, portrait upload,
 * version check, identify-code request and information collection) as ExternalVo protobuf messages
 * wrapped in Command objects keyed by request types 1001 to 1008. Their replies are turned into
 * DataForUI notifications in updateObs. Several replies also update the locally stored user
 * through UserDao before the UI is told, then call UserInfo.getInstance(true). Registration saves
 * the user locally before sending and completes that stored row when the reply arrives, so the
 * reply handling depends on the earlier save. Parse failures and non-zero state codes come back as
 * failed results, and states 3 and 6 come back as a network error.
 */
package com.quaronix.gbb.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.LoginActivity;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.dbutil.UserDao;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.ExternalVo;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.Command;

import java.io.IOException;

public class LoginDatas extends BaseDatas {
    private UserDao userDao = new UserDao();

    /**
     * Both passwords go into the request. The 1003 reply handler does not see newPassWord; it
     * stores LoginActivity.passWordSta instead. That field must therefore already hold the new
     * password when the reply arrives.
     */
    public void CmdChangePassword(String newPassWord, String oldPassWord, String activityName, int expendCommand) {
        ExternalVo.CmdChangePassword.Builder mBuilder = ExternalVo.CmdChangePassword.newBuilder();
        mBuilder.setRequest(getRequest(1003));
        mBuilder.setNewPassWord(newPassWord);
        mBuilder.setOldPassWord(oldPassWord);
        Command mcommand = CommandCenter.getInstace(null).getCommand(1003, activityName, expendCommand);
        mcommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(1003, mcommand);
    }

    /**
     * Only the request header is sent. A successful reply's update info is passed to the UI as
     * data.
     */
    public void CmdCheckVersion(String activityName, int expendCommand) {
        ExternalVo.CmdCheckVersion.Builder mBuilder = ExternalVo.CmdCheckVersion.newBuilder();
        mBuilder.setRequest(getRequest(1006));
        Command mcommand = CommandCenter.getInstace(null).getCommand(1006, activityName, expendCommand);
        mcommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(1006, mcommand);
    }

    /**
     * The mobile number is sent as the land user name. A successful reply carries nothing beyond
     * reqState.
     */
    public void CmdGetIdentifyCode(String mobile, String activityName, int expendCommand) {
        ExternalVo.CmdGetIdentifyCode.Builder mBuilder = ExternalVo.CmdGetIdentifyCode.newBuilder();
        mBuilder.setRequest(getRequest(1007));
        mBuilder.setLandUserName(mobile);
        Command mcommand = CommandCenter.getInstace(null).getCommand(1007, activityName, expendCommand);
        mcommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(1007, mcommand);
    }

    /**
     * The caller supplies the whole builder, header included. On success the returned portrait URL
     * is saved locally and also passed to the UI.
     */
    public void cmdUploadPortrait(ExternalVo.CmdUploadPortrait.Builder mbuilder, String activityName, int expendCommand) {
        Command mcommand = CommandCenter.getInstace(null).getCommand(1005, activityName, expendCommand);
        mcommand.setRequestData(mbuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(1005, mcommand);
    }

    /**
     * Any exception while building or dispatching is only logged, so the UI gets no callback in
     * that case.
     */
    public void CmdInformationCollection(String idea, String activityName, int expendCommand) {
        try {

            ExternalVo.CmdInfomationCollection.Builder getRegisterUserInfoBuilder = ExternalVo.CmdInfomationCollection.newBuilder();
            getRegisterUserInfoBuilder.setRequest(getRequest(1008));
            String ideaNew = idea;
            // An idea over 4000 characters is shortened before it is set as the message; shorter
            // ones are sent as given.
            if (idea.length() > 4000) {
                ideaNew = idea.substring(0, 3999);
            }
            getRegisterUserInfoBuilder.setMessage(ideaNew);
            Command mcommand = CommandCenter.getInstace(null).getCommand(1008, activityName, expendCommand);
            mcommand.setRequestData(getRegisterUserInfoBuilder.build().toByteArray());
            CommandCenter.getInstace(null).dispatchCommand(1008, mcommand);

        } catch (Exception e) {
            Debug.output("shineerror", "regist error=" + e.toString());
        }
    }

    /**
     * getUserInfoFix converts the app's UserInfo into the message's user field. A failure here is
     * only logged and produces no UI result.
     */
    public void CmdChangeUserInfo(UserInfo userInfo, String activityName, int expendCommand) {
        try {

            ExternalVo.CmdChangeUserInfo.Builder getRegisterUserInfoBuilder = ExternalVo.CmdChangeUserInfo.newBuilder();
            getRegisterUserInfoBuilder.setRequest(getRequest(1004));
            getRegisterUserInfoBuilder.setUserInfo(getUserInfoFix(userInfo));
            Command mcommand = CommandCenter.getInstace(null).getCommand(1004, activityName, expendCommand);
            mcommand.setRequestData(getRegisterUserInfoBuilder.build().toByteArray());
            CommandCenter.getInstace(null).dispatchCommand(1004, mcommand);

        } catch (Exception e) {
            Debug.output("shineerror", "regist error=" + e.toString());
        }
    }

    /**
     * The user is saved locally with userId 0 before the request leaves, so the row already exists
     * when the 1002 reply sets the server's id on it. If saving or building throws, the error is
     * only logged and nothing is dispatched.
     */
    public void regist(UserInfo userInfo, String idenifitycode, String activityName, int expendCommand) {
        try {
            userInfo.userId = 0L;
            userDao.saveUser(userInfo);
            ExternalVo.CmdRegist.Builder getRegisterUserInfoBuilder = ExternalVo.CmdRegist.newBuilder();
            getRegisterUserInfoBuilder.setRequest(getRequest(1001));
            getRegisterUserInfoBuilder.setUserInfo(getUserInfo(userInfo));
            getRegisterUserInfoBuilder.setIdentifyCode(idenifitycode);
            // The command is keyed 1002, so updateObs parses the reply as CmdRegist.
            Command mcommand = CommandCenter.getInstace(null).getCommand(1002, activityName, expendCommand);
            mcommand.setRequestData(getRegisterUserInfoBuilder.build().toByteArray());
            CommandCenter.getInstace(null).dispatchCommand(1002, mcommand);

        } catch (Exception e) {
            Debug.output("shineerror", "regist error=" + e.toString());
        }
    }

    /**
     * Credentials are sent as given. The 1001 reply handler then stores the user the server
     * returns.
     */
    public void Login(String userName, String password, String activityName, int expendCommand) {
        try {
            ExternalVo.CmdLogin.Builder getLoginBuilder = ExternalVo.CmdLogin.newBuilder();
            getLoginBuilder.setRequest(getRequest(1001));
            getLoginBuilder.setLandUserName(userName);
            getLoginBuilder.setLandPassWord(password);
            Command mcommand = CommandCenter.getInstace(null).getCommand(1001, activityName, expendCommand);
            mcommand.setRequestData(getLoginBuilder.build().toByteArray());
            CommandCenter.getInstace(null).dispatchCommand(1001, mcommand);
        } catch (Exception e) {
            Debug.output("shineerror", "Login error=" + e.toString());
        }
    }

    /**
     * Marks the result failed and uses the app's net_error string resource as the message.
     */
    private void notifyUiNetError(com.quaronix.gbb.bean.DataForUI mOutUi) {
        mOutUi.reqState = false;
        mOutUi.message = MyApplication.getInstance().getResources().getString(R.string.net_error);
        notify(mOutUi);
    }

    /**
     * Called when a reply cannot be parsed. The message is "error" immediately followed by the
     * exception text.
     */
    private void notifyUiAnalyze(com.quaronix.gbb.bean.DataForUI mOutUi, String error) {
        mOutUi.reqState = false;
        mOutUi.message = "error" + error;
        notify(mOutUi);
    }

    @Override
    public void updateObs(BaseCommand resout) {
        // Logs the id of the thread each reply arrives on; notify runs on the same thread.
        Debug.output("线程跟踪", "updateObs 线程id=" + Thread.currentThread().getId());
        Command command = (Command) resout;
        int state = resout.getState();
        // A fresh DataForUI is built for each reply and tagged with the request type, so listeners
        // can match it to their request.
        DataForUI datafromUI = new DataForUI();
        datafromUI.requestType = (command.getRequestType());
        // Only state 2 replies are parsed. States other than 2, 3 and 6 send nothing to the UI,
        // and so does a request type with no case in the switch.
        if (state == 2) {
            switch (command.getRequestType()) {
                case 1001:
                    try {
                        ExternalVo.CmdLogin mCmdLogin = ExternalVo.CmdLogin.parseFrom(command.getResponseData());
                        int code = mCmdLogin.getResponse().getStateCode();
                        if (code == 0) {
                            datafromUI.reqState = true;
                            // When the server returns a different user id than the cached one, all
                            // stored users are deleted first. A same-user login keeps the existing
                            // rows and saves the returned user.
                            if (UserInfo.getInstance(false).userId != mCmdLogin.getUserInfo().getUserId()) {
                                userDao.deleteall();
                            }
                            // A failed local save is only printed, and the login is still reported
                            // as successful.
                            try {
                                userDao.saveUserVo(mCmdLogin.getUserInfo());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Called with true after the stored user changes, as after
                            // registration and portrait upload, while plain reads here pass false.
                            UserInfo.getInstance(true);
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdLogin.getResponse().getStateMessage());
                            notify(datafromUI);
                        }

                    } catch (InvalidProtocolBufferException e) {
                        // Only protobuf parse errors are caught. Other exceptions thrown by the
                        // DAO calls leave updateObs without any UI notification.
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1002:

                    try {
                        ExternalVo.CmdRegist mCmdGetRegistInfo = ExternalVo.CmdRegist.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {

                            datafromUI.reqState = true;
                            // The server's id for the new user is the only field taken from the
                            // registration reply.
                            long userid = mCmdGetRegistInfo.getUserInfo().getUserId();
                            // The row regist saved (userId 0) takes the server's id; saveUser has
                            // already removed any other user's row.
                            userDao.setUserId(userid);
                            UserInfo.getInstance(true);
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1003:

                    try {
                        ExternalVo.CmdChangePassword mCmdGetRegistInfo = ExternalVo.CmdChangePassword.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {
                            datafromUI.reqState = true;
                            // Stores the password held in LoginActivity.passWordSta under the
                            // current user's login name, which is read from the cached UserInfo.
                            userDao.setNewPassword(UserInfo.getInstance(false).landUsername, LoginActivity.passWordSta);
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1004:

                    try {
                        ExternalVo.CmdChangePassword mCmdGetRegistInfo = ExternalVo.CmdChangePassword.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {
                            // A successful profile change writes nothing locally; only reqState is
                            // reported.
                            datafromUI.reqState = true;
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1005:

                    try {
                        ExternalVo.CmdUploadPortrait mCmdUploadPortrait = ExternalVo.CmdUploadPortrait.parseFrom(command.getResponseData());
                        if (mCmdUploadPortrait.getResponse().getStateCode() == 0) {
                            datafromUI.reqState = true;
                            // The URL is both returned to the UI and written to the stored user
                            // before UserInfo.getInstance(true) runs.
                            String proUrl = mCmdUploadPortrait.getPortraitUrl();
                            datafromUI.data = (mCmdUploadPortrait.getPortraitUrl());
                            userDao.setPortraitUrl(proUrl);
                            UserInfo.getInstance(true);
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdUploadPortrait.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1006:

                    try {
                        ExternalVo.CmdCheckVersion mCmdGetRegistInfo = ExternalVo.CmdCheckVersion.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {
                            datafromUI.reqState = true;
                            // The whole update info message is passed on, leaving the UI to decide
                            // what to show.
                            datafromUI.data = (mCmdGetRegistInfo.getUpdateInfo());
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1007:

                    try {
                        ExternalVo.CmdGetIdentifyCode mCmdGetRegistInfo = ExternalVo.CmdGetIdentifyCode.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {
                            // Success here only confirms that the server accepted the request for
                            // a code; no code value is read from the reply.
                            datafromUI.reqState = true;
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
                case 1008:

                    try {
                        ExternalVo.CmdInfomationCollection mCmdGetRegistInfo = ExternalVo.CmdInfomationCollection.parseFrom(command.getResponseData());
                        if (mCmdGetRegistInfo.getResponse().getStateCode() == 0) {
                            // The information collection reply carries only a state; success sets
                            // reqState alone.
                            datafromUI.reqState = true;
                            notify(datafromUI);
                        } else {
                            datafromUI.reqState = false;
                            datafromUI.message = (mCmdGetRegistInfo.getResponse().getStateMessage());
                            notify(datafromUI);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                        notifyUiAnalyze(datafromUI, e.toString());
                    }
                    break;
            }
        } else if (state == 6 || state == 3) {
            // States 3 and 6 give the same net_error message whatever the request type, and no
            // local storage is touched.
            notifyUiNetError(datafromUI);
        }
    }
}
