/*
 * Filled by Gson and read through getters only; tagid stays text, so it must be parsed before use
 * as a View id.
 */
package com.valvadex.wedoli.object;

/**
 * 职位福利标签：名称和标签 id（id 的文本是数字，详情页把它作为标签 View 的 id）。
 */
public class JobDetailTagList {
	private String name;
	private String tagid;

	public String getName() {
		return name;
	}

	public String getTagid() {
		return tagid;
	}
}
