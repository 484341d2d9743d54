/*
 * Serializable id and name pair with a fixed serialVersionUID.
 */
package com.valvadex.wedoli.object;

import java.io.Serializable;

public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String name;

}
