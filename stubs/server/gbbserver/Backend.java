// Stand-in for the app's backend (not the real one): the state in memory and the answer to each cid.
package gbbserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.FriendVo;
import com.quaronix.gbb.vo.ImVo;
import com.quaronix.gbb.vo.MyVo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {
	/** Two shakes belong together when they are at most this far apart. */
	static final long SHAKE_WINDOW = 10000;
	static final BaseVo.Response OK = BaseVo.Response.newBuilder().setStateCode(0).build();

	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	static class Stored {
		byte[] data;
		String type;
	}

	static class User {
		long id;
		String password;
		BaseVo.UserInfo.Builder info;
		double lat = Double.NaN, lon = Double.NaN;
		long shakeTime;
	}

	static class Pic {
		long id, thumbId;
		int number;
		String time;
	}

	static class Post {
		long id;
		User author;
		String content, time;
		BaseVo.Location location;
		List<Integer> labels;
		List<Pic> pics = new ArrayList<Pic>();
		Set<Long> praisers = new HashSet<Long>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		long id;
		User user;
		String content, time;
	}

	static class ChartPhoto {
		long id, thumbId;
		User user;
		int type;
	}

	static class Act {
		long id, image;
		User author;
		String title, description;
		List<Act> responses = new ArrayList<Act>();
	}

	static class Msg {
		long id, from, to, seq, media, image, thumb;
		int type, duration;
		String content, time;
	}

	final String version;
	String base = "";
	ImHub hub;
	private long lastId;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, Stored> files = new HashMap<Long, Stored>();
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> byLogin = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> feedback = new ArrayList<String>();
	private final Set<String> follows = new HashSet<String>();
	private final Set<String> friendWants = new HashSet<String>();
	private final Map<String, List<Pic>> groups = new HashMap<String, List<Pic>>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<ChartPhoto> chartPhotos = new ArrayList<ChartPhoto>();
	private final Set<String> votes = new HashSet<String>();
	private final List<Act> acts = new ArrayList<Act>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final Map<String, Long> seqs = new HashMap<String, Long>();
	private final Map<String, Long> cleared = new HashMap<String, Long>();

	Backend(String version) {
		this.version = version;
	}

	/** The reply to one request, or null for an unknown cid. */
	synchronized Message answer(int cid, byte[] body) throws InvalidProtocolBufferException {
		try {
			switch (cid) {
			case 1001: return login(ExternalVo.CmdLogin.parseFrom(body));
			case 1002: return regist(ExternalVo.CmdRegist.parseFrom(body));
			case 1003: return changePassword(ExternalVo.CmdChangePassword.parseFrom(body));
			case 1004: return changeUserInfo(ExternalVo.CmdChangeUserInfo.parseFrom(body));
			case 1005: return uploadPortrait(ExternalVo.CmdUploadPortrait.parseFrom(body));
			case 1006: return checkVersion();
			case 1007: return identifyCode(ExternalVo.CmdGetIdentifyCode.parseFrom(body));
			case 1008: return informationCollection(ExternalVo.CmdInfomationCollection.parseFrom(body));
			case 2001: return uploadWeiBo(FirstPageVo.CmdFirstPageUploadWeiBo.parseFrom(body));
			case 2002: return getWeiBo(FirstPageVo.CmdFirstPageGetWeiBo.parseFrom(body));
			case 2003: return commentWeiBo(FirstPageVo.CmdFirstPageCommentWeiBo.parseFrom(body));
			case 2004: return praiseWeiBo(FirstPageVo.CmdFirstPagePraiseWeiBo.parseFrom(body));
			case 2005: return getComments(FirstPageVo.CmdFirstPageGetWeiBoComment.parseFrom(body));
			case 2008: return follow(FirstPageVo.CmdFirstPagegFollow.parseFrom(body));
			case 2009: return delWeiBo(FirstPageVo.CmdFirstPagegDelWeiBo.parseFrom(body));
			case 3001: return userPhotos(MyVo.CmdUserHomePageGetPhotoInfo.parseFrom(body));
			case 3002: return userWeiBo(MyVo.CmdUserHomePageGetWeiBoInfo.parseFrom(body));
			case 3003: return userPersons(MyVo.CmdUseHomePageGetPersionInfo.parseFrom(body));
			case 4001: return chartsSubmitPhoto(FindVo.CmdChartsSubmitPhoto.parseFrom(body));
			case 4002: return getCharts(FindVo.CmdFindGetCharts.parseFrom(body));
			case 4003: return chartsUserPhotos(FindVo.CmdChartsGetUserPhotoInfo.parseFrom(body));
			case 4004: return activitySubmit(FindVo.CmdActivitySubmit.parseFrom(body));
			case 4005: return activityResponse(FindVo.CmdActivityResponse.parseFrom(body));
			case 4006: return getActivities(FindVo.CmdFindGetActivity.parseFrom(body));
			case 4007: return activityDetail(FindVo.CmdActivityGetDetailInfo.parseFrom(body));
			case 4008: return vote(FindVo.CmdChartsVote.parseFrom(body));
			case 5001: return friends(FriendVo.CmdFriendGet.parseFrom(body));
			case 5002: return addFriend(FriendVo.CmdAddFriendByContact.parseFrom(body));
			case 5003: return nearPerson(FriendVo.CmdNearPerson.parseFrom(body));
			case 5004: return sameTimePerson(FriendVo.CmdNearPerson.parseFrom(body));
			case 5005: return schoolFriends(FriendVo.CmdFindSchoolFriend.parseFrom(body));
			case 5006: return friendRequests(FriendVo.CmdGetFriendInfo.parseFrom(body));
			case 6001: return submitMsg(ImVo.CmdUploadSessionInfoByCurrentUser.parseFrom(body));
			case 6002: return getMsgs(ImVo.CmdGetSessionInfoByID4Segment.parseFrom(body));
			case 6003: return conversations(ImVo.CmdGetUsersGroupsByCurrentUser.parseFrom(body));
			case 6005: return removeMsgs(ImVo.CmdUserRemoveMsg.parseFrom(body));
			default: return null;
			}
		} catch (Refusal r) {
			System.out.println(cid + " 拒绝: " + r.getMessage());
			// Every reply type carries response as field 2, so this parses as any of them.
			return ExternalVo.CmdCheckVersion.newBuilder()
					.setResponse(BaseVo.Response.newBuilder().setStateCode(1).setStateMessage(r.getMessage())).build();
		}
	}

	synchronized Stored file(String id) {
		try {
			return files.get(Long.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------- account (1001-1008) ----------

	private Message login(ExternalVo.CmdLogin c) {
		User u = byLogin.get(c.getLandUserName());
		if (u == null)
			throw new Refusal("用户不存在");
		if (!u.password.equals(c.getLandPassWord()))
			throw new Refusal("密码错误");
		return ExternalVo.CmdLogin.newBuilder().setResponse(OK).setUserInfo(u.info).build();
	}

	private Message regist(ExternalVo.CmdRegist c) {
		BaseVo.UserInfo in = c.getUserInfo();
		String login = in.getLandUserName();
		if (login.isEmpty() || in.getLandPassword().isEmpty())
			throw new Refusal("手机号和密码不能为空");
		if (byLogin.containsKey(login))
			throw new Refusal("该手机号已注册");
		String code = codes.get(login);
		if (code == null)
			throw new Refusal("请先获取验证码");
		if (!code.equals(c.getIdentifyCode()))
			throw new Refusal("验证码错误");
		codes.remove(login);
		User u = new User();
		u.id = next();
		u.password = in.getLandPassword();
		u.info = in.toBuilder().clearLandPassword().clearDistance().setUserId(u.id).setMobile(login).setUpdateTime(now());
		users.put(u.id, u);
		byLogin.put(login, u);
		return ExternalVo.CmdRegist.newBuilder().setResponse(OK).setUserInfo(u.info).build();
	}

	private Message changePassword(ExternalVo.CmdChangePassword c) {
		User u = me(c.getRequest());
		if (!u.password.equals(c.getOldPassWord()))
			throw new Refusal("原密码错误");
		if (c.getNewPassWord().isEmpty())
			throw new Refusal("新密码不能为空");
		u.password = c.getNewPassWord();
		return ExternalVo.CmdChangePassword.newBuilder().setResponse(OK).build();
	}

	/** The app parses this reply as CmdChangePassword. */
	private Message changeUserInfo(ExternalVo.CmdChangeUserInfo c) {
		User u = me(c.getRequest());
		String login = u.info.getLandUserName();
		u.info.mergeFrom(c.getUserInfo()).setUserId(u.id).setLandUserName(login).setMobile(login)
				.clearLandPassword().clearDistance().setUpdateTime(now());
		return ExternalVo.CmdChangePassword.newBuilder().setResponse(OK).build();
	}

	private Message uploadPortrait(ExternalVo.CmdUploadPortrait c) {
		User u = me(c.getRequest());
		u.info.setPortraitUrl(url(put(c.getFileContent(), "image/jpeg")));
		return ExternalVo.CmdUploadPortrait.newBuilder().setResponse(OK).setPortraitUrl(u.info.getPortraitUrl()).build();
	}

	private Message checkVersion() {
		return ExternalVo.CmdCheckVersion.newBuilder().setResponse(OK).setUpdateInfo(BaseVo.UpdateInfo.newBuilder()
				.setVersion(version).setMessage("gbb " + version).setUpdateAddress(base)).build();
	}

	private Message identifyCode(ExternalVo.CmdGetIdentifyCode c) {
		String phone = c.getLandUserName();
		if (phone.isEmpty())
			throw new Refusal("请输入手机号");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("短信 " + phone + ": 验证码 " + code);
		return ExternalVo.CmdGetIdentifyCode.newBuilder().setResponse(OK).build();
	}

	private Message informationCollection(ExternalVo.CmdInfomationCollection c) {
		feedback.add(c.getMessage());
		System.out.println("意见反馈 (用户 " + c.getRequest().getUserId() + "): " + c.getMessage());
		return ExternalVo.CmdInfomationCollection.newBuilder().setResponse(OK).build();
	}

	// ---------- feed (2001-2009) ----------

	/** Pictures come first (receive_type 0) under one group flag, then the text (receive_type 1). */
	private Message uploadWeiBo(FirstPageVo.CmdFirstPageUploadWeiBo c) {
		User u = me(c.getRequest());
		String group = u.id + ":" + c.getImageGroupFlag();
		FirstPageVo.CmdFirstPageUploadWeiBo.Builder r = FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setResponse(OK);
		if (c.getReceiveType() == 0) {
			Pic p = new Pic();
			p.id = put(c.getFileContent(), "image/jpeg");
			p.thumbId = copy(p.id);
			p.number = c.getImageNumberCount() > 0 ? c.getImageNumber(0) : 0;
			List<Pic> list = groups.get(group);
			if (list == null)
				groups.put(group, list = new ArrayList<Pic>());
			list.add(p);
			return r.setImageId(p.id).setImageUrl(url(p.id)).setThumbnailId(p.thumbId).setThumbnailUrl(url(p.thumbId)).build();
		}
		Post p = new Post();
		p.id = next();
		p.author = u;
		p.content = c.getContent();
		p.time = now();
		p.location = c.getLocation();
		p.labels = c.getLabelTypeList();
		locate(u, p.location);
		if (c.hasImageGroupFlag() && groups.containsKey(group))
			p.pics = groups.remove(group);
		p.pics.sort(Comparator.comparingInt(x -> x.number));
		for (Pic pic : p.pics)
			pic.time = p.time;
		posts.add(p);
		// The app takes the new post's id from image_id.
		return r.setImageId(p.id).build();
	}

	private Message getWeiBo(FirstPageVo.CmdFirstPageGetWeiBo c) {
		User v = users.get(c.getRequest().getUserId());
		FirstPageVo.SearchCondition s = c.getSearchCondition();
		if (v != null)
			locate(v, s.getLocation());
		BaseVo.UserInfoOrBuilder vi = v == null ? BaseVo.UserInfo.getDefaultInstance() : v.info;
		double lat = num(s.getLocation().getLat()), lon = num(s.getLocation().getLon());
		FirstPageVo.CmdFirstPageGetWeiBo.Builder r = FirstPageVo.CmdFirstPageGetWeiBo.newBuilder().setResponse(OK);
		for (int i = posts.size() - 1; i >= 0 && r.getMsgInfoCount() < 25; i--) {
			Post p = posts.get(i);
			BaseVo.UserInfo.Builder a = p.author.info;
			boolean range = s.getSearchRangeType() == 1 ? a.getCityId() == vi.getCityId()
					: s.getSearchRangeType() == 2 ? a.getSchoolId() == vi.getSchoolId()
					: s.getSearchRangeType() == 3 ? a.getSchoolId() == vi.getSchoolId() && a.getSchoolDepartmentId() == vi.getSchoolDepartmentId()
					: true;
			if ((c.getStartMsgId() == 0 || p.id < c.getStartMsgId()) && range
					&& (s.getSearchReleationType() != 1 || v != null && follows(v, p.author))
					&& (s.getLabelType() == 0 || p.labels.contains(s.getLabelType())))
				r.addMsgInfo(msgInfo(p, v, lat, lon));
		}
		return r.build();
	}

	private Message commentWeiBo(FirstPageVo.CmdFirstPageCommentWeiBo c) {
		User u = me(c.getRequest());
		Comment m = new Comment();
		m.id = next();
		m.user = u;
		m.content = c.getContent();
		m.time = now();
		post(c.getMsgId()).comments.add(m);
		return FirstPageVo.CmdFirstPageCommentWeiBo.newBuilder().setResponse(OK).build();
	}

	/** type 0 praises, 1 takes the praise back. */
	private Message praiseWeiBo(FirstPageVo.CmdFirstPagePraiseWeiBo c) {
		User u = me(c.getRequest());
		Post p = post(c.getMsgId());
		if (c.getType() == 0)
			p.praisers.add(u.id);
		else
			p.praisers.remove(u.id);
		return FirstPageVo.CmdFirstPagePraiseWeiBo.newBuilder().setResponse(OK).build();
	}

	private Message getComments(FirstPageVo.CmdFirstPageGetWeiBoComment c) {
		Post p = post(c.getMsgId());
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 25;
		FirstPageVo.CmdFirstPageGetWeiBoComment.Builder r = FirstPageVo.CmdFirstPageGetWeiBoComment.newBuilder().setResponse(OK);
		for (int i = p.comments.size() - 1; i >= 0 && r.getCommentInfoCount() < max; i--) {
			Comment m = p.comments.get(i);
			if (c.getStartCommentMsgId() == 0 || m.id < c.getStartCommentMsgId())
				r.addCommentInfo(FirstPageVo.CommentInfo.newBuilder().setCommentMsgId(m.id).setCommentContent(m.content)
						.setCommentNickName(m.user.info.getNickName()).setCommentPortrait(m.user.info.getPortraitUrl())
						.setCommentTime(m.time).setCommentUserId(m.user.id + "")
						.setCommentSchoolDepartment(m.user.info.getSchoolDepartment()));
		}
		return r.build();
	}

	/** type 0 follows, 1 unfollows; the friends tab removes a friend this way, so it ends the friendship too. */
	private Message follow(FirstPageVo.CmdFirstPagegFollow c) {
		User u = me(c.getRequest());
		User t = user(c.getUserId());
		if (c.getType() == 0)
			follows.add(u.id + ":" + t.id);
		else {
			follows.remove(u.id + ":" + t.id);
			friendWants.remove(u.id + ":" + t.id);
			friendWants.remove(t.id + ":" + u.id);
		}
		return FirstPageVo.CmdFirstPagegFollow.newBuilder().setResponse(OK).build();
	}

	private Message delWeiBo(FirstPageVo.CmdFirstPagegDelWeiBo c) {
		User u = me(c.getRequest());
		Post p = post(c.getMsgId());
		if (p.author != u)
			throw new Refusal("只能删除自己的动态");
		posts.remove(p);
		return FirstPageVo.CmdFirstPagegDelWeiBo.newBuilder().setResponse(OK).build();
	}

	// ---------- user home page (3001-3003) ----------

	private Message userPhotos(MyVo.CmdUserHomePageGetPhotoInfo c) {
		User t = user(c.getUserId());
		List<Pic> pics = new ArrayList<Pic>();
		for (Post p : posts)
			if (p.author == t)
				pics.addAll(p.pics);
		pics.sort(Comparator.comparingLong((Pic x) -> x.id).reversed());
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 25;
		MyVo.CmdUserHomePageGetPhotoInfo.Builder r = MyVo.CmdUserHomePageGetPhotoInfo.newBuilder().setResponse(OK);
		for (Pic p : pics)
			if ((c.getStartImageId() == 0 || p.id < c.getStartImageId()) && r.getPhotoInfoCount() < max)
				r.addPhotoInfo(MyVo.PhotoInfo.newBuilder().setTime(p.time).setImageId(p.id).setImageUrl(url(p.id))
						.setThumbnailId(p.thumbId).setThumbnailUrl(url(p.thumbId)));
		return r.build();
	}

	private Message userWeiBo(MyVo.CmdUserHomePageGetWeiBoInfo c) {
		User t = user(c.getUserId());
		User v = users.get(c.getRequest().getUserId());
		long start = c.getStartMsgId().isEmpty() ? 0 : Long.parseLong(c.getStartMsgId());
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 25;
		MyVo.CmdUserHomePageGetWeiBoInfo.Builder r = MyVo.CmdUserHomePageGetWeiBoInfo.newBuilder().setResponse(OK);
		for (int i = posts.size() - 1; i >= 0 && r.getMsgInfoCount() < max; i--) {
			Post p = posts.get(i);
			if (p.author == t && (start == 0 || p.id < start))
				r.addMsgInfo(msgInfo(p, v, v == null ? Double.NaN : v.lat, v == null ? Double.NaN : v.lon));
		}
		return r.build();
	}

	/** search_releation_type 1: whom he follows; 2: his followers. Echoed in releation_tye. */
	private Message userPersons(MyVo.CmdUseHomePageGetPersionInfo c) {
		User t = user(c.getUserId());
		long start = c.getStartUserId().isEmpty() ? 0 : Long.parseLong(c.getStartUserId());
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 25;
		MyVo.CmdUseHomePageGetPersionInfo.Builder r = MyVo.CmdUseHomePageGetPersionInfo.newBuilder().setResponse(OK);
		for (User u : newestFirst()) {
			boolean linked = c.getSearchReleationType() == 1 ? follows(t, u) : follows(u, t);
			if (linked && (start == 0 || u.id < start) && r.getPersionInfoCount() < max)
				r.addPersionInfo(MyVo.PersionInfo.newBuilder().setUserId(u.id + "").setNickName(u.info.getNickName())
						.setSchoolDepartment(u.info.getSchoolDepartment()).setPortraitUrl(u.info.getPortraitUrl())
						.setReleationTye(c.getSearchReleationType()));
		}
		return r.build();
	}

	// ---------- charts and activities (4001-4008) ----------

	private Message chartsSubmitPhoto(FindVo.CmdChartsSubmitPhoto c) {
		ChartPhoto p = new ChartPhoto();
		p.user = me(c.getRequest());
		p.type = c.getType();
		p.id = put(c.getFileContent(), "image/jpeg");
		p.thumbId = copy(p.id);
		chartPhotos.add(p);
		return FindVo.CmdChartsSubmitPhoto.newBuilder().setResponse(OK).setType(p.type)
				.setImageUrl(url(p.id)).setThumbnailUrl(url(p.thumbId)).build();
	}

	/** Users with a photo in the chart (0 girls, 1 boys), most votes first, from an offset. */
	private Message getCharts(FindVo.CmdFindGetCharts c) {
		User v = users.get(c.getRequest().getUserId());
		Map<User, ChartPhoto> latest = new LinkedHashMap<User, ChartPhoto>();
		for (ChartPhoto p : chartPhotos)
			if (p.type == c.getType())
				latest.put(p.user, p);
		List<User> ranking = new ArrayList<User>(latest.keySet());
		ranking.sort(Comparator.comparingInt((User u) -> tickets(u)).reversed());
		int max = c.getMaxCountCharts() > 0 ? c.getMaxCountCharts() : 50;
		FindVo.CmdFindGetCharts.Builder r = FindVo.CmdFindGetCharts.newBuilder().setResponse(OK).setType(c.getType())
				.setTicketCountLandUser(v == null ? 0 : tickets(v));
		for (int i = Math.max(c.getStartLocationCharts(), 0); i < ranking.size() && r.getChartsPhotoInfoCount() < max; i++) {
			User u = ranking.get(i);
			r.addChartsPhotoInfo(FindVo.ChartsPhotoInfo.newBuilder().setUserId(u.id + "").setNickName(u.info.getNickName())
					.setSchoolDepartment(u.info.getSchoolDepartment()).setThumbnailUrl(url(latest.get(u).thumbId))
					.setProtraitUrl(u.info.getPortraitUrl()).setTicketCount(tickets(u))
					.setTicketType(v != null && votes.contains(v.id + ":" + u.id) ? 1 : 0));
		}
		return r.build();
	}

	private Message chartsUserPhotos(FindVo.CmdChartsGetUserPhotoInfo c) {
		User v = users.get(c.getRequest().getUserId());
		User t = user(c.getTargetUserId());
		FindVo.CmdChartsGetUserPhotoInfo.Builder r = FindVo.CmdChartsGetUserPhotoInfo.newBuilder().setResponse(OK)
				.setTargetUserId(t.id + "").setIsFollower(v != null && follows(v, t) ? 1 : 0);
		for (int i = chartPhotos.size() - 1; i >= 0; i--)
			if (chartPhotos.get(i).user == t)
				r.addChartsUserPhotoInfo(FindVo.ChartsUserPhotoInfo.newBuilder()
						.setImageUrl(url(chartPhotos.get(i).id)).setThumbnailUrl(url(chartPhotos.get(i).thumbId)));
		return r.build();
	}

	private Message activitySubmit(FindVo.CmdActivitySubmit c) {
		Act a = new Act();
		a.author = me(c.getRequest());
		a.id = next();
		a.title = c.getTitle();
		a.description = c.getDescription();
		a.image = put(c.getFileContent(), "image/jpeg");
		acts.add(a);
		return FindVo.CmdActivitySubmit.newBuilder().setResponse(OK).setActivityId(a.id + "").build();
	}

	/** The app parses this reply as CmdActivitySubmit. */
	private Message activityResponse(FindVo.CmdActivityResponse c) {
		Act res = new Act();
		res.author = me(c.getRequest());
		Act a = act(c.getActivityId());
		res.id = next();
		res.description = c.getDescription();
		res.image = put(c.getFileContent(), "image/jpeg");
		a.responses.add(res);
		return FindVo.CmdActivitySubmit.newBuilder().setResponse(OK).setActivityId(a.id + "").build();
	}

	/** get_type 0: most responses first, from an offset; 1: newest first, older than start_activity_id. */
	private Message getActivities(FindVo.CmdFindGetActivity c) {
		List<Act> list = new ArrayList<Act>();
		for (int i = acts.size() - 1; i >= 0; i--)
			if (c.getUserId().isEmpty() || c.getUserId().equals(acts.get(i).author.id + ""))
				list.add(acts.get(i));
		int from = 0;
		if (c.getGetType() == 0) {
			list.sort(Comparator.comparingInt((Act a) -> a.responses.size()).reversed());
			from = Math.max(c.getStartLocationActivity(), 0);
		} else {
			long start = c.getStartActivityId().isEmpty() ? 0 : Long.parseLong(c.getStartActivityId());
			while (start != 0 && from < list.size() && list.get(from).id >= start)
				from++;
		}
		int max = c.getMaxCountActivity() > 0 ? c.getMaxCountActivity() : 25;
		FindVo.CmdFindGetActivity.Builder r = FindVo.CmdFindGetActivity.newBuilder().setResponse(OK);
		for (int i = from; i < list.size() && r.getActivityInfoCount() < max; i++) {
			Act a = list.get(i);
			r.addActivityInfo(FindVo.ActivityInfo.newBuilder().setActivityId(a.id + "").setTitle(a.title)
					.setDescription(a.description).setImageUrl(url(a.image)).setActivityResponseCount(a.responses.size())
					.setNickName(a.author.info.getNickName()).setSchoolDepartment(a.author.info.getSchoolDepartment())
					.setPortraitUrl(a.author.info.getPortraitUrl()));
		}
		return r.build();
	}

	private Message activityDetail(FindVo.CmdActivityGetDetailInfo c) {
		Act a = act(c.getActivityId());
		long start = c.getStartActivityresinfoId().isEmpty() ? 0 : Long.parseLong(c.getStartActivityresinfoId());
		int max = c.getMaxCountActivityresinfo() > 0 ? c.getMaxCountActivityresinfo() : 25;
		FindVo.CmdActivityGetDetailInfo.Builder r = FindVo.CmdActivityGetDetailInfo.newBuilder().setResponse(OK)
				.setActivityId(a.id + "");
		for (int i = a.responses.size() - 1; i >= 0 && r.getActivityResInfoCount() < max; i--) {
			Act res = a.responses.get(i);
			if (start == 0 || res.id < start)
				r.addActivityResInfo(FindVo.ActivityResInfo.newBuilder().setActivityresinfoId(res.id + "")
						.setPortraitUrl(res.author.info.getPortraitUrl()).setNickName(res.author.info.getNickName())
						.setSchoolDepartment(res.author.info.getSchoolDepartment()).setImageUrl(url(res.image))
						.setDescription(res.description));
		}
		return r.build();
	}

	private Message vote(FindVo.CmdChartsVote c) {
		User u = me(c.getRequest());
		User t = user(c.getTargetId());
		if (!votes.add(u.id + ":" + t.id))
			throw new Refusal("您已经给TA投过票了");
		return FindVo.CmdChartsVote.newBuilder().setResponse(OK).build();
	}

	// ---------- friends and people (5001-5006) ----------

	/** Friends: each side has asked for the other. */
	private Message friends(FriendVo.CmdFriendGet c) {
		User u = me(c.getRequest());
		FriendVo.CmdFriendGet.Builder r = FriendVo.CmdFriendGet.newBuilder().setResponse(OK);
		for (User f : newestFirst())
			if (wants(u, f) && wants(f, u))
				r.addUserInfo(userInfo(f, u.lat, u.lon));
		return r.build();
	}

	/** Asks for a friend; asking back accepts. */
	private Message addFriend(FriendVo.CmdAddFriendByContact c) {
		User u = me(c.getRequest());
		for (String login : c.getLandUserNameList()) {
			User t = byLogin.get(login);
			if (t == null)
				throw new Refusal("用户不存在");
			if (t == u)
				throw new Refusal("不能添加自己为好友");
			friendWants.add(u.id + ":" + t.id);
		}
		return FriendVo.CmdAddFriendByContact.newBuilder().setResponse(OK).build();
	}

	private Message nearPerson(FriendVo.CmdNearPerson c) {
		User u = located(c.getRequest(), c.getLocation());
		List<User> near = new ArrayList<User>();
		for (User o : users.values())
			if (o != u && !Double.isNaN(o.lat))
				near.add(o);
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 200;
		FriendVo.CmdNearPerson.Builder r = FriendVo.CmdNearPerson.newBuilder().setResponse(OK);
		for (User o : nearestFirst(near, u))
			if (r.getUserInfoCount() < max)
				r.addUserInfo(userInfo(o, u.lat, u.lon));
		return r.build();
	}

	/** Records the shake and answers with those who shook within SHAKE_WINDOW, nearest first. */
	private Message sameTimePerson(FriendVo.CmdNearPerson c) {
		User u = located(c.getRequest(), c.getLocation());
		u.shakeTime = System.currentTimeMillis();
		List<User> shakers = new ArrayList<User>();
		for (User o : users.values())
			if (o != u && Math.abs(u.shakeTime - o.shakeTime) <= SHAKE_WINDOW)
				shakers.add(o);
		FriendVo.CmdSameTimePerson.Builder r = FriendVo.CmdSameTimePerson.newBuilder().setResponse(OK);
		for (User o : nearestFirst(shakers, u))
			r.addUserInfo(userInfo(o, u.lat, u.lon));
		return r.build();
	}

	/** By login name, else by nick name, else by school (and department when not 0); paged by user id. */
	private Message schoolFriends(FriendVo.CmdFindSchoolFriend c) {
		User u = me(c.getRequest());
		locate(u, c.getLocation());
		int max = c.getMaxCount() > 0 ? c.getMaxCount() : 25;
		FriendVo.CmdFindSchoolFriend.Builder r = FriendVo.CmdFindSchoolFriend.newBuilder().setResponse(OK);
		for (User o : newestFirst()) {
			boolean match = c.hasLandUserName() ? o.info.getLandUserName().equals(c.getLandUserName())
					: c.hasNickName() ? o.info.getNickName().contains(c.getNickName())
					: o.info.getSchoolId() == c.getSchoolId()
							&& (c.getSchoolDepartmentId() == 0 || o.info.getSchoolDepartmentId() == c.getSchoolDepartmentId());
			if (o != u && match && (c.getUserId() == 0 || o.id < c.getUserId()) && r.getUserInfoCount() < max)
				r.addUserInfo(userInfo(o, u.lat, u.lon));
		}
		return r.build();
	}

	/** Those who asked me and whom I have not asked back. */
	private Message friendRequests(FriendVo.CmdGetFriendInfo c) {
		User u = me(c.getRequest());
		FriendVo.CmdGetFriendInfo.Builder r = FriendVo.CmdGetFriendInfo.newBuilder().setResponse(OK).setType(c.getType());
		for (User o : newestFirst())
			if (wants(o, u) && !wants(u, o))
				r.addUserInfo(userInfo(o, u.lat, u.lon));
		return r.build();
	}

	// ---------- chat (6001-6005) ----------

	/** msg_type 0 text, 1 picture, 2 voice; msg_count numbers the messages of one conversation. */
	private Message submitMsg(ImVo.CmdUploadSessionInfoByCurrentUser c) {
		User u = me(c.getRequest());
		ImVo.UploadSessionInfo s = c.getSenderUploadInfo();
		User t = users.get(s.getReceiverID());
		if (t == null)
			throw new Refusal("对方不存在");
		Msg m = new Msg();
		m.id = next();
		m.from = u.id;
		m.to = t.id;
		m.type = s.getMsgType();
		m.content = s.getMsgContent();
		m.duration = s.getPlayDuration();
		m.time = now();
		if (m.type == 1) {
			m.image = put(s.getFilecontent(), "image/jpeg");
			m.thumb = copy(m.image);
		} else if (m.type == 2)
			m.media = put(s.getFilecontent(), "audio/amr");
		String key = Math.min(u.id, t.id) + ":" + Math.max(u.id, t.id);
		m.seq = seqs.containsKey(key) ? seqs.get(key) + 1 : 1;
		seqs.put(key, m.seq);
		msgs.add(m);
		if (hub != null)
			hub.push(t.id, u.id);
		return ImVo.CmdUploadSessionInfoByCurrentUser.newBuilder().setResponse(OK).setMsgID(m.id).setMsgTime(m.time)
				.setMsgCount(m.seq).setMediaurl(url(m.media)).setImageUrl(url(m.image)).setThumbImageUrl(url(m.thumb)).build();
	}

	/** Newest first: the latest msg_num, or those newer (type 1) or older (type 0) than local_msgid. */
	private Message getMsgs(ImVo.CmdGetSessionInfoByID4Segment c) {
		User u = me(c.getRequest());
		ImVo.SessionInfoRequest4Segment q = c.getClientSession4PageInfo();
		long local = q.getLocalMsgid();
		int max = q.getMsgNum() > 0 ? q.getMsgNum() : 10;
		ImVo.CmdGetSessionInfoByID4Segment.Builder r = ImVo.CmdGetSessionInfoByID4Segment.newBuilder().setResponse(OK);
		for (int i = msgs.size() - 1; i >= 0 && r.getSessionResponseObjListCount() < max; i--) {
			Msg m = msgs.get(i);
			boolean page = !q.hasType() || local == 0 || (q.getType() == 1 ? m.id > local : m.id < local);
			if (page && visible(m, u.id, q.getTargetID()))
				r.addSessionResponseObjList(ImVo.SessionResponseObj.newBuilder().setMsgID(m.id).setMsgContent(m.content)
						.setMediaurl(url(m.media)).setMsgTime(m.time).setUserID(m.from).setImageUrl(url(m.image))
						.setThumbImageUrl(url(m.thumb)).setMsgCount(m.seq).setPlayDuration(m.duration).setMsgType(m.type));
		}
		return r.build();
	}

	/** One entry per partner, latest conversation first. */
	private Message conversations(ImVo.CmdGetUsersGroupsByCurrentUser c) {
		User u = me(c.getRequest());
		Set<Long> seen = new HashSet<Long>();
		ImVo.CmdGetUsersGroupsByCurrentUser.Builder r = ImVo.CmdGetUsersGroupsByCurrentUser.newBuilder().setResponse(OK);
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			long other = m.from == u.id ? m.to : m.from;
			if (!visible(m, u.id, other) || !seen.add(other))
				continue;
			User o = users.get(other);
			r.addUserinfolist(ImVo.UserInfoObj.newBuilder().setTargetInfo(ImVo.TargetInfo.newBuilder().setUserId(o.id)
					.setNickName(o.info.getNickName()).setProtraitUrl(o.info.getPortraitUrl())
					.setSchoolDepartment(o.info.getSchoolDepartment()).setReleation(relation(u, o) + ""))
					.setMsgCount(seqs.get(Math.min(u.id, o.id) + ":" + Math.max(u.id, o.id))).setLastMsgContent(m.content)
					.setLastMsgID(m.id).setLastMsgTime(m.time).setLastMsgType(m.type));
		}
		return r.build();
	}

	/** Clears the conversation with targetid for the caller only. */
	private Message removeMsgs(ImVo.CmdUserRemoveMsg c) {
		User u = me(c.getRequest());
		cleared.put(u.id + ":" + c.getTargetid(), lastId);
		return ImVo.CmdUserRemoveMsg.newBuilder().setResponse(OK).build();
	}

	// ---------- helpers ----------

	private long next() {
		return ++lastId;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private long put(ByteString data, String type) {
		if (data.isEmpty())
			throw new Refusal("文件内容为空");
		Stored s = new Stored();
		s.data = data.toByteArray();
		s.type = type;
		long id = next();
		files.put(id, s);
		return id;
	}

	/** A thumbnail: the same bytes under their own id. */
	private long copy(long id) {
		long thumb = next();
		files.put(thumb, files.get(id));
		return thumb;
	}

	private String url(long id) {
		return id == 0 ? "" : base + "files/" + id;
	}

	private User me(BaseVo.Request request) {
		User u = users.get(request.getUserId());
		if (u == null)
			throw new Refusal("请先登录");
		return u;
	}

	private User located(BaseVo.Request request, BaseVo.Location l) {
		User u = me(request);
		locate(u, l);
		if (Double.isNaN(u.lat))
			throw new Refusal("无法获取您的位置");
		return u;
	}

	private User user(String id) {
		try {
			User u = users.get(Long.valueOf(id));
			if (u != null)
				return u;
		} catch (NumberFormatException e) {
		}
		throw new Refusal("用户不存在");
	}

	private Post post(long id) {
		for (Post p : posts)
			if (p.id == id)
				return p;
		throw new Refusal("该动态不存在或已删除");
	}

	private Act act(String id) {
		for (Act a : acts)
			if ((a.id + "").equals(id))
				return a;
		throw new Refusal("活动不存在");
	}

	private List<User> newestFirst() {
		List<User> list = new ArrayList<User>(users.values());
		list.sort(Comparator.comparingLong((User x) -> x.id).reversed());
		return list;
	}

	private List<User> nearestFirst(List<User> list, User u) {
		list.sort(Comparator.comparingLong((User o) -> {
			long d = distance(u.lat, u.lon, o.lat, o.lon);
			return d < 0 ? Long.MAX_VALUE : d;
		}));
		return list;
	}

	private boolean follows(User a, User b) {
		return follows.contains(a.id + ":" + b.id);
	}

	private boolean wants(User a, User b) {
		return friendWants.contains(a.id + ":" + b.id);
	}

	/** 0 none, 1 v follows u, 2 u follows v, 3 both. */
	private int relation(User v, User u) {
		return v == null ? 0 : (follows(v, u) ? 1 : 0) + (follows(u, v) ? 2 : 0);
	}

	private int tickets(User u) {
		int n = 0;
		for (String vote : votes)
			if (vote.endsWith(":" + u.id))
				n++;
		return n;
	}

	private boolean visible(Msg m, long me, long other) {
		boolean ours = m.from == me && m.to == other || m.from == other && m.to == me;
		Long gone = cleared.get(me + ":" + other);
		return ours && (gone == null || m.id > gone);
	}

	private static void locate(User u, BaseVo.Location l) {
		if (!Double.isNaN(num(l.getLat()) + num(l.getLon()))) {
			u.lat = num(l.getLat());
			u.lon = num(l.getLon());
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Metres along the earth's surface (haversine), or -1 when a place is unknown. */
	static long distance(double lat1, double lon1, double lat2, double lon2) {
		if (Double.isNaN(lat1 + lon1 + lat2 + lon2))
			return -1;
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private BaseVo.UserInfo userInfo(User u, double lat, double lon) {
		return u.info.clone().setDistance(distance(lat, lon, u.lat, u.lon)).build();
	}

	private FirstPageVo.MsgInfo msgInfo(Post p, User v, double lat, double lon) {
		BaseVo.UserInfo.Builder a = p.author.info;
		FirstPageVo.MsgInfoDetail.Builder d = FirstPageVo.MsgInfoDetail.newBuilder().setMsgId(p.id)
				.setSendUserId(p.author.id).setNickName(a.getNickName()).setSexuality(a.getSexuality() + "")
				.setRelation(relation(v, p.author)).setPortraitUrl(a.getPortraitUrl()).setSchoolDepartment(a.getSchoolDepartment())
				.setPraiseSum(p.praisers.size()).setCommentSum(p.comments.size()).setForwardSum(0)
				.setPraiseType(v != null && p.praisers.contains(v.id) ? 1 : 0).setContent(p.content).setTime(p.time)
				.setLocation(p.location.toBuilder().setDistance(
						distance(lat, lon, num(p.location.getLat()), num(p.location.getLon()))));
		for (int label : p.labels)
			d.addLabelType(label + "");
		for (Pic pic : p.pics)
			d.addImageInfo(BaseVo.ImageInfo.newBuilder().setImageUrl(url(pic.id)).setThumbnailUrl(url(pic.thumbId)));
		return FirstPageVo.MsgInfo.newBuilder().setMsgInfoDirect(d).build();
	}
}
