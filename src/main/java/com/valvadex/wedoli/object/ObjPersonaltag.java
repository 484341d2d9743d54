/*
 * Mutable holder for one personal tag; tid, name and the like count num are all text, so num must
 * be parsed before any arithmetic.
 */
package com.valvadex.wedoli.object;

/**
 * 个人标签：tid、名称、被赞数
 */
public class ObjPersonaltag {
	private String name;
	private String tid;
	private String num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
