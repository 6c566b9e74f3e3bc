package com.zennovel.gbb.fragmentview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.demo.pinyin.AssortPinyinList;
import com.demo.pinyin.HashList;
import com.demo.pinyin.PinyinAdapter;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.BaseActivity;
import com.quaronix.gbb.activity.FindFriendsActivity;
import com.quaronix.gbb.activity.UserinfoActivity;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;

import java.util.List;

/**
 * 好友页：好友按拼音首字母分组（5001），新的朋友（5006 的好友请求数），找朋友。
 * Replies come through MainMenuActivityRadioBtn, which hands 2008, 5001 and 5006 to arrayFm[2].
 */
public class FriendFragment extends BaseFragment {

	/**
	 * PinyinAdapter reaches this list through MainMenuActivityRadioBtn.arrayFm[2] to fold away a
	 * removed friend.
	 */
	public SwipeExpandableListView eListView;
	private PinyinAdapter mAdapter;
	private AssortPinyinList assort = new AssortPinyinList();
	private TextView mTextNewFriendsNumber;

	public FriendFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initData();
		} catch (Exception e) {
			Debug.output("shineerror", e.toString());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getFriends();
		}
	}

	/** Shown when the main menu resumes (or first shown), the friends and requests are asked for again. */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			getFriends();
		}
	}

	public void initData() {
		eListView = (SwipeExpandableListView) getActivity().findViewById(R.id.elist);
		eListView.setGroupIndicator(null);
		mAdapter = new PinyinAdapter(getActivity(), assort, 0);
		eListView.setAdapter(mAdapter);
		// delFriend has folded the row away; now the friend leaves the data.
		eListView.setOnDismissListener(new SwipeExpandableListView.OnDismissListener() {
			@Override
			public void onDismiss(int position) {
				mAdapter.delFriendSuccess();
				expandAll();
			}
		});

		mTextNewFriendsNumber = (TextView) getActivity().findViewById(R.id.text_newfriendsnumber);
		getActivity().findViewById(R.id.relativelayout_newfindfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), UserinfoActivity.class);
				mIntent.putExtra(UserinfoActivity.KEY_CMDID, 5006);
				mIntent.putExtra("title", "新的朋友");
				getActivity().startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		getActivity().findViewById(R.id.relativelayout_findfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), FindFriendsActivity.class);
				getActivity().startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	/**
	 * 好友列表 5001 和好友请求 5006
	 */
	public void getFriends() {
		CommandCenter.getInstace(getActivity()).getFirstPageDatas().CmdFriendGet(getActivity().getClass().getName(), 0);
		CommandCenter.getInstace(getActivity()).getFirstPageDatas().CmdGetFriendInfo(0, getActivity().getClass().getName(), 0);
	}

	/**
	 * type 0 关注, 1 取消关注; the reply comes back as 2008.
	 */
	public void followPersion(long userId, int type) {
		CommandCenter.getInstace(getActivity()).getFirstPageDatas().CmdFirstPagegFollow(userId + "", type, getActivity().getClass().getName(), 0);
	}

	private void expandAll() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			eListView.expandGroup(i);
		}
	}

	@Override
	public void update(Object msg) {
		if (!(msg instanceof DataForUI) || mAdapter == null) {
			return;
		}
		DataForUI dataForUi = (DataForUI) msg;
		switch (dataForUi.requestType) {
		case 2008:
			mAdapter.delFriend(dataForUi.reqState);
			if (!dataForUi.reqState) {
				((BaseActivity) getActivity()).noticeMessage(dataForUi.message, 0);
			}
			break;
		case 5001:
			if (dataForUi.reqState) {
				HashList<String, BaseVo.UserInfo> hashList = assort.getHashListUserInfo();
				while (hashList.size() > 0) {
					hashList.remove(0);
				}
				if (dataForUi.data instanceof List) {
					for (BaseVo.UserInfo mUserInfo : (List<BaseVo.UserInfo>) dataForUi.data) {
						hashList.add(mUserInfo);
					}
				}
				mAdapter.notifyDataSetChanged();
				expandAll();
			} else {
				((BaseActivity) getActivity()).noticeMessage(dataForUi.message, 0);
			}
			break;
		case 5006:
			// Only the number of waiting requests shows here; UserinfoActivity lists them.
			if (dataForUi.reqState && dataForUi.data instanceof List && ((List) dataForUi.data).size() > 0) {
				mTextNewFriendsNumber.setText(((List) dataForUi.data).size() + "");
				mTextNewFriendsNumber.setVisibility(View.VISIBLE);
			} else if (dataForUi.reqState) {
				mTextNewFriendsNumber.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
