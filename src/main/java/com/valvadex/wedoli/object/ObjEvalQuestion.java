/*
 * Public-field holder whose optionList of ObjEvalOptionsDetail starts empty, not null;
 * selectedOptionId starts null and islast 0.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

public class ObjEvalQuestion {
	public int islast;
	public String selectedOptionId;
	public String number;
	public String subject;
	public ArrayList<ObjEvalOptionsDetail> optionList = new ArrayList<ObjEvalOptionsDetail>();
	
	
	
	
	

}
