/*
 * Orders members by plain string comparison of getSortLetters, except that "#" always goes last.
 */
package com.valvadex.wedoli.util;

import com.valvadex.wedoli.object.ObjCircleManagerMember;

import java.util.Comparator;

/**
 * 按排序字母 A-Z 排列圈子成员，"#" 排在最后
 */
public class CircleMemberComparator implements Comparator<ObjCircleManagerMember> {

	@Override
	public int compare(ObjCircleManagerMember o1, ObjCircleManagerMember o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		// Without these checks "#" would sort first, since compareTo puts it before letters; the
		// equality test above makes two "#" entries compare equal.
		if (o1.getSortLetters().equals("#")) {
			return 1;
		}
		if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
