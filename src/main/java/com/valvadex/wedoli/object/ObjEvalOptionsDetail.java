/*
 * Holds one option as three public String fields: id, title and nextid.
 */
package com.valvadex.wedoli.object;

public class ObjEvalOptionsDetail {
	public String id;
	public String title;
	public String nextid;
}
