package com.demo.pinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Values grouped under the key KeySort gives them; groups are kept in key order and
 * reached by index, as an expandable list reads them.
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private TreeMap<K, List<V>> groups = new TreeMap<K, List<V>>();
	/** 第i组的键 */
	private List<K> keys = new ArrayList<K>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = groups.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			groups.put(key, list);
			keys = new ArrayList<K>(groups.keySet());
		}
		list.add(value);
	}

	/** 组数 */
	public int size() {
		return keys.size();
	}

	public List<V> getValueListIndex(int group) {
		return groups.get(keys.get(group));
	}

	public V getValueIndex(int group, int child) {
		return getValueListIndex(group).get(child);
	}

	public void remove(int group) {
		groups.remove(keys.remove(group));
	}
}
