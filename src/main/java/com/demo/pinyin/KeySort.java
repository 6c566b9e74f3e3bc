/*
 * Maps a value to the key it is grouped under.
 */
package com.demo.pinyin;

public interface KeySort<K, V> {

	K getKey(V value);
}
