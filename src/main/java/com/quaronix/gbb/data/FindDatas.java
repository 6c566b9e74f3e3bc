/*
 * Builds FindVo protobuf requests, wraps them in FindCommand objects keyed by request types 4001
 * to 4008, and hands them to CommandCenter for dispatch. Replies come back through updateObs,
 * which turns each finished command into a DataForUI and passes it to notify. A state of 2 leads
 * to parsing the reply bytes with the FindVo message that matches the request type. States 3 and 6
 * lead to a network-error message, and other states send nothing. The request type is the only
 * link between a send method and its reply case, so a new request needs the same number in both
 * places.
 */
package com.quaronix.gbb.data;

import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.dbutil.FindDao;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.FindCommand;

import java.util.List;

public class FindDatas extends BaseDatas {
    private FindDao findDao = new FindDao();

    /**
     * Unlike the builder-taking senders, this one builds its CmdChartsVote itself. The header
     * comes from BaseDatas.getRequest(4008) and userId becomes the target id. The same 4008 keys
     * both the command and its dispatch, so the reply lands in the 4008 case of updateObs.
     */
    public void CmdChartsVote(String userId, String activityName, int expendCommand) {
        FindVo.CmdChartsVote.Builder mBuilder = FindVo.CmdChartsVote.newBuilder();
        mBuilder.setRequest(BaseDatas.getRequest(4008));
        mBuilder.setTargetId(userId);
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4008, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(4008, mfindCommand);
    }

    /**
     * The caller fills the whole builder, including any request header. This method only
     * serializes it into a 4007 command tagged with activityName and expendCommand, then
     * dispatches it.
     */
    public void cmdFindGetActivityDetail(FindVo.CmdActivityGetDetailInfo.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4007, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(4007, mfindCommand);
    }

    /**
     * Dispatched as 4006. On success, updateObs passes the reply's activity info list to the UI as
     * data.
     */
    public void cmdFindGetActivity(FindVo.CmdFindGetActivity.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4006, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(4006, mfindCommand);
    }

    /**
     * Dispatched as 4002. On success, updateObs returns the chart photo list in data, the reply's
     * type in type, and its ticket count in expendCommand.
     */
    public void cmdFindGetCharts(FindVo.CmdFindGetCharts.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4002, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(4002, mfindCommand);
    }

    /**
     * Dispatched as 4003. On success, updateObs returns the whole parsed reply in data and its
     * isFollower value in type.
     */
    public void cmdFindGetUserPhotoInfo(FindVo.CmdChartsGetUserPhotoInfo.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4003, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(4003, mfindCommand);
    }

