package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.vo.BaseVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** A user's home page, follow and unfollow, and my own lists from MyFragment. */
@RunWith(RobolectricTestRunner.class)
public class UserPageJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	@Test
	public void userHomePageShowsPostsPhotosFollowingAndFollowersEachLoadingMore() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		String portrait = phones.portrait(han);
		for (int i = 1; i <= 26; i++) {
			BaseVo.UserInfo fan = phones.register("139000000" + (10 + i), "同学" + i);
			phones.follow(fan, han, 0);
			phones.follow(han, fan, 0);
			phones.post(han, "动态" + i, Color.RED);
		}
		UserHomePage home = openFromFeed(han, 0);
		ListView list = home.contentListView;
		// posts: the header, 25 posts, then the 26th after "load more"
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 25));
		assertEquals("韩梅梅", Phones.text(Phones.row(list, 1), R.id.textview_username));
		assertEquals("动态26", Phones.text(Phones.row(list, 2), R.id.textview_descripton));
		// a post's pictures: three to the row, the row's width less 34 dp
		GridView pictures = Phones.row(list, 2).findViewById(R.id.gridviewphoto);
		View cell = pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.griditem_image);
		assertEquals((Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(home, 34)) / 3, cell.getLayoutParams().width);
		Phones.more(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 26));
		assertEquals("动态1", Phones.text(Phones.row(list, 27), R.id.textview_descripton));

		// photos by date: one group of 25 photos, then one more after "load more"
		Phones.row(list, 1).findViewById(R.id.radiobutton1).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 1));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today.substring(8), Phones.text(Phones.row(list, 2), R.id.myaction_textview_day));
		assertEquals(today.substring(0, 7).replace('-', '.'), Phones.text(Phones.row(list, 2), R.id.myaction_textview_month));
		assertEquals(25, ((GridView) Phones.row(list, 2).findViewById(R.id.gridviewphoto)).getAdapter().getCount());
		Phones.more(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 2));
		assertEquals(1, ((GridView) Phones.row(list, 3).findViewById(R.id.gridviewphoto)).getAdapter().getCount());

		// whom she follows, then her followers: 25 each, the 26th after "load more"
		for (int tab : new int[] { R.id.radiobutton2, R.id.radiobutton3 }) {
			Phones.row(list, 1).findViewById(tab).performClick();
			assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 25));
			assertEquals("同学26", Phones.text(Phones.row(list, 2), R.id.textview_username));
			Phones.more(list);
			assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 26));
			assertEquals("同学1", Phones.text(Phones.row(list, 27), R.id.textview_username));
		}

		// the portrait opens the picture
		Phones.row(list, 1).findViewById(R.id.personIcon).performClick();
		Intent photo = shadowOf(home).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(portrait, photo.getStringExtra("downloadurl"));
	}

	@Test
	public void followAndUnfollowFromAUsersPage() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		phones.post(han, "你好");
		UserHomePage home = openFromFeed(han, 0);
		assertEquals("关注", followMenu(home));
		clickFollow(home, "关注成功");
		assertEquals(Arrays.asList("韩梅梅"), phones.following(me, 1));
		assertEquals("取消关注", followMenu(home));

		// she follows me back; her page now opens with the relation 3 (both ways)
		phones.follow(han, me, 0);
		home = openFromFeed(han, 3);
		assertEquals("取消关注", followMenu(home));
		clickFollow(home, "取消关注成功");
		assertEquals(Arrays.asList(), phones.following(me, 1));
		assertEquals(Arrays.asList("我"), phones.following(han, 1));
		assertEquals("关注", followMenu(home));

		// the server out of reach: the page says so and the relation stays
		ConfigDatas.HOST = Phones.unreachable();
		clickFollow(home, "网络异常，关注失败");
		assertEquals("关注", followMenu(home));
	}

	@Test
	public void myPostsPhotosPeopleAndMessagesFromMyFragment() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		phones.follow(han, me, 0);
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");

		// my post with a picture, sent from the menu's arc: "photo" opens the picker at once
		Phones.arcItem(menu, 2);
		Intent asked = shadowOf(menu).getNextStartedActivity();
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, asked).setup().get();
		Phones.pick(send, "mine");
		((EditText) send.findViewById(R.id.edittext)).setText("我的第一条");
		send.findViewById(R.id.title_right).performClick();
		Phones.returnResult(send, menu, asked);
		assertTrue(ServerRule.waitFor(() -> phones.posts(me) == 1));

		menu.findViewById(R.id.radioButton4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.myfragment_tablelayout_item1).performClick();
		MyActionActivity action = Robolectric.buildActivity(MyActionActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView actions = (ListView) action.findViewById(R.id.activity_my_action_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(actions) == 2));
		assertEquals("我", Phones.text(Phones.row(actions, 1), R.id.textview_username));
		assertEquals("我的第一条", Phones.text(Phones.row(actions, 2), R.id.textview_descripton));
		assertEquals(1, ((GridView) Phones.row(actions, 2).findViewById(R.id.gridviewphoto)).getAdapter().getCount());

		menu.findViewById(R.id.myfragment_tablelayout_item2).performClick();
		MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView dates = (ListView) photos.findViewById(R.id.activity_my_photo_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(dates) == 1));
		assertEquals(1, ((GridView) Phones.row(dates, 1).findViewById(R.id.gridviewphoto)).getAdapter().getCount());

		// my followers: she is there; from her row I open her page and follow her back
		MyCareFollowerActivity followers = openPeople(menu, R.id.myfragment_tablelayout_item4, "关注我的人");
		ListView fans = (ListView) followers.findViewById(R.id.activity_my_carefollower_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(fans) == 1));
		assertEquals("韩梅梅", Phones.text(Phones.row(fans, 1), R.id.textview_username));
		Phones.row(fans, 1).performClick();
		Intent page = shadowOf(followers).getNextStartedActivity();
		assertEquals(0, page.getIntExtra("releation", -1));
		UserHomePage home = Robolectric.buildActivity(UserHomePage.class, page).setup().get();
		followMenu(home);
		clickFollow(home, "关注成功");

		MyCareFollowerActivity following = openPeople(menu, R.id.myfragment_tablelayout_item3, "关注的人");
		ListView cares = (ListView) following.findViewById(R.id.activity_my_carefollower_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(cares) == 1));
		assertEquals("韩梅梅", Phones.text(Phones.row(cares, 1), R.id.textview_username));

		menu.findViewById(R.id.myfragment_tablelayout_item00).performClick();
		MyMsgActivity msgs = Robolectric.buildActivity(MyMsgActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("我的消息", Phones.text(msgs, R.id.title_center));
	}

	private static MyCareFollowerActivity openPeople(MainMenuActivityRadioBtn menu, int row, String title) {
		menu.findViewById(row).performClick();
		Intent people = shadowOf(menu).getNextStartedActivity();
		assertEquals(title, people.getStringExtra("title"));
		MyCareFollowerActivity screen = Robolectric.buildActivity(MyCareFollowerActivity.class, people).setup().get();
		assertEquals(title, Phones.text(screen, R.id.title_center));
		return screen;
	}

	/** Opens the title bar's "more" menu and reads its follow row. */
	private static String followMenu(UserHomePage home) {
		home.findViewById(R.id.title_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return Phones.text(menu.getContentView(), R.id.textview_care);
	}

	private static void clickFollow(UserHomePage home, String toast) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ShadowToast.reset();
		menu.getContentView().findViewById(R.id.linearlayout_bs).performClick();
		assertTrue(ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Signs in as me, finds this user's post in the feed and taps its portrait. */
	private UserHomePage openFromFeed(BaseVo.UserInfo user, int relation) {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		ListView feed = (ListView) menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.row(feed, 1) != null));
		Phones.row(feed, 1).findViewById(R.id.personIcon).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(UserHomePage.class.getName(), page.getComponent().getClassName());
		assertEquals(user.getUserId(), ((UserInfo) page.getSerializableExtra("")).userId);
		assertEquals(relation, page.getIntExtra("releation", -1));
		return Robolectric.buildActivity(UserHomePage.class, page).setup().get();
	}
}
