/*
 * Pairs one ObjWorkTestSubject with an ObjWorkTestOption list that starts empty.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

public class ObjWorkTestQuestion {
	public ObjWorkTestSubject workTestSubject;
	public ArrayList<ObjWorkTestOption> optionList=new ArrayList<ObjWorkTestOption>();
}
