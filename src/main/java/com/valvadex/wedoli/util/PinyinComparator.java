/*
 * Orders followed users by their sort letters in ascending order, always placing "#" after every
 * other letter.
 */
package com.valvadex.wedoli.util;

import com.valvadex.wedoli.object.ObjFollow;

import java.util.Comparator;

/**
 * 按排序字母 A-Z 排列关注人，"#" 排在最后
 */
public class PinyinComparator implements Comparator<ObjFollow> {

	@Override
	public int compare(ObjFollow o1, ObjFollow o2) {
		// Equal letters are checked first, so two "#" entries compare as 0 and neither is placed
		// after the other.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if (o1.getSortLetters().equals("#")) {
			return 1;
		}
		if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