    /**
     * No request bytes are set here. Instead the builder list is attached as the command's
     * appendix and passed to preUpalodSaveDao before dispatch. The 4001 reply handling hands the
     * same appendix to afterUploadSaveDao both on a reply and on a network failure.
     */
    public void cmdChartsSubmitPhoto(List<FindVo.CmdChartsSubmitPhoto.Builder> mBuilderList, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4001, activityName, expendCommand);
        mfindCommand.setAppendix(mBuilderList);
        preUpalodSaveDao(mBuilderList, 4001);
        CommandCenter.getInstace(null).dispatchCommand(4001, mfindCommand);
    }

    /**
     * The builder travels as the appendix rather than as request bytes. The 4005 reply is not
     * parsed here; state 2 alone is reported as success.
     */
    public void cmdActivityResponse(FindVo.CmdActivityResponse.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4005, activityName, expendCommand);
        mfindCommand.setAppendix(mBuilder);
        preUpalodSaveDao(mBuilder, 4005);
        CommandCenter.getInstace(null).dispatchCommand(4005, mfindCommand);
    }

    /**
     * Same flow as cmdActivityResponse under type 4004, and both share one reply case in
     * updateObs.
     */
    public void cmdActivitySubmit(FindVo.CmdActivitySubmit.Builder mBuilder, String activityName, int expendCommand) {
        FindCommand mfindCommand = CommandCenter.getInstace(null).getFindCommand(4004, activityName, expendCommand);
        mfindCommand.setAppendix(mBuilder);
        preUpalodSaveDao(mBuilder, 4004);
        CommandCenter.getInstace(null).dispatchCommand(4004, mfindCommand);
    }

    /**
     * Marks the result failed and takes the message text from the app's net_error string resource.
     */
    private void notifyUiNetError(com.quaronix.gbb.bean.DataForUI mOutUi) {
        mOutUi.reqState = false;
        mOutUi.message = MyApplication.getInstance().getResources().getString(R.string.net_error);
        notify(mOutUi);
    }

    /**
     * Used when reading a reply throws. The message is "error" directly followed by the exception
     * text, e.g. "error" + "java.lang.NullPointerException" with no space between them.
     */
    private void notifyUiAnalyze(com.quaronix.gbb.bean.DataForUI mOutUi, String error) {
        mOutUi.reqState = false;
        mOutUi.message = "error" + error;
        notify(mOutUi);
    }

    private void preUpalodSaveDao(Object o, int requestType) {
    }

    private void afterUploadSaveDao(Object o, int requestType) {

    }

    @Override
    public void updateObs(BaseCommand resout) {
        // Logs the id of the thread each reply arrives on; notify is then called from this same
        // thread.
        Debug.output("线程跟踪", "updateObs 线程id=" + Thread.currentThread().getId());
        // Results that are not FindCommand instances are ignored, and no DataForUI is sent for
        // them.
        if (resout instanceof FindCommand) {
            FindCommand command = (FindCommand) resout;
            int state = resout.getState();
            DataForUI datafromUI = new DataForUI();
            // Copying the request type lets a listener tell which request a given DataForUI
            // answers.
            datafromUI.requestType = (command.getRequestType());
            // Only state 2 leads to parsing the response bytes.
            if (state == 2) {
                switch (command.getRequestType()) {
                    case 4001:
                        // The appendix is the builder list that cmdChartsSubmitPhoto attached. It
                        // is handed on before the reply is read, so this runs even if parsing then
                        // fails.
                        afterUploadSaveDao(command.getAppendix(), 4001);
                        try {
                            FindVo.CmdChartsSubmitPhoto mCmdGetData = FindVo.CmdChartsSubmitPhoto.parseFrom(command.getResponseData());
                            // A state code of 0 means success. Any other code is reported as
                            // failed, carrying the server's state message.
                            if (mCmdGetData.getResponse().getStateCode() == 0) {
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetData.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or reading the reply becomes an analyze
                            // error here, not only protobuf errors.
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4002:
                        try {

                            FindVo.CmdFindGetCharts mCmdGetCharts = FindVo.CmdFindGetCharts.parseFrom(command.getResponseData());
                            if (mCmdGetCharts.getResponse().getStateCode() == 0) {
                                int type = mCmdGetCharts.getType();
                                List<FindVo.ChartsPhotoInfo> mArrayList = mCmdGetCharts.getChartsPhotoInfoList();
                                // The ticket count is carried in expendCommand, so listeners for
                                // 4002 must read it from there rather than from data.
                                datafromUI.expendCommand = mCmdGetCharts.getTicketCountLandUser();
                                datafromUI.type = type;
                                datafromUI.data = mArrayList;
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetCharts.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4003:
                        try {

                            FindVo.CmdChartsGetUserPhotoInfo mCmdGetUserPtoInfo = FindVo.CmdChartsGetUserPhotoInfo.parseFrom(command.getResponseData());
                            if (mCmdGetUserPtoInfo.getResponse().getStateCode() == 0) {
                                // type carries the isFollower value while data carries the full
                                // reply, so the UI can read both from one notification.
                                datafromUI.type = mCmdGetUserPtoInfo.getIsFollower();
                                datafromUI.data = (mCmdGetUserPtoInfo);
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetUserPtoInfo.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4006:
                        try {

                            FindVo.CmdFindGetActivity mCmdGetCharts = FindVo.CmdFindGetActivity.parseFrom(command.getResponseData());

                            if (mCmdGetCharts.getResponse().getStateCode() == 0) {
                                // The activity info list from the reply is handed to the UI as it
                                // comes out of the parsed message.
                                datafromUI.data = mCmdGetCharts.getActivityInfoList();
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetCharts.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4007:
                        try {

                            FindVo.CmdActivityGetDetailInfo mCmdGetCharts = FindVo.CmdActivityGetDetailInfo.parseFrom(command.getResponseData());

                            if (mCmdGetCharts.getResponse().getStateCode() == 0) {
                                // For 4007 the data is the activity resource info list, not the
                                // whole reply.
                                datafromUI.data = mCmdGetCharts.getActivityResInfoList();
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetCharts.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4008:
                        afterUploadSaveDao(command.getAppendix(), 4008);
                        try {

                            FindVo.CmdChartsVote mCmdGetCharts = FindVo.CmdChartsVote.parseFrom(command.getResponseData());

                            // A successful vote returns no data; only reqState is set.
                            if (mCmdGetCharts.getResponse().getStateCode() == 0) {
                                datafromUI.reqState = true;
                                notify(datafromUI);
                            } else {
                                datafromUI.reqState = false;
                                datafromUI.message = mCmdGetCharts.getResponse().getStateMessage();
                                notify(datafromUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(datafromUI, e.toString());
                        }
                        break;
                    case 4004:
                    case 4005:
                        // FindCommand keeps no reply for these; state 2 means it read a state
                        // code of 0.
                        afterUploadSaveDao(command.getAppendix(), command.getRequestType());
                        datafromUI.reqState = true;
                        notify(datafromUI);
                        break;
                    // A request type with no case gets no notification in state 2, so a listener
                    // waiting on it hears nothing.
                    default:
                        break;
                }
            } else if (state == 6 || state == 3) {
                switch (command.getRequestType()) {
                    // Only the photo submission has its appendix handed on after a failed send.
                    case 4001:
                        afterUploadSaveDao(command.getAppendix(), 4001);
                        break;
                }
                notifyUiNetError(datafromUI);
            }
        }
    }

}
