package com.demo.pinyin;

import static org.junit.Assert.assertEquals;

import com.quaronix.gbb.vo.BaseVo;

import org.junit.Test;

public class AssortPinyinListTest {

	@Test
	public void friendsAreGroupedByTheFirstPinyinLetterOfTheirNick() {
		AssortPinyinList assort = new AssortPinyinList();
		for (String nick : new String[] { "zoe", "李雷", "Bob", "刘洋", "9527", "_x" }) {
			assort.getHashListUserInfo().add(BaseVo.UserInfo.newBuilder().setNickName(nick).build());
		}
		HashList<String, BaseVo.UserInfo> groups = assort.getHashListUserInfo();
		assertEquals(4, groups.size());
		assertEquals("#", assort.getFirstCharUserInfo(groups.getValueIndex(0, 0)));
		assertEquals(2, groups.getValueListIndex(0).size());
		assertEquals("Bob", groups.getValueIndex(1, 0).getNickName());
		assertEquals("李雷", groups.getValueIndex(2, 0).getNickName());
		assertEquals("刘洋", groups.getValueIndex(2, 1).getNickName());
		assertEquals("Z", assort.getFirstChar(groups.getValueIndex(3, 0).getNickName()));
	}
}
