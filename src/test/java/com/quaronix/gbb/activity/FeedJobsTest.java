package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.maxwin.view.XListView;

/** The feed on the main menu's first tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);
	private BaseVo.UserInfo me, bob, carol;

	@Before
	public void signUp() throws Exception {
		me = serverRule.register("13800000001", "secret1", BaseVo.UserInfo.newBuilder().setNickName("李雷").setSchoolId(1).setCityId(1));
		bob = serverRule.register("13800000002", "secret2", BaseVo.UserInfo.newBuilder().setNickName("韩梅梅").setSchoolId(1).setCityId(1));
		carol = serverRule.register("13800000003", "secret3", BaseVo.UserInfo.newBuilder().setNickName("露西").setSchoolId(2).setCityId(2));
	}

	private long postWithLabel(BaseVo.UserInfo user, String text, int labelType) {
		return phones.post(user, FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setContent(text).addLabelType(labelType));
	}

	private void commentAs(BaseVo.UserInfo user, long msgId, String text) throws Exception {
		serverRule.post(2003, FirstPageVo.CmdFirstPageCommentWeiBo.newBuilder().setRequest(Phones.as(user)).setMsgId(msgId).setContent(text).build());
	}

	private List<FirstPageVo.CommentInfo> comments(long msgId) {
		return phones.ask(2005, FirstPageVo.CmdFirstPageGetWeiBoComment.newBuilder().setMsgId(msgId).setMaxCount(100).build(),
				FirstPageVo.CmdFirstPageGetWeiBoComment.parser()).getCommentInfoList();
	}

	private MainMenuActivityRadioBtn openMenu() {
		return phones.mainMenu("13800000001");
	}

	/** The text of a feed row as the list shows it (row 0 is the newest). */
	private static String text(XListView list, int row) {
		return Phones.text(Phones.row(list, row + 1), R.id.textview_descripton);
	}

	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** All / followed, the range popup, load more, pull down. */
	@Test
	public void browseTheFeed() throws Exception {
		for (int i = 1; i <= 30; i++) {
			phones.post(i % 2 == 0 ? bob : carol, "第" + i + "条");
		}
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 25));
		assertEquals("第30条", text(list, 0));
		list.mFooterView.performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 30));
		assertEquals("第1条", text(list, 29));

		phones.follow(me, carol, 0);
		menu.findViewById(R.id.myfragment_radiobutton1).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 15));
		assertEquals("第29条", text(list, 0));
		menu.findViewById(R.id.myfragment_radiobutton0).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 25));

		menu.findViewById(R.id.textview_popwindow).performClick();
		PopupWindow range = shadowOf(menu.getApplication()).getLatestPopupWindow();
		assertTrue(range.isShowing());
		range.getContentView().findViewById(R.id.linearlayout_bxx).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 15));
		assertEquals("第30条", text(list, 0));
		assertEquals("本学校", Phones.text(menu, R.id.textview_popwindow));

		phones.post(bob, "新的一条");
		pull(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 16));
		assertEquals("新的一条", text(list, 0));
	}

	/** A category from the Find tab. */
	@Test
	public void browseOneCategory() throws Exception {
		postWithLabel(bob, "看电影", 1);
		postWithLabel(carol, "打球", 2);
		postWithLabel(bob, "跑步", 2);
		MainMenuActivityRadioBtn menu = openMenu();
		menu.findViewById(R.id.radioButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.btn_sport).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(FirstPageLabelActivity.class.getName(), open.getComponent().getClassName());
		FirstPageLabelActivity label = Robolectric.buildActivity(FirstPageLabelActivity.class, open).setup().get();
		XListView list = label.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 2));
		assertEquals("跑步", text(list, 0));
		assertEquals("打球", text(list, 1));
		assertEquals("运动", Phones.text(Phones.row(list, 1), R.id.button_label));
		label.findViewById(R.id.textview_popwindow).performClick();
		shadowOf(label.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linearlayout_bs).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		assertEquals("跑步", text(list, 0));
		label.findViewById(R.id.button_back).performClick();
		assertTrue(label.isFinishing());
	}

	@Test
	public void praiseAndWithdraw() throws Exception {
		phones.post(bob, "求赞");
		XListView list = openMenu().findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		View row = Phones.row(list, 1);
		row.findViewById(R.id.radiobutton_praise).performClick();
		assertEquals("1", Phones.text(row, R.id.textview_praisecount));
		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).get(0).getPraiseSum() == 1));
		row.findViewById(R.id.radiobutton_praise).performClick();
		assertEquals("0", Phones.text(row, R.id.textview_praisecount));
		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).get(0).getPraiseSum() == 0));
	}

	/** The new comment shows at the top of the comment screen. */
	@Test
	public void commentFromTheFeedAndFromTheCommentScreen() throws Exception {
		long id = phones.post(bob, "来评论");
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		Phones.row(list, 1).findViewById(R.id.button_comment).performClick();
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.edittext)).setText("沙发");
		send.findViewById(R.id.title_right).performClick();
		assertTrue(ServerRule.waitFor(() -> comments(id).size() == 1));
		assertEquals("李雷", comments(id).get(0).getCommentNickName());

		pull(list);
		assertTrue(ServerRule.waitFor(() -> "1".equals(Phones.text(Phones.row(list, 1), R.id.textview_commentcount))));
		Phones.row(list, 1).findViewById(R.id.button_comment).performClick();
		FirstPageCommentActivity screen = Robolectric.buildActivity(FirstPageCommentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		XListView thread = screen.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(thread) == 2));
		shadowOf(screen).clearNextStartedActivities();
		((ViewGroup) thread.getParent()).getChildAt(2).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		send = Robolectric.buildActivity(MsgSendActivty.class, open).setup().get();
		((EditText) send.findViewById(R.id.edittext)).setText("板凳");
		send.findViewById(R.id.title_right).performClick();
		shadowOf(screen).receiveResult(open, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals(3, Phones.rows(thread));
		assertEquals("板凳", text(thread, 1));
		assertTrue(ServerRule.waitFor(() -> comments(id).size() == 2 && "板凳".equals(comments(id).get(0).getCommentContent())));
	}

	@Test
	public void readCommentsPageByPage() throws Exception {
		long id = phones.post(bob, "热帖");
		for (int i = 1; i <= 30; i++) {
			commentAs(i % 2 == 0 ? bob : carol, id, "评论" + i);
		}
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		Phones.row(list, 1).findViewById(R.id.button_comment).performClick();
		FirstPageCommentActivity screen = Robolectric.buildActivity(FirstPageCommentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		XListView thread = screen.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(thread) == 26));
		assertEquals("热帖", text(thread, 0));
		assertEquals("评论30", text(thread, 1));
		thread.mFooterView.performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(thread) == 31));
		assertEquals("评论1", text(thread, 30));
		commentAs(carol, id, "新评论");
		pull(thread);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(thread) == 26));
		assertEquals("新评论", text(thread, 1));
	}

	@Test
	public void deleteMyPostAndPassANoteOnAnothers() throws Exception {
		phones.post(bob, "韩梅梅的");
		phones.post(me, "我的");
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 2));
		Phones.row(list, 1).findViewById(R.id.linearlayout).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除", dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		assertEquals("韩梅梅的", text(list, 0));
		assertEquals("韩梅梅的", phones.feed(bob).get(0).getContent());

		Phones.row(list, 1).findViewById(R.id.linearlayout).performLongClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("传纸条", dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		Intent chat = shadowOf(menu).getNextStartedActivity();
		assertEquals(MsgSendImActivty.class.getName(), chat.getComponent().getClassName());
		PersonInfo to = (PersonInfo) chat.getSerializableExtra(MsgSendImActivty.KEY_TARGETINFO);
		assertEquals(bob.getUserId(), to.userId);
		assertEquals("韩梅梅", to.nickName);
		Robolectric.buildActivity(MsgSendImActivty.class, chat).setup();
	}

	/** A post gone from the server: its delete and its comments bring the server's message; a post never stored is removed here only. */
	@Test
	public void deleteAndCommentsOfAPostThatIsGone() throws Exception {
		long gone = phones.post(me, "已删除");
		commentAs(bob, gone, "来晚了");
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		serverRule.post(2009, FirstPageVo.CmdFirstPagegDelWeiBo.newBuilder().setRequest(Phones.as(me)).setMsgId(gone).build());
		Phones.row(list, 1).findViewById(R.id.button_comment).performClick();
		Robolectric.buildActivity(FirstPageCommentActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		assertTrue(ServerRule.waitFor(() -> "该动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast())));

		ShadowToast.reset();
		Phones.row(list, 1).findViewById(R.id.linearlayout).performLongClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(ServerRule.waitFor(() -> "该动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, Phones.rows(list));

		ConfigDatas.HOST = Phones.unreachable();
		Phones.arcItem(menu, 3);
		assertEquals(2, Phones.rows(list));
		Phones.row(list, 1).findViewById(R.id.linearlayout).performLongClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(1, Phones.rows(list));
		assertEquals("已删除", text(list, 0));
	}

	@Test
	public void viewAPostsPictures() throws Exception {
		phones.post(bob, "两张照片", Color.RED, Color.BLUE);
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		GridView grid = Phones.row(list, 1).findViewById(R.id.gridviewphoto);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.griditem_image).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("selectposition", -1));
		ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, open).setup().get();
		Gallery pictures = gallery.findViewById(R.id.photo_gallery);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(1, pictures.getSelectedItemPosition());
		ImageView shown = pictures.getSelectedView().findViewById(R.id.galleryitem_image);
		assertTrue(ServerRule.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable));
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
		assertTrue(Color.blue(pixel) > 0xF0 && Color.red(pixel) < 0x10);
		pictures.performItemClick(pictures.getSelectedView(), 1, 0);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void openAUsersHomePageFromTheAvatar() throws Exception {
		phones.post(bob, "看我主页");
		MainMenuActivityRadioBtn menu = openMenu();
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		Phones.row(list, 1).findViewById(R.id.personIcon).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		UserInfo user = (UserInfo) open.getSerializableExtra("");
		assertEquals(bob.getUserId(), user.userId);
		assertEquals("韩梅梅", user.nickName);
		UserHomePage home = Robolectric.buildActivity(UserHomePage.class, open).setup().get();
		assertTrue(ServerRule.waitFor(() -> home.contentListView.getAdapter().getCount() > 2));
	}
}
