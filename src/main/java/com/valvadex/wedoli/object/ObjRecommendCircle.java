/*
 * Three public text fields with no behaviour or checks.
 */
package com.valvadex.wedoli.object;

/**
 * 推荐圈子：圈子编号、名称和logo
 */
public class ObjRecommendCircle {
	public String cid;
	public String name;
	public String logo;
}
