package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.view.PullToRefreshListView2;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FindVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The Find tab: activities, their responses, the girls' and boys' charts. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	@Test
	public void findTabShowsTheTopThreeActivities() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		String[] titles = { "读书会", "篮球赛", "电影夜", "春游" };
		for (int i = 0; i < titles.length; i++) {
			String id = phones.activity(han, titles[i]);
			for (int j = 0; j < i; j++)
				phones.respond(han, id, "参加" + j);
		}
		MainMenuActivityRadioBtn menu = findTab();
		assertTrue(ServerRule.waitFor(() -> "1 春游".equals(Phones.text(menu, R.id.text_activity1))));
		assertEquals("2 电影夜", Phones.text(menu, R.id.text_activity2));
		assertEquals("3 篮球赛", Phones.text(menu, R.id.text_activity3));

		menu.findViewById(R.id.text_activity2).performClick();
		Intent detail = shadowOf(menu).getNextStartedActivity();
		assertEquals(FindActivityDeatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("电影夜", ((FindVo.ActivityInfo) detail.getSerializableExtra("")).getTitle());
		menu.findViewById(R.id.btn_more).performClick();
		assertEquals(FindActivityActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTitleWithNoActivityYetOpensNothing() throws Exception {
		phones.register("13800000001", "我");
		phones.activity(phones.register("13800000002", "韩梅梅"), "读书会");
		MainMenuActivityRadioBtn menu = findTab();
		assertTrue(ServerRule.waitFor(() -> "1 读书会".equals(Phones.text(menu, R.id.text_activity1))));
		menu.findViewById(R.id.text_activity3).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void allActivitiesHotAndLatestEachLoadingMore() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		String first = phones.activity(han, "活动1");
		for (int i = 2; i <= 26; i++)
			phones.activity(han, "活动" + i);
		phones.respond(han, first, "我来");
		FindActivityActivity all = openActivities();
		ListView list = (ListView) all.findViewById(R.id.contentlist);
		// hot: most responses first, then by place
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 25));
		assertEquals("活动1", Phones.text(Phones.row(list, 1), R.id.textview_activitytitle));
		assertEquals("1人参与", Phones.text(Phones.row(list, 1), R.id.textview_responcount));
		Phones.more(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 26));
		assertEquals("活动2", Phones.text(Phones.row(list, 26), R.id.textview_activitytitle));
		// latest: newest first, then older than the last one shown
		all.findViewById(R.id.radiobutton1).performClick();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 25
				&& "活动26".equals(Phones.text(Phones.row(list, 1), R.id.textview_activitytitle))));
		Phones.more(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 26));
		assertEquals("活动1", Phones.text(Phones.row(list, 26), R.id.textview_activitytitle));
	}

	@Test
	public void launchAnActivityWithTitleDescriptionAndCover() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		FindActivityActivity all = openActivities();
		all.findViewById(R.id.button_send_activity).performClick();
		Intent asked = shadowOf(all).getNextStartedActivity();
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, asked).setup().get();
		// its checks: a title, then a cover
		assertToast(send, "活动标题不能为空");
		((EditText) send.findViewById(R.id.edittext)).setText("周末爬山");
		((EditText) send.findViewById(R.id.edittext_description)).setText("早上八点校门口集合");
		assertToast(send, "请插入活动的封面图片");
		send.findViewById(R.id.radiobutton1).performClick();
		Phones.pick(send, "cover");
		send.findViewById(R.id.title_right).performClick();
		Phones.returnResult(send, all, asked);
		assertTrue(ServerRule.waitFor(() -> !phones.activities(han, 1).isEmpty()));
		FindVo.ActivityInfo launched = phones.activities(han, 1).get(0);
		assertEquals("周末爬山", launched.getTitle());
		assertEquals("早上八点校门口集合", launched.getDescription());
		assertEquals("我", launched.getNickName());
		assertTrue(launched.getImageUrl().length() > 0);
	}

	@Test
	public void anActivitysDetailShowsItsResponsesLoadingMore() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		String id = phones.activity(han, "毕业晚会");
		for (int i = 1; i <= 26; i++)
			phones.respond(han, id, "节目" + i);
		FindActivityDeatilActivity detail = openDetail();
		assertEquals("毕业晚会", Phones.text(detail, R.id.textview_activitytitle));
		ListView list = (ListView) detail.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 25));
		assertEquals("毕业晚会的说明", Phones.text(Phones.row(list, 1), R.id.textview_activitydescription));
		assertEquals("节目26", Phones.text(Phones.row(list, 2), R.id.textview_activitydescription));
		Phones.more(list);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 26));
		assertEquals("节目1", Phones.text(Phones.row(list, 27), R.id.textview_activitydescription));
	}

	@Test
	public void respondToAnActivityWithAPictureAndText() throws Exception {
		phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		String id = phones.activity(han, "毕业晚会");
		FindActivityDeatilActivity detail = openDetail();
		ListView list = (ListView) detail.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> detail.pullState == 0));
		Phones.more(list);
		detail.findViewById(R.id.button_responseactivity).performClick();
		Intent asked = shadowOf(detail).getNextStartedActivity();
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, asked).setup().get();
		((EditText) send.findViewById(R.id.edittext_description)).setText("我唱一首歌");
		assertToast(send, "请插入响应活动的图片");
		send.findViewById(R.id.radiobutton1).performClick();
		Phones.pick(send, "stage");
		send.findViewById(R.id.title_right).performClick();
		Phones.returnResult(send, detail, asked);
		assertTrue(ServerRule.waitFor(() -> phones.responses(han, id).size() == 1));
		FindVo.ActivityResInfo response = phones.responses(han, id).get(0);
		assertEquals("我唱一首歌", response.getDescription());
		assertEquals("我", response.getNickName());
		assertTrue(response.getImageUrl().length() > 0);
		detail.onRefresh();
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1 + 1));
	}

	@Test
	public void girlsAndBoysChartsWithMyVoteCount() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		BaseVo.UserInfo lily = phones.register("13800000003", "莉莉");
		BaseVo.UserInfo lei = phones.register("13800000004", "李雷");
		phones.chartPhoto(han, 0);
		phones.chartPhoto(lily, 0);
		phones.chartPhoto(lei, 1);
		phones.vote(lei, lily);
		phones.vote(han, me);
		MainMenuActivityRadioBtn menu = findTab();

		FindChartsActivity girls = openChart(menu, R.id.linearlayout_girl, 0);
		assertEquals("校花人气榜", Phones.text(girls, R.id.title_center));
		assertEquals("我", Phones.text(girls, R.id.text_name));
		ListView list = (ListView) girls.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		assertEquals("1", Phones.text(girls, R.id.text_ticketcount));
		View row = Phones.row(list, 1);
		assertEquals("莉莉", Phones.text(row, R.id.textview_name0));
		assertEquals("1", Phones.text(row, R.id.textview_count0));
		assertEquals("韩梅梅", Phones.text(row, R.id.textview_name1));
		assertEquals("2", Phones.text(row, R.id.textview_number1));

		FindChartsActivity boys = openChart(menu, R.id.linearlayout_body, 1);
		assertEquals("校草人气榜", Phones.text(boys, R.id.title_center));
		ListView boyList = (ListView) boys.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(boyList) == 1));
		assertEquals("李雷", Phones.text(Phones.row(boyList, 1), R.id.textview_name0));
		assertEquals(View.INVISIBLE, Phones.row(boyList, 1).findViewById(R.id.linearlayout_listitem1).getVisibility());
	}

	@Test
	public void voteOncePerEntrantFromTheListAndFromHerPage() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		BaseVo.UserInfo lei = phones.register("13800000004", "李雷");
		phones.chartPhoto(han, 0);
		phones.chartPhoto(lei, 1);
		MainMenuActivityRadioBtn menu = findTab();

		FindChartsActivity girls = openChart(menu, R.id.linearlayout_girl, 0);
		ListView list = (ListView) girls.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		Phones.row(list, 1).findViewById(R.id.button_tp0).performClick();
		assertEquals(View.GONE, Phones.row(list, 1).findViewById(R.id.button_tp0).getVisibility());
		assertEquals("1", Phones.text(Phones.row(list, 1), R.id.textview_count0));
		assertTrue(ServerRule.waitFor(() -> phones.entrant(me, 0, han).getTicketCount() == 1));
		// her page, opened from the same list, still offers a vote: the server refuses the second one
		FindCharsDetailActivity page = openEntrant(girls, list);
		ShadowToast.reset();
		page.findViewById(R.id.btn_ticket).performClick();
		assertTrue(ServerRule.waitFor(() -> "您已经给TA投过票了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, phones.entrant(me, 0, han).getTicketCount());

		FindChartsActivity boys = openChart(menu, R.id.linearlayout_body, 1);
		ListView boyList = (ListView) boys.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(boyList) == 1));
		FindCharsDetailActivity his = openEntrant(boys, boyList);
		his.findViewById(R.id.btn_ticket).performClick();
		assertEquals(View.GONE, his.findViewById(R.id.btn_ticket).getVisibility());
		assertEquals("1", Phones.text(his, R.id.text_tickcount));
		assertTrue(ServerRule.waitFor(() -> phones.entrant(me, 1, lei).getTicketCount() == 1));
		// once voted, the chart and her page offer no vote
		girls = openChart(menu, R.id.linearlayout_girl, 0);
		ListView again = (ListView) girls.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(again) == 1));
		assertEquals(View.GONE, Phones.row(again, 1).findViewById(R.id.button_tp0).getVisibility());
		assertEquals(View.GONE, openEntrant(girls, again).findViewById(R.id.btn_ticket).getVisibility());
	}

	@Test
	public void submitMyPhotosFromTheChartAndFromAnEntrantsPage() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		phones.chartPhoto(han, 0);
		MainMenuActivityRadioBtn menu = findTab();
		// only the chart whose type equals my sexuality (0 here) offers the upload
		assertEquals(View.GONE, openChart(menu, R.id.linearlayout_body, 1).findViewById(R.id.btn_uploadimage).getVisibility());

		FindChartsActivity girls = openChart(menu, R.id.linearlayout_girl, 0);
		submit(girls, "me1", "me2");
		assertTrue(ServerRule.waitFor(() -> phones.chartPhotos(me) == 2));
		assertEquals("我", phones.entrant(han, 0, me).getNickName());

		ListView list = (ListView) girls.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		submit(openEntrant(girls, list), "me3");
		assertTrue(ServerRule.waitFor(() -> phones.chartPhotos(me) == 3));
	}

	@Test
	public void anEntrantsPageShowsHerPhotosAndFollowState() throws Exception {
		BaseVo.UserInfo me = phones.register("13800000001", "我");
		BaseVo.UserInfo han = phones.register("13800000002", "韩梅梅");
		for (int i = 0; i < 3; i++)
			phones.chartPhoto(han, 0);
		FindChartsActivity girls = openChart(findTab(), R.id.linearlayout_girl, 0);
		ListView list = (ListView) girls.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) == 1));
		FindCharsDetailActivity page = openEntrant(girls, list);
		assertEquals("韩梅梅", Phones.text(page, R.id.text_name));
		assertEquals("韩梅梅的学院", Phones.text(page, R.id.text_college));
		Button follow = (Button) page.findViewById(R.id.btn_gz1);
		assertTrue(ServerRule.waitFor(() -> follow.getVisibility() == View.VISIBLE));
		assertEquals("关注", follow.getText().toString());
		ListView photos = ((PullToRefreshListView2) page.findViewById(R.id.contentlist)).getRefreshableView();
		assertEquals(2, Phones.rows(photos));
		Phones.row(photos, 0).findViewById(R.id.imageview_pto1).performClick();
		Intent gallery = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) gallery.getSerializableExtra("")).size());
		assertEquals(1, gallery.getIntExtra("selectposition", -1));

		follow.performClick();
		assertEquals("取消关注", follow.getText().toString());
		assertTrue(ServerRule.waitFor(() -> phones.following(me, 1).equals(Arrays.asList("韩梅梅"))));
		// her page again: the server's follow state
		FindCharsDetailActivity again = openEntrant(girls, list);
		Button unfollow = (Button) again.findViewById(R.id.btn_gz1);
		assertTrue(ServerRule.waitFor(() -> unfollow.getVisibility() == View.VISIBLE));
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		assertEquals("关注", unfollow.getText().toString());
		assertTrue(ServerRule.waitFor(() -> phones.following(me, 1).isEmpty()));
	}

	@Test
	public void theListsSayWhenTheServerIsOutOfReach() throws Exception {
		phones.register("13800000001", "我");
		MainMenuActivityRadioBtn menu = findTab();
		ConfigDatas.HOST = Phones.unreachable();
		String netError = menu.getString(R.string.net_error);
		ShadowToast.reset();
		menu.findViewById(R.id.btn_more).performClick();
		Robolectric.buildActivity(FindActivityActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		assertTrue(ServerRule.waitFor(() -> netError.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		openChart(menu, R.id.linearlayout_girl, 0);
		assertTrue(ServerRule.waitFor(() -> netError.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** From the chart or an entrant's page: upload, "from the album", the picker, then "send". */
	private static void submit(BaseActivity screen, String... pictures) throws Exception {
		screen.findViewById(R.id.btn_uploadimage).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.selectlocal).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, asked).setup().get();
		Phones.pick(send, pictures);
		send.findViewById(R.id.title_right).performClick();
		Phones.returnResult(send, screen, asked);
	}

	private static FindChartsActivity openChart(MainMenuActivityRadioBtn menu, int button, int type) {
		menu.findViewById(button).performClick();
		Intent chart = shadowOf(menu).getNextStartedActivity();
		assertEquals(type, chart.getIntExtra(FindChartsActivity.INTENT_KEY_TYPE, -1));
		return Robolectric.buildActivity(FindChartsActivity.class, chart).setup().get();
	}

	/** The entrant on the left of the chart's first row. */
	private static FindCharsDetailActivity openEntrant(FindChartsActivity chart, ListView list) {
		Phones.row(list, 1).findViewById(R.id.imageview_pto0).performClick();
		return Robolectric.buildActivity(FindCharsDetailActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
	}

	private FindActivityActivity openActivities() {
		MainMenuActivityRadioBtn menu = findTab();
		menu.findViewById(R.id.btn_more).performClick();
		return Robolectric.buildActivity(FindActivityActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** The first activity of the hot list, opened from its picture. */
	private FindActivityDeatilActivity openDetail() {
		FindActivityActivity all = openActivities();
		ListView list = (ListView) all.findViewById(R.id.contentlist);
		assertTrue(ServerRule.waitFor(() -> Phones.rows(list) > 0));
		Phones.row(list, 1).findViewById(R.id.imageview_activitypto).performClick();
		return Robolectric.buildActivity(FindActivityDeatilActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
	}

	private MainMenuActivityRadioBtn findTab() {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		menu.findViewById(R.id.radioButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** Taps "send" and expects the screen to refuse with this toast. */
	private static void assertToast(MsgSendActivty send, String toast) {
		ShadowToast.reset();
		send.findViewById(R.id.title_right).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
