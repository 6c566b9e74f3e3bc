/*
 * Drives a discovery screen. Nine category buttons each open a label screen with an index from 0
 * to 8. Two tiles open a charts screen with type 0 or 1. Three buttons show the titles of up to
 * three activities fetched from the server. `onResume` shows any cached titles and then asks
 * `CommandCenter` for at most three activities. The reply comes back through `update` with request
 * type 4006 and refills `mContentList`. Message 101 then makes `MyHandrle` rewrite the three
 * buttons. `mContentList` is shared by `update`, the handler, `onResume` and `onClick`.
 */
package com.zennovel.gbb.fragmentview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.FindActivityActivity;
import com.quaronix.gbb.activity.FindActivityDeatilActivity;
import com.quaronix.gbb.activity.FindChartsActivity;
import com.quaronix.gbb.activity.FirstPageLabelActivity;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.view.BounceScrollView;
import com.quaronix.gbb.vo.FindVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener {

	public final static String INTENT_KEY_TYPE = "intent_key_type";

	private Button mbtn_move;
	private Button btn_sport;
	private Button btn_party;
	private Button btn_travel;
	private Button btn_metting;
	private Button btn_talking;
	private Button btn_team;
	private Button btn_reading;
	private Button btn_fashion;
	private Button mbtn_more;
	LinearLayout mLayoutBody;
	LinearLayout mLayoutGirl;

	BounceScrollView mBounceScrollView;
	public Button text_activity1, text_activity2, text_activity3;

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; it holds the fragment only weakly.
	 */
	private MyHandrle mHandle = new MyHandrle(this);

	/**
	 * Latest activities from the server, in display order; index 0, 1 and 2 back `text_activity1`,
	 * `text_activity2` and `text_activity3`.
	 */
	private ArrayList<FindVo.ActivityInfo> mContentList = new ArrayList<FindVo.ActivityInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here, once the host activity exists. If any lookup throws, the
		// error is only logged and later fields may stay null.
		try {
			initData();
		} catch (Exception e) {
			Debug.output("shineerror", e.toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows cached titles at once so the buttons are not blank while the new request is
		// pending. Only the first three entries are used, each prefixed with its rank, e.g. "2 "
		// plus the title for index 1.
		if (mContentList.size() > 0) {
			for (int i = 0; i < mContentList.size(); i++) {
				if (i == 0) {
					text_activity1.setText(SmileyParser.getInstance()
							.addSmileySpans(
									"1 " + mContentList.get(i).getTitle()));
				} else if (i == 1) {
					text_activity2.setText(SmileyParser.getInstance()
							.addSmileySpans(
									"2 " + mContentList.get(i).getTitle()));
				} else if (i == 2) {
					text_activity3.setText(SmileyParser.getInstance()
							.addSmileySpans(
									"3 " + mContentList.get(i).getTitle()));
				}
			}
		}
		// Posting delays the request until the current message on this thread has finished, so
		// `onResume` returns first.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getMaxHotActivity();
			}
		});
	}

	/**
	 * Asks for the first page (start id "0", offset 0) of at most 3 activities, one per title
	 * button. The answer arrives later via `update`, with the host activity's class name and 0
	 * passed along with the command.
	 */
	private void getMaxHotActivity() {
		FindVo.CmdFindGetActivity.Builder cmdFindGetActivityBuilder = FindVo.CmdFindGetActivity
				.newBuilder();
		cmdFindGetActivityBuilder.setGetType(0);
		cmdFindGetActivityBuilder.setStartActivityId("0");
		cmdFindGetActivityBuilder.setStartLocationActivity(0);
		cmdFindGetActivityBuilder.setMaxCountActivity(3);

		cmdFindGetActivityBuilder.setRequest(BaseDatas
				.getRequest(4006));
		CommandCenter.getInstace(getActivity())
				.getFindDatas()
				.cmdFindGetActivity(cmdFindGetActivityBuilder,
						getActivity().getClass().getName(), 0);
	}

	public void initData() {
		// Views are looked up in the activity's hierarchy, not in the fragment's own view, so this
		// only works after the activity's content holds the inflated fragment layout.
		text_activity1 = (Button) getActivity().findViewById(
				R.id.text_activity1);
		text_activity2 = (Button) getActivity().findViewById(
				R.id.text_activity2);
		text_activity3 = (Button) getActivity().findViewById(
				R.id.text_activity3);
		text_activity1.setOnClickListener(this);
		text_activity2.setOnClickListener(this);
		text_activity3.setOnClickListener(this);
		Button btnMore = (Button) getActivity().findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getActivity(),
						FindActivityActivity.class);
				getActivity().startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		mbtn_move = (Button) getActivity().findViewById(R.id.btn_move);
		mbtn_move.setOnClickListener(this);
		btn_sport = (Button) getActivity().findViewById(R.id.btn_sport);
		btn_sport.setOnClickListener(this);
		btn_party = (Button) getActivity().findViewById(R.id.btn_party);
		btn_party.setOnClickListener(this);
		btn_travel = (Button) getActivity().findViewById(R.id.btn_travel);
		btn_travel.setOnClickListener(this);
		btn_metting = (Button) getActivity().findViewById(R.id.btn_metting);
		btn_metting.setOnClickListener(this);
		btn_talking = (Button) getActivity().findViewById(R.id.btn_talking);
		btn_talking.setOnClickListener(this);
		btn_team = (Button) getActivity().findViewById(R.id.btn_team);
		btn_team.setOnClickListener(this);
		btn_reading = (Button) getActivity().findViewById(R.id.btn_reading);
		btn_reading.setOnClickListener(this);
		btn_fashion = (Button) getActivity().findViewById(R.id.btn_fashion);
		btn_fashion.setOnClickListener(this);
		mBounceScrollView = (BounceScrollView) getActivity().findViewById(
				R.id.findfragment_scrollview);
		mLayoutBody = (LinearLayout) getActivity().findViewById(
				R.id.linearlayout_body);
		mLayoutBody.setOnClickListener(this);
		mLayoutGirl = (LinearLayout) getActivity().findViewById(
				R.id.linearlayout_girl);
		mLayoutGirl.setOnClickListener(this);

	}

	@Override
	public void update(Object msg) {
		// Ignores anything other than successful `DataForUI` results. For type 4006 the list is
		// cleared first, so a reply whose data is not a `List` leaves it empty.
		if (msg instanceof DataForUI) {

			DataForUI dataForUi = (DataForUI) msg;
			boolean reqState = dataForUi.reqState;
			if (reqState) {
				switch (dataForUi.requestType) {
					case 4006:
						mContentList.clear();
						Object mData = dataForUi.data;
						if (mData instanceof List) {
							mContentList.addAll((List<FindVo.ActivityInfo>) mData);
						}
						// The buttons are updated through the handler instead of here. With an
						// empty list the handler changes nothing, so the old titles stay.
						mHandle.sendEmptyMessage(101);
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// -1 means the tapped view is not a category button; only the category cases set a real
		// index, and only then is the label screen opened below.
		int labelIndex = -1;
		switch (arg0.getId()) {
			// Both tiles open the same charts screen and differ only in the type extra: 0 here, 1
			// for `linearlayout_body`.
			case R.id.linearlayout_girl: {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), FindChartsActivity.class);
				intent.putExtra(INTENT_KEY_TYPE, 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
			case R.id.linearlayout_body: {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), FindChartsActivity.class);
				intent.putExtra(INTENT_KEY_TYPE, 1);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
			case R.id.text_activity1:
				if (mContentList.size() < 1) break;
				Intent mIntent = new Intent(getActivity(),
						FindActivityDeatilActivity.class);
				// A tap is ignored while the list has no entry for that activity button. The item
				// goes under an empty extra key, which the detail screen must read with the same
				// key.
				mIntent.putExtra("", mContentList.get(0));
				getActivity().startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.text_activity2:
				// The Nth button needs at least N entries, e.g. button 2 is ignored while the list
				// holds one activity.
				if (mContentList.size() < 2) break;
				Intent mIntent1 = new Intent(getActivity(),
						FindActivityDeatilActivity.class);
				mIntent1.putExtra("", mContentList.get(1));
				getActivity().startActivity(mIntent1);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.text_activity3:
				if (mContentList.size() < 3) break;
				Intent mIntent2 = new Intent(getActivity(),
						FindActivityDeatilActivity.class);
				mIntent2.putExtra("", mContentList.get(2));
				getActivity().startActivity(mIntent2);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.btn_move:
				labelIndex = 0;
				break;
			case R.id.btn_sport:
				labelIndex = 1;
				break;
			case R.id.btn_party:
				labelIndex = 2;
				break;
			case R.id.btn_travel:
				labelIndex = 3;
				break;
			case R.id.btn_metting:
				labelIndex = 4;
				break;
			case R.id.btn_talking:
				labelIndex = 5;
				break;
			case R.id.btn_team:
				labelIndex = 6;
				break;
			case R.id.btn_reading:
				labelIndex = 7;
				break;
			case R.id.btn_fashion:
				labelIndex = 8;
				break;

			default:
				break;
		}
		// Category buttons share one launch path, using a slide-down-in animation instead of the
		// side slide used elsewhere.
		if (labelIndex != -1) {
			Intent mIntent = new Intent(getActivity(),
					FirstPageLabelActivity.class);
			mIntent.putExtra("key_label", labelIndex);
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.push_down_in,
					R.anim.keep_exit);
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a finished fragment alive.
	 */
	static class MyHandrle extends Handler {
		private WeakReference<FindFragment> mActivity;

		private MyHandrle(FindFragment mFindFragment) {
			mActivity = new WeakReference<FindFragment>(mFindFragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// If the fragment has been collected, the message is dropped without further work.
			FindFragment mFindFragment = mActivity.get();
			if (mFindFragment != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
					case 101:
						// Only `text_activity1` is null-checked; the rendering matches `onResume`,
						// with the same rank prefixes and a limit of three entries.
						if (mFindFragment.text_activity1 != null
								&& mFindFragment.mContentList.size() > 0) {
							for (int i = 0; i < mFindFragment.mContentList.size(); i++) {
								if (i == 0) {
									mFindFragment.text_activity1
											.setText(SmileyParser
													.getInstance()
													.addSmileySpans(
															"1 "
																	+ mFindFragment.mContentList
																	.get(i)
																	.getTitle()));
								} else if (i == 1) {
									mFindFragment.text_activity2
											.setText(SmileyParser
													.getInstance()
													.addSmileySpans(
															"2 "
																	+ mFindFragment.mContentList
																	.get(i)
																	.getTitle()));
								} else if (i == 2) {
									mFindFragment.text_activity3
											.setText(SmileyParser
													.getInstance()
													.addSmileySpans(
															"3 "
																	+ mFindFragment.mContentList
																	.get(i)
																	.getTitle()));
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
