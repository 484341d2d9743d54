/*
 * Names a group of photo strings; the constructor makes photos an empty list.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroup {
	public String name;
	public List<String> photos;

	public PhotoGroup() {
		photos = new ArrayList<String>();
	}
}
