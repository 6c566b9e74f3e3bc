/*
 * Sends protobuf requests for the home feed, friend search and user home page features, and turns
 * the replies into data for the UI. Each public sender builds a message, attaches a request header
 * from getRequest, serializes it into a Command obtained from CommandCenter, and dispatches it
 * under a numeric request code. Replies return through updateObs. It parses the response bytes
 * with the message type that matches the command's request type, and fills a DataForUI with
 * reqState, message and data. It then hands that object to observers through notify. The same code
 * must be used on both sides, because that code is the only link between a request and its parser.
 */
package com.quaronix.gbb.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.dbutil.FirstPageMsgInfoDao;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.FriendVo;
import com.quaronix.gbb.vo.MyVo;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class FirstPageDatas extends BaseDatas {

    private FirstPageMsgInfoDao firstPageMsgInfoDao = new FirstPageMsgInfoDao();

    /**
     * 首页删除微博
     *
     * @param msgId
     * @param activityName
     * @param expendCommand
     */
    public void CmdFirstPagegDelWeiBo(long msgId, String activityName, int expendCommand) {
        // Fresh builder per call, so no request state is shared between calls; the code 2009 is
        // repeated in getRequest, getCommand and dispatchCommand and must also equal the updateObs
        // case that parses CmdFirstPagegDelWeiBo, otherwise the reply is parsed by another case or
        // by none.
        FirstPageVo.CmdFirstPagegDelWeiBo.Builder mBuild = FirstPageVo.CmdFirstPagegDelWeiBo.newBuilder();
        // getRequest is inherited from BaseDatas and receives the same code as the command; the
        // header must be set before build() so it is part of the serialized bytes.
        mBuild.setRequest(getRequest(2009));
        mBuild.setMsgId(msgId);
        // activityName and expendCommand are only passed on to CommandCenter together with the
        // code; nothing in this class reads them back, so any routing of the reply to a screen
        // depends on the Command they produce.
        Command mCommand = CommandCenter.getInstace(null).getCommand(2009, activityName, expendCommand);
        // The built message is frozen into bytes here, so any builder change after this line would
        // not reach the server; build() throws if the message type declares required fields that
        // were left unset.
        mCommand.setRequestData(mBuild.build().toByteArray());
        // On a successful reply the 2009 case in updateObs only reports reqState and the server's
        // message; no data is returned.
        CommandCenter.getInstace(null).dispatchCommand(2009, mCommand);
    }

    /**
     * 查找好友
     *
     * @param type
     * @param activityName
     * @param expendCommand
     */
    public void CmdGetFriendInfo(int type, String activityName, int expendCommand) {
        // Only the header and the type value are sent; type is passed through unchanged, and the
        // 5006 reply hands the raw protobuf user info list to the UI.
        FriendVo.CmdGetFriendInfo.Builder mBuild = FriendVo.CmdGetFriendInfo.newBuilder();

        mBuild.setRequest(getRequest(5006));
        mBuild.setType(type);

        // Same pattern as the other senders: the code 5006 links this request to the
        // CmdGetFriendInfo parser in updateObs.
        Command mCommand = CommandCenter.getInstace(null).getCommand(5006, activityName, expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(5006, mCommand);
    }

    /** 查找在（就读或者毕业）于同一学校或者同一年级的人
     * @param locationBuilder  Location
     * @param land_user_name
     * @param nick_name
     * @param school_id
     * @param school_department_id
     * @param startUserId
     * @param activityName
     * @param expendCommand
     * */
    public void CmdFindSchoolFriend(BaseVo.Location.Builder locationBuilder, String land_user_name, String nick_name,
            int school_id, int school_department_id,
            long startUserId, String activityName, int expendCommand){

        // Only one search criterion is sent, chosen by priority: land_user_name, else nick_name,
        // else the school and department ids. For example, with land_user_name "a" and nick_name
        // "b" only "a" is sent, and an empty string still counts as given because only null is
        // checked.
        FriendVo.CmdFindSchoolFriend.Builder mBuild = FriendVo.CmdFindSchoolFriend.newBuilder();
        // Location is always set, whatever the chosen criterion; generated protobuf setters reject
        // null, so callers must pass a builder.
        mBuild.setLocation(locationBuilder);
        if(land_user_name != null){
            mBuild.setLandUserName(land_user_name);
        }else if(nick_name != null){
            mBuild.setNickName(nick_name);
        }else{
            // School and department ids are sent only when both names are null; an id of 0 is
            // still written because ints are never skipped here.
            mBuild.setSchoolId(school_id);
            mBuild.setSchoolDepartmentId(school_department_id);
        }
        // startUserId is written into the user id field of the request; the page size is fixed
        // just below at 25 and cannot be chosen by the caller.
        mBuild.setUserId(startUserId);
        mBuild.setMaxCount(25);
        mBuild.setRequest(getRequest(5005));
        Command mCommand = CommandCenter.getInstace(null).getCommand(5005,activityName,expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        // The 5005 reply case hands the server's user info list to the UI without conversion.
        CommandCenter.getInstace(null).dispatchCommand(5005,mCommand);
    }

    /**
     * 查找附近的人
     * @param locationBuilder
     * @param activityName
     * @param expendCommand
     */
    public void CmdNearPerson(BaseVo.Location.Builder locationBuilder,String activityName, int expendCommand){
        // Nearby-person search sends only the location and a fixed maximum of 200 results; the
        // reply under 5003 is parsed as CmdNearPerson and its user info list is passed on
        // unchanged.
        FriendVo.CmdNearPerson.Builder mBuild = FriendVo.CmdNearPerson.newBuilder();
        mBuild.setLocation(locationBuilder);
        mBuild.setMaxCount(200);
        mBuild.setRequest(getRequest(5003));
        Command mCommand = CommandCenter.getInstace(null).getCommand(5003,activityName, expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(5003, mCommand);
    }

    /** 查找同一时间段的人
     * @param locationBuilder
     * @param activityName
     * @param expendCommand*/
    public void CmdSameTimePerson(BaseVo.Location.Builder locationBuilder,String activityName,int expendCommand){

        // The request body is a CmdNearPerson message sent under code 5004 without a max count,
        // while the 5004 reply case parses the bytes as CmdSameTimePerson.
        FriendVo.CmdNearPerson.Builder mBuild = FriendVo.CmdNearPerson.newBuilder();
        mBuild.setLocation(locationBuilder);
        // The header is built for 5004, so the server and updateObs treat this as the same-time
        // request even though the body type is shared with the nearby search.
        mBuild.setRequest(getRequest(5004));
        Command mCommand = CommandCenter.getInstace(null).getCommand(5004,activityName,expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(5004,mCommand);
    }

    /**
     * 添加好友根据联系方式
     * @param land_user_name
     * @param activityName
     * @param expendCommand*/
    public void CmdAddFriendByContact(String land_user_name,String activityName,int expendCommand){
        // The contact field is repeated; this call adds exactly one entry, so several contacts
        // need several calls, each dispatched as its own 5002 command.
        FriendVo.CmdAddFriendByContact.Builder mBuild = FriendVo.CmdAddFriendByContact.newBuilder();
        mBuild.addLandUserName(land_user_name);
        mBuild.setRequest(getRequest(5002));
        Command mCommand = CommandCenter.getInstace(null).getCommand(5002,activityName,expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        // The 5002 reply carries no data for the UI; only success or the server's state message is
        // reported.
        CommandCenter.getInstace(null).dispatchCommand(5002,mCommand);
    }

    /** 获得好友
     * @param activityName
     * @param expendCommand*/
    public void CmdFriendGet(String activityName,int expendCommand){
        // The friend list request carries nothing but the header; the 5001 reply hands the raw
        // user info list to observers.
        FriendVo.CmdFriendGet.Builder mBuild = FriendVo.CmdFriendGet.newBuilder();
        mBuild.setRequest(getRequest(5001));
        Command mCommand = CommandCenter.getInstace(null).getCommand(5001,activityName,expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(5001,mCommand);
    }

    /**
     * 用户微博
     *
     * @param userId         用户ID
     * @param startMsgId
     * @param maxCount       最大更新数据
     * @param activityName
     * @param expendCommand
     */
    public void CmdUserHomePageGetWeiBoInfo(long userId, String startMsgId, int maxCount, String activityName, int expendCommand) {
        // The long userId becomes its decimal text by string concatenation, so 42 is sent as "42";
        // startMsgId is already a string and is sent unchanged.
        MyVo.CmdUserHomePageGetWeiBoInfo.Builder mBuild = MyVo.CmdUserHomePageGetWeiBoInfo.newBuilder();
        mBuild.setUserId(userId + "");
        mBuild.setStartMsgId(startMsgId);
        // maxCount is passed through without range checks; the 3002 reply is converted into
        // FirstPageMsgInfo objects the same way as the home feed.
        mBuild.setMaxCount(maxCount);
        mBuild.setRequest(getRequest(3002));

        Command mCommand = CommandCenter.getInstace(null).getCommand(3002, activityName, expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(3002, mCommand);
    }

    /**
     * 用户个人相册查询
     *
     * @param userId
     * @param startMsgId
     * @param startLocation
     * @param maxCount
     * @param activityName
     * @param expendCommand
     */
    public void CmdUserHomePageGetPhotoInfo(long userId, long startMsgId, long startLocation, int maxCount, String activityName, int expendCommand) {
        // startMsgId is written into the start image id field; together with startLocation and
        // maxCount it selects which photos the server returns.
        MyVo.CmdUserHomePageGetPhotoInfo.Builder mBuild = MyVo.CmdUserHomePageGetPhotoInfo.newBuilder();
        mBuild.setUserId(userId + "");
        mBuild.setStartImageId(startMsgId);
        mBuild.setStartLocation(startLocation);
        mBuild.setMaxCount(maxCount);
        // The 3001 reply is grouped by date in updateObs before it reaches the UI, so observers
        // receive DatePhotoInfo groups rather than single photos.
        mBuild.setRequest(getRequest(3001));

        Command mCommand = CommandCenter.getInstace(null).getCommand(3001, activityName, expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(3001, mCommand);
    }

    /**
     * 人脉信息查询
     *@param userId         用户ID
     *@param startUserId
     * @param maxCount      最大更新数据
     * @param search_releation_type
     * @param activityName
     * @param expendCommand
     */
    public void CmdUseHomePageGetPersionInfo(long userId, String startUserId, int maxCount, int search_releation_type, String activityName, int expendCommand) {
        // userId is sent as decimal text like the other home page requests; startUserId and
        // search_releation_type are passed through unchanged.
        MyVo.CmdUseHomePageGetPersionInfo.Builder mBuild = MyVo.CmdUseHomePageGetPersionInfo.newBuilder();
        mBuild.setUserId(userId + "");
        mBuild.setStartUserId(startUserId);
        mBuild.setMaxCount(maxCount);
        mBuild.setSearchReleationType(search_releation_type);
        mBuild.setRequest(getRequest(3003));

        // The 3003 reply gives the UI the raw PersionInfo list from the response.
        Command mCommand = CommandCenter.getInstace(null).getCommand(3003, activityName, expendCommand);
        mCommand.setRequestData(mBuild.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(3003, mCommand);
    }

    /**
     * 首页获取评论 2005
     *
     * @param mBuilder
     * @param activityName
     * @param expendCommand
     */
    public void CmdFirstPageGetWeiBoComment(FirstPageVo.CmdFirstPageGetWeiBoComment.Builder mBuilder, String activityName, int expendCommand) {
        // The caller builds the whole message, so no request header is added here; anything the
        // server needs, including the header, must already be on the builder.
        Command mfindCommand = CommandCenter.getInstace(null).getCommand(2005, activityName, expendCommand);
        // Building here freezes the caller's builder state; later changes by the caller have no
        // effect on this request.
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(2005, mfindCommand);
    }

    /**
     * 首页评论微博 2003
     *
     * @param mBuilder
     * @param activityName
     * @param expendCommand
     */
    public void CmdFirstPageCommentWeiBo(FirstPageVo.CmdFirstPageCommentWeiBo.Builder mBuilder, String activityName, int expendCommand) {
        // As with comments fetching, the caller owns the builder and its header; the 2003 reply
        // reports only success or the server's state message.
        Command mfindCommand = CommandCenter.getInstace(null).getCommand(2003, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(2003, mfindCommand);
    }

    /**
     * 首页微博操作 2004
     *
     * @param msgId
     * @param type
     * @param activityName
     * @param expendCommand
     */
    public void CmdFirstPagePraiseWeiBo(long msgId, int type, String activityName, int expendCommand) {
        // msgId and type are sent as given; type selects the operation on the server side and is
        // not checked here.
        FirstPageVo.CmdFirstPagePraiseWeiBo.Builder mBuilder = FirstPageVo.CmdFirstPagePraiseWeiBo.newBuilder();
        // The header uses code 2004, matching the CmdFirstPagePraiseWeiBo parser in updateObs.
        mBuilder.setRequest(getRequest(2004));
        mBuilder.setMsgId(msgId);
        mBuilder.setType(type);
        Command mfindCommand = CommandCenter.getInstace(null).getCommand(2004, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        CommandCenter.getInstace(null).dispatchCommand(2004, mfindCommand);
    }

    /** 首页关注（和取消关注同一个接口，不过参数不同）
     * @param userId
     * @param type
     * @param activityName
     * @param expendCommand
     */
    public void CmdFirstPagegFollow(String userId, int type, String activityName,int expendCommand){
        // Follow and unfollow share code 2008 and differ only by type; userId is already a string
        // here, unlike the home page requests that convert a long.
        FirstPageVo.CmdFirstPagegFollow.Builder mBuilder = FirstPageVo.CmdFirstPagegFollow.newBuilder();
        mBuilder.setRequest(getRequest(2008));
        mBuilder.setUserId(userId);
        mBuilder.setType(type);
        Command mfindCommand = CommandCenter.getInstace(null).getCommand(2008, activityName, expendCommand);
        mfindCommand.setRequestData(mBuilder.build().toByteArray());
        // The 2008 reply only reports success or the server's state message.
        CommandCenter.getInstace(null).dispatchCommand(2008, mfindCommand);
    }
    /**
     * 获得首页信息 2002
     *
     * @param searchCondition
     * @param startId       起始Id
     * @param getCount      获取数量
     * @param activityName
     * @param expendCommand
     */
    public void getMsgInfo(FirstPageVo.SearchCondition.Builder searchCondition, long startId, int getCount, String activityName, int expendCommand) {
        // getCount is not written to the message, so the number of returned items is decided
        // without it.
        FirstPageVo.CmdFirstPageGetWeiBo.Builder cmdFirstPageGetWeiBo = FirstPageVo.CmdFirstPageGetWeiBo.newBuilder();
        try {
            cmdFirstPageGetWeiBo.setRequest(getRequest(2002));
            cmdFirstPageGetWeiBo.setStartMsgId(startId);
            // searchCondition is optional: with null the field stays unset, and only startId and
            // the header go out.
            if (searchCondition != null) {
                cmdFirstPageGetWeiBo.setSearchCondition(searchCondition);
            }

            // Everything from building to dispatch sits in one try block; any exception is only
            // logged with Debug.output and the caller receives neither a return value nor a
            // notification.
            Command command = CommandCenter.getInstace(null).getCommand(2002, activityName, expendCommand);
            command.setRequestData(cmdFirstPageGetWeiBo.build().toByteArray());
            CommandCenter.getInstace(null).dispatchCommand(2002, command);
        } catch (Exception e) {
            Debug.output("error", "datas 报错＝" + e.toString());
        }

    }

    /**
     * 首页发送消息 2001
     *
     * @param firstPageMsgInfo(发送的内容对象)
     * @param activityName
     * @param expendCommand
     */
    public void sendMsgInfo(FirstPageMsgInfo firstPageMsgInfo, String activityName, int expendCommand) {
        // Unlike the other senders, no request bytes are set; the FirstPageMsgInfo object travels
        // as the command's appendix.
        Command command = CommandCenter.getInstace(null).getCommand(2001, activityName, expendCommand);
        command.setAppendix(firstPageMsgInfo);
        // isGroupCmd is set true only for this command among the senders shown; the 2001 reply
        // case notifies observers without parsing any response.
        command.isGroupCmd = true;
        CommandCenter.getInstace(null).dispatchCommand(2001, command);
    }

    private void preUpalodSaveDao(Object obj, int type) {
    }

    private void afterUploadSaveDao(Object obj, int type) {
    }

    /**
     * Used when the command ends in a network failure state: marks the request as failed and takes
     * the text from the net_error string resource of the application context, so no response data
     * is read.
     */
    private void notifyUiNetError(DataForUI mDataForUI) {
        mDataForUI.reqState = false;
        mDataForUI.message = MyApplication.getInstance().getResources().getString(R.string.net_error);
        // notify is inherited from BaseDatas and delivers the DataForUI to observers.
        this.notify(mDataForUI);
    }

    /**
     * Used when a reply cannot be parsed or converted; the message is the literal "error" followed
     * directly by the exception text, with no separator, so an exception whose text is "X" yields
     * "errorX".
     */
    private void notifyUiAnalyze(DataForUI mDataForUI, String error) {
        mDataForUI.reqState = false;
        mDataForUI.message = "error" + error;
        this.notify(mDataForUI);
    }

    /**
     * Called with each finished command; the thread id is logged because the call may arrive on a
     * thread other than the UI thread, and the observers are notified on the same thread.
     */
    @Override
    public void updateObs(BaseCommand resout) {
        // vo上传成功后，包装数据传递给观察者，通知UI显示、或者调整用数据的操作

        Debug.output("线程跟踪", "updateObs 线程id=" + Thread.currentThread().getId());
        // Results that are not Command instances are ignored and produce no notification.
        if (resout instanceof Command) {

            Command command = (Command) resout;
            int state = resout.getState();

            // A new DataForUI is made per reply, so observers never share one between requests;
            // requestType lets them tell which request the reply answers.
            DataForUI mDataForUI = new DataForUI();
            mDataForUI.requestType = command.getRequestType();

            // Only state 2 leads to parsing; states 3 and 6 report a network error, and every
            // other state ends without any notification.
            if (state == 2) {
                // A request type with no case here is dropped silently, so a new sender needs a
                // matching case to reach the UI.
                switch (command.getRequestType()) {
                    // The send reply is reported without parsing, without setting reqState or
                    // data, and any exception is swallowed.
                    case 2001:
                        try {
                            if (resout instanceof Command) {
                                this.notify(mDataForUI);
                            }
                        } catch (Exception e) {

                        }
                        break;

                    case 2002:
                        try {
                            // This case catches every Exception, so parse failures and conversion
                            // failures, such as a non-numeric sexuality, all end in
                            // notifyUiAnalyze.
                            FirstPageVo.CmdFirstPageGetWeiBo cmdFirstPageGetWeiBo  = FirstPageVo.CmdFirstPageGetWeiBo.parseFrom(command.getResponseData());
                            // A state code of 0 counts as success; any other code reports the
                            // server's state message instead.
                            if (cmdFirstPageGetWeiBo.getResponse().getStateCode() == 0) {
                                // Each protobuf MsgInfo is copied field by field into
                                // FirstPageMsgInfo and FirstPageMsgInfoDetail objects so the UI
                                // works with its own beans instead of protobuf types.
                                List<FirstPageVo.MsgInfo> msgInfoList = cmdFirstPageGetWeiBo.getMsgInfoList();
                                if (msgInfoList != null) {
                                    // The list keeps the server's order, one entry per message; an
                                    // empty reply gives an empty list rather than no data.
                                    List<FirstPageMsgInfo> mLiFirstPageMsgInfos = new ArrayList<FirstPageMsgInfo>();
                                    for (int i = 0; i < msgInfoList.size(); i++) {
                                        FirstPageMsgInfo mFirstPageMsgInfo = new FirstPageMsgInfo();
                                        // Every converted item gets msg type 0.
                                        mFirstPageMsgInfo.setMsg_type(0);
                                        FirstPageMsgInfoDetail mFirstPageMsgInfoDetail = new FirstPageMsgInfoDetail();
                                        mFirstPageMsgInfoDetail.setContent(msgInfoList.get(i).getMsgInfoDirect().getContent());
                                        mFirstPageMsgInfoDetail.setSend_user_id(msgInfoList.get(i).getMsgInfoDirect().getSendUserId());
                                        mFirstPageMsgInfoDetail.setSchoolDepartment(msgInfoList.get(i).getMsgInfoDirect().getSchoolDepartment());
                                        // The numeric msg id is stored as its decimal text by
                                        // concatenation.
                                        mFirstPageMsgInfoDetail.setMsg_id(msgInfoList.get(i).getMsgInfoDirect().getMsgId() + "");
                                        mFirstPageMsgInfoDetail.setNick_name(msgInfoList.get(i).getMsgInfoDirect().getNickName());
                                        mFirstPageMsgInfoDetail.setLabel_type(msgInfoList.get(i).getMsgInfoDirect().getLabelTypeList());
                                        if (msgInfoList.get(i).getMsgInfoDirect().getLocation() != null) {
                                            // Distance is read from the message's location and
                                            // stored on the detail object.
                                            mFirstPageMsgInfoDetail.setDistance(msgInfoList.get(i).getMsgInfoDirect().getLocation().getDistance());
                                        }
                                        mFirstPageMsgInfoDetail.setPortrait_url(msgInfoList.get(i).getMsgInfoDirect().getPortraitUrl());
                                        mFirstPageMsgInfoDetail.setPraise_sum(msgInfoList.get(i).getMsgInfoDirect().getPraiseSum());
                                        mFirstPageMsgInfoDetail.setComment_sum(msgInfoList.get(i).getMsgInfoDirect().getCommentSum());
                                        mFirstPageMsgInfoDetail.setForward_sum(msgInfoList.get(i).getMsgInfoDirect().getForwardSum());
                                        mFirstPageMsgInfoDetail.setPraise_type(msgInfoList.get(i).getMsgInfoDirect().getPraiseType());
                                        mFirstPageMsgInfoDetail.setTime(msgInfoList.get(i).getMsgInfoDirect().getTime());
                                        // An absent or empty sexuality becomes "0" before parsing;
                                        // any other non-numeric text, for example "m", makes
                                        // Integer.valueOf throw, the whole reply is reported as an
                                        // analysis error and no list is delivered.
                                        String sex = msgInfoList.get(i).getMsgInfoDirect().getSexuality();
                                        if (sex == null || sex.equals("")) {
                                            sex = "0";
                                        }
                                        mFirstPageMsgInfoDetail.setSexuality(Integer.valueOf(sex));
                                        mFirstPageMsgInfoDetail.setRelation(msgInfoList.get(i).getMsgInfoDirect().getRelation());

                                        // Each image becomes an ImageInfo holding the full and
                                        // thumbnail URLs in the server's order; the list is
                                        // attached only inside this branch.
                                        List<ImageInfo> mImageInfoList = new ArrayList<ImageInfo>();
                                        List<BaseVo.ImageInfo> mImageInfoVo = msgInfoList.get(i).getMsgInfoDirect().getImageInfoList();
                                        if(mImageInfoVo != null){
                                            for(int j = 0; j < mImageInfoVo.size(); j++){
                                                ImageInfo mImageInfo = new ImageInfo();
                                                mImageInfo.setImage_url(mImageInfoVo.get(j).getImageUrl());
                                                mImageInfo.setThumbnail_url(mImageInfoVo.get(j).getThumbnailUrl());
                                                mImageInfoList.add(mImageInfo);
                                            }
                                            mFirstPageMsgInfoDetail.setImageInfoList(mImageInfoList);
                                        }

                                        // The detail object is wrapped in the outer
                                        // FirstPageMsgInfo, which is what the UI list holds.
                                        mFirstPageMsgInfo.setMsgInfoDirect(mFirstPageMsgInfoDetail);

                                        mLiFirstPageMsgInfos.add(mFirstPageMsgInfo);
                                    }
                                    // data is set only inside the list branch; reqState below is
                                    // set true in either case.
                                    mDataForUI.data = mLiFirstPageMsgInfos;
                                }
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = cmdFirstPageGetWeiBo.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (Exception e) {
                            // Any failure in parsing or converting replaces the whole result with
                            // an error report; partially converted items are dropped.
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }

                        break;

                    case 2003:
                        try {
                            // This case catches only InvalidProtocolBufferException, so any other
                            // runtime exception leaves updateObs without notifying observers.
                            FirstPageVo.CmdFirstPageCommentWeiBo mCmd = FirstPageVo.CmdFirstPageCommentWeiBo.parseFrom(command.getResponseData());

                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                // A comment reply carries no data; success only sets reqState.
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }

                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 2004:
                        try {
                            // Same shape as the comment reply: parse, check state code 0, report
                            // success or the server's state message.
                            FirstPageVo.CmdFirstPagePraiseWeiBo mCmd = FirstPageVo.CmdFirstPagePraiseWeiBo.parseFrom(command.getResponseData());

                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }

                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 2005:
                        try {
                            // Comments are handed to the UI as the raw protobuf CommentInfo list,
                            // with no conversion into beans.
                            FirstPageVo.CmdFirstPageGetWeiBoComment mCmd = FirstPageVo.CmdFirstPageGetWeiBoComment.parseFrom(command.getResponseData());

                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.reqState = true;
                                List<FirstPageVo.CommentInfo> mList = mCmd.getCommentInfoList();
                                mDataForUI.data = mList;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 2008:
                        try {
                            // The follow and unfollow reply has no data; only the state code
                            // decides reqState.
                            FirstPageVo.CmdFirstPagegFollow mCmd = FirstPageVo.CmdFirstPagegFollow.parseFrom(command.getResponseData());

                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }

                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 2009:
                        try {
                            // The delete reply has no data; only the state code decides reqState.
                            FirstPageVo.CmdFirstPagegDelWeiBo mCmd = FirstPageVo.CmdFirstPagegDelWeiBo.parseFrom(command.getResponseData());

                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }

                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 3001:
                        try {
                            // Like the feed case, this catches every Exception, so a parse failure
                            // or an error during date grouping both end in notifyUiAnalyze.
                            MyVo.CmdUserHomePageGetPhotoInfo cmd = MyVo.CmdUserHomePageGetPhotoInfo.parseFrom(command.getResponseData());
                            int stateCode = cmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                // Photos are grouped by the part of their time text before the
                                // first space; j counts the groups created so far and always
                                // equals the size of mListDatePhotoInfo.
                                List<MyVo.PhotoInfo> mList = cmd.getPhotoInfoList();
                                List<DatePhotoInfo> mListDatePhotoInfo = new ArrayList<DatePhotoInfo>();
                                
                                //分类，按照时间查分
                                int j = 0;
                                // Only neighbours are merged: each photo is compared with the last
                                // group alone, so times "A x", "A y", "B z", "A w" give groups A
                                // with two photos, B with one and a second A with one; the
                                // server's order decides the grouping.
                                for (int i = 0; i < mList.size(); i++) {
                                    if (j == 0) {
                                        DatePhotoInfo mDatePhotoInfo = new DatePhotoInfo();

                                        // split(" ")[0] returns the whole text when it has no
                                        // space, so such a time becomes its own date key.
                                        mDatePhotoInfo.setDate(mList.get(i).getTime().split(" ")[0]);
                                        mDatePhotoInfo.photoList.add(mList.get(i));
                                        mListDatePhotoInfo.add(mDatePhotoInfo);
                                        j++;
                                    } else {
                                        // j - 1 is the index of the most recent group, which
                                        // exists because j is above 0 in this branch.
                                        String date = mListDatePhotoInfo.get(j - 1).getDate();
                                        if (mList.get(i).getTime().split(" ")[0].equals(date)) {
                                            mListDatePhotoInfo.get(j - 1).photoList.add(mList.get(i));
                                        } else {
                                            DatePhotoInfo mDatePhotoInfo = new DatePhotoInfo();
                                            mDatePhotoInfo.setDate(mList.get(i).getTime().split(" ")[0]);
                                            mDatePhotoInfo.photoList.add(mList.get(i));
                                            mListDatePhotoInfo.add(mDatePhotoInfo);
                                            j++;
                                        }
                                    }
                                }
                                // An empty photo list yields an empty group list, still reported
                                // with reqState true.
                                mDataForUI.data = mListDatePhotoInfo;
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = cmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 3002:
                        try {
                            // Converts the user's posts exactly as the home feed case does,
                            // including the sexuality default; the two loops are written
                            // separately, so a field added to one is not added to the other.
                            MyVo.CmdUserHomePageGetWeiBoInfo cmd = MyVo.CmdUserHomePageGetWeiBoInfo.parseFrom(command.getResponseData());
                            int stateCode = cmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                // Items keep the server's order, each wrapped in a
                                // FirstPageMsgInfo with msg type 0.
                                List<FirstPageVo.MsgInfo> msgInfoList = cmd.getMsgInfoList();
                                if (msgInfoList != null) {
                                    List<FirstPageMsgInfo> mLiFirstPageMsgInfos = new ArrayList<FirstPageMsgInfo>();
                                    for (int i = 0; i < msgInfoList.size(); i++) {
                                       
                                        FirstPageMsgInfo mFirstPageMsgInfo = new FirstPageMsgInfo();
                                        mFirstPageMsgInfo.setMsg_type(0);
                                        FirstPageMsgInfoDetail mFirstPageMsgInfoDetail = new FirstPageMsgInfoDetail();
                                        mFirstPageMsgInfoDetail.setContent(msgInfoList.get(i).getMsgInfoDirect().getContent());
                                        mFirstPageMsgInfoDetail.setSend_user_id(msgInfoList.get(i).getMsgInfoDirect().getSendUserId());
                                        mFirstPageMsgInfoDetail.setSchoolDepartment(msgInfoList.get(i).getMsgInfoDirect().getSchoolDepartment());
                                        mFirstPageMsgInfoDetail.setMsg_id(msgInfoList.get(i).getMsgInfoDirect().getMsgId() + "");
                                        mFirstPageMsgInfoDetail.setNick_name(msgInfoList.get(i).getMsgInfoDirect().getNickName());
                                        mFirstPageMsgInfoDetail.setLabel_type(msgInfoList.get(i).getMsgInfoDirect().getLabelTypeList());
                                        if (msgInfoList.get(i).getMsgInfoDirect().getLocation() != null) {
                                            mFirstPageMsgInfoDetail.setDistance(msgInfoList.get(i).getMsgInfoDirect().getLocation().getDistance());
                                        }
                                        mFirstPageMsgInfoDetail.setPortrait_url(msgInfoList.get(i).getMsgInfoDirect().getPortraitUrl());
                                        mFirstPageMsgInfoDetail.setPraise_sum(msgInfoList.get(i).getMsgInfoDirect().getPraiseSum());
                                        mFirstPageMsgInfoDetail.setComment_sum(msgInfoList.get(i).getMsgInfoDirect().getCommentSum());
                                        mFirstPageMsgInfoDetail.setForward_sum(msgInfoList.get(i).getMsgInfoDirect().getForwardSum());
                                        mFirstPageMsgInfoDetail.setPraise_type(msgInfoList.get(i).getMsgInfoDirect().getPraiseType());
                                        String sex = msgInfoList.get(i).getMsgInfoDirect().getSexuality();
                                        // As in the feed case, only absent or empty text becomes
                                        // "0"; any other non-numeric value aborts the whole reply
                                        // through the catch below.
                                        if (sex == null || sex.equals("")) {
                                            sex = "0";
                                        }
                                        mFirstPageMsgInfoDetail.setTime(msgInfoList.get(i).getMsgInfoDirect().getTime());
                                        mFirstPageMsgInfoDetail.setSexuality(Integer.valueOf(sex));
                                        mFirstPageMsgInfoDetail.setRelation(msgInfoList.get(i).getMsgInfoDirect().getRelation());
                                        
                                        List<ImageInfo> mImageInfoList = new ArrayList<ImageInfo>();
                                        // Image URLs are copied into ImageInfo beans in the
                                        // server's order.
                                        List<BaseVo.ImageInfo> mImageInfoVo = msgInfoList.get(i).getMsgInfoDirect().getImageInfoList();
                                        if(mImageInfoVo != null){
                                            for(int j = 0; j < mImageInfoVo.size(); j++){
                                                ImageInfo mImageInfo = new ImageInfo();
                                                mImageInfo.setImage_url(mImageInfoVo.get(j).getImageUrl());
                                                mImageInfo.setThumbnail_url(mImageInfoVo.get(j).getThumbnailUrl());
                                                mImageInfoList.add(mImageInfo);
                                            }
                                            mFirstPageMsgInfoDetail.setImageInfoList(mImageInfoList);
                                        }
                                        
                                        mFirstPageMsgInfo.setMsgInfoDirect(mFirstPageMsgInfoDetail);

                                        mLiFirstPageMsgInfos.add(mFirstPageMsgInfo);
                                    }
                                    // data is set inside the list branch only; reqState is set
                                    // true after it regardless.
                                    mDataForUI.data = mLiFirstPageMsgInfos;
                                }
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = cmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        break;

                    case 3003:
                        try {
                            // The person list is passed to the UI as raw PersionInfo protobuf
                            // objects; any exception is turned into an analysis error.
                            MyVo.CmdUseHomePageGetPersionInfo cmd = MyVo.CmdUseHomePageGetPersionInfo.parseFrom(command.getResponseData());
                            int stateCode = cmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                List<MyVo.PersionInfo> mList = cmd.getPersionInfoList();
                                mDataForUI.data = mList;
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = cmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (Exception e) {
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }

                        break;
                    
                    case 5001:
                        try {
                            // Friend list reply: the user info list goes to the UI unchanged; only
                            // protobuf parse errors are caught here.
                            FriendVo.CmdFriendGet mCmd = FriendVo.CmdFriendGet.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.data = mCmd.getUserInfoList();
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        
                        break;
                    
                    case 5002:
                        try {
                            // Adding a friend by contact returns no data to the UI, only success
                            // or the server's state message.
                            FriendVo.CmdAddFriendByContact mCmd = FriendVo.CmdAddFriendByContact.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if (stateCode == 0) {
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            } else {
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            Debug.output("probufanalyze", "LoginDatas regist" + e.toString());
                            notifyUiAnalyze(mDataForUI, e.toString());
                        }
                        
                        break;
                    
                    case 5003:
                        try{
                            // Nearby search reply: the user info list is handed over unchanged
                            // when the state code is 0.
                            FriendVo.CmdNearPerson mCmd = FriendVo.CmdNearPerson.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if(stateCode == 0){
                                mDataForUI.data = mCmd.getUserInfoList();
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            }else{
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        }catch(InvalidProtocolBufferException e){
                            Debug.output("probufanalyze","LoginDatas regist"+ e.toString());
                            notifyUiAnalyze(mDataForUI,e.toString()); 
                        }
                        break;
                    
                    case 5004:
                        try{
                            // The 5004 reply is parsed as CmdSameTimePerson and its user info list
                            // is passed on unchanged.
                            FriendVo.CmdSameTimePerson mCmd = FriendVo.CmdSameTimePerson.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if(stateCode == 0){
                                mDataForUI.data = mCmd.getUserInfoList();
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            }else{
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        }catch(InvalidProtocolBufferException e){
                            Debug.output("probufanalyze","LoginDatas regist"+ e.toString());
                            notifyUiAnalyze(mDataForUI,e.toString());
                        }
                        break;
                    
                    case 5005:
                        try{
                            // School friend search reply: the user info list is passed on
                            // unchanged; only parse errors are caught.
                            FriendVo.CmdFindSchoolFriend mCmd = FriendVo.CmdFindSchoolFriend.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if(stateCode == 0){
                                mDataForUI.data = mCmd.getUserInfoList();
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            }else{
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        }catch(InvalidProtocolBufferException e){
                            Debug.output("probufanalyze","LoginDatas regist"+ e.toString());
                            notifyUiAnalyze(mDataForUI,e.toString());
                        }
                        break;
                    
                    case 5006:
                        try{
                            // Friend info reply: the user info list is passed on unchanged when
                            // the state code is 0.
                            FriendVo.CmdGetFriendInfo mCmd = FriendVo.CmdGetFriendInfo.parseFrom(command.getResponseData());
                            int stateCode = mCmd.getResponse().getStateCode();
                            if(stateCode == 0){
                                mDataForUI.data = mCmd.getUserInfoList();
                                mDataForUI.reqState = true;
                                this.notify(mDataForUI);
                            }else{
                                mDataForUI.reqState = false;
                                mDataForUI.message = mCmd.getResponse().getStateMessage();
                                this.notify(mDataForUI);
                            }
                        }catch(InvalidProtocolBufferException e){
                            Debug.output("probufanalyze","LoginDatas regist"+ e.toString());
                            notifyUiAnalyze(mDataForUI,e.toString());
                        }
                        
                        break;
                }
            }else if ((state == 6) || (state == 3)) {
                // 网络无法连接
                notifyUiNetError(mDataForUI);
            }
        }
    }

}
