/*
 * Collects a review of another user's experience entry. The target user, entry id, company,
 * position and type arrive as intent extras, and the relation dictionary is read from the local
 * database on a background thread. The user picks a relation and a 1–5 star rating from two
 * drop-down popups and types a description. Both the title-bar submit action and the save button
 * run canSubmit before addPersonComment posts the form. The server reply comes back through
 * postCallBack, which closes the screen with result code 100 on status 200.
 */
package com.valvadex.wedoli.archives;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.adapter.SelectStarAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.DictUserRelation;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener,PostCallBack{
	private TextView commentfor;
	private String uid;
	private String username;
	private String Company;
	private String Position;
	private String Weid;
	private String Type;
	
	private RelativeLayout releationLayout;
	private RelativeLayout recognitionLayout;
	private LayoutInflater inflater; 
	private TextView releation;
	private TextView recognition;
	private EditText commentDescription;
	private PopupWindow popuReleation;
	private PopupWindow popuRecognition;
	private SelectAdapter<DictUserRelation> adapterRelation;
	private SelectStarAdapter adapterRecognition;
	/**
	 * Star rating sent to the server. It stays 0 until a row of the rating popup is picked, then
	 * holds position+1, so 1 to 5.
	 */
	private int credit;
	
	private TextView save;
	/**
	 * Relation dictionary rows, replaced wholesale by the background query in onCreate. Used both
	 * to fill the relation popup and, on submit, to map the chosen name back to its value.
	 */
	private List<DictUserRelation> relationList=new ArrayList<DictUserRelation>();
	/**
	 * Fixed values 1 to 5 filled in onCreate, one per row of the rating popup.
	 */
	private List<Integer> starList=new ArrayList<Integer>();
	
	private DbUtils dbUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writecomment);
		
		inflater=LayoutInflater.from(this);
		// getExtras is dereferenced directly, so the launching intent must carry extras. Company
		// and Position must also be non-null, because initView uses their lengths.
		Bundle bundle=getIntent().getExtras();
		uid=bundle.getString("uid");
		username=bundle.getString("username");
		Weid=bundle.getString("Weid");
		Company=bundle.getString("Company");
		Position=bundle.getString("Position");
		Type=bundle.getString("Type");
		
		setTitle("评价"+username+"的经历");
		setRightVisible();
		setRightResource(R.string.submit, "");
		
		
		dbUtils=DBHelp.getInstance(this);
		
		// Reads every DictUserRelation row off the main thread. On DbException the stack trace is
		// printed and relationList keeps its earlier empty list.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					relationList=dbUtils.findAll(Selector.from(DictUserRelation.class));
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		}).start();

		
		for(int i=0;i<5;i++){
			starList.add(i+1);
		}
		
		initView();
		
		
		
	}
	private void initView() {
		commentfor=(TextView) findViewById(R.id.commentfor);
		releationLayout=(RelativeLayout) findViewById(R.id.releationLayout);
		recognitionLayout=(RelativeLayout) findViewById(R.id.recognitionLayout);
		releation=(TextView) findViewById(R.id.releation);
		recognition=(TextView) findViewById(R.id.recognition);
		save=(TextView) findViewById(R.id.save);
		commentDescription=(EditText) findViewById(R.id.commentDescription);
		
		
		recognitionLayout.setOnClickListener(this);
		releationLayout.setOnClickListener(this);
		save.setOnClickListener(this);
		
		String commentforString="对他在 "+Company+" 任(读)"+Position+" 的表现做评价:";
		SpannableStringBuilder style=new SpannableStringBuilder(commentforString);  
		// The spans depend on the fixed text around the two values: a 4-character prefix, a
		// 5-character middle part and the suffix. With Company "ABC" and Position "PM" the ranges
		// are 0–3 (prefix, hint colour), 3–7 (space and company, black_four), 7–12 (middle part,
		// hint), 12–15 (position plus the following space, black_four) and 15 to the end (hint).
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)), 3, Company.length()+3+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)), Company.length()+3+1, Company.length()+3+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)), Company.length()+3+6, Company.length()+3+6+Position.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)), Company.length()+3+6+Position.length()+1, commentforString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		commentfor.setText(style);
	}
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if(canSubmit()){
			addPersonComment();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.save:{
				if(canSubmit()){
					addPersonComment();
				}
				break;
			}
			case R.id.releationLayout:{
				initReleationPopu();
				break;
			}
			case R.id.recognitionLayout:{
				initRecognitionPopu();
				break;
			}
		}
		
	}
	/**
	 * Builds a new popup and adapter on every tap instead of reusing the fields. The popup is
	 * focusable and outside-touchable with a background drawable, so a tap outside it dismisses
	 * it.
	 */
	private void initReleationPopu() {
		View selectExp = inflater.inflate(R.layout.pop_selector_one, null);
		ListView listViewRelation = (ListView) selectExp.findViewById(R.id.list_one);
		listViewRelation.setDividerHeight(0);
		adapterRelation = new SelectAdapter<DictUserRelation>(this, relationList);
		listViewRelation.setAdapter(adapterRelation);
		listViewRelation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the displayed name is kept. addPersonComment later finds the matching
				// dictionary entry by comparing against this text.
				releation.setText(relationList.get(position).getName());
				adapterRelation.notifyDataSetChanged();
				popuReleation.dismiss();
			}
		});
		popuReleation = new PopupWindow(selectExp);
		popuReleation.setWidth(LayoutParams.MATCH_PARENT);
		popuReleation.setHeight(LayoutParams.WRAP_CONTENT);
		popuReleation.setOutsideTouchable(true);
		popuReleation.setFocusable(true);
		popuReleation.setBackgroundDrawable(new ColorDrawable());
		popuReleation.showAsDropDown(releationLayout);
	}
	private void initRecognitionPopu() {
		View selectExp = inflater.inflate(R.layout.pop_selector_one, null);
		ListView listViewRecognition = (ListView) selectExp.findViewById(R.id.list_one);
		listViewRecognition.setDividerHeight(0);
		adapterRecognition = new SelectStarAdapter(this, starList);
		listViewRecognition.setAdapter(adapterRecognition);
		listViewRecognition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: the third row has position 2, which shows "3星" and sets credit to 3.
				credit=0;
				if(position==0){
					recognition.setText("1星");
				}else if(position==1){
					recognition.setText("2星");
				}else if(position==2){
					recognition.setText("3星");
				}else if(position==3){
					recognition.setText("4星");
				}else if(position==4){
					recognition.setText("5星");
				}
				credit=position+1;
				adapterRecognition.notifyDataSetChanged();
				popuRecognition.dismiss();
			}
		});
		popuRecognition = new PopupWindow(selectExp);
		popuRecognition.setWidth(LayoutParams.MATCH_PARENT);
		popuRecognition.setHeight(LayoutParams.WRAP_CONTENT);
		popuRecognition.setOutsideTouchable(true);
		popuRecognition.setFocusable(true);
		popuRecognition.setBackgroundDrawable(new ColorDrawable());
		popuRecognition.showAsDropDown(recognitionLayout);
	}
	private void addPersonComment() {
		RequestParams params=new RequestParams();
		// The logged-in user is sent as uid, the reviewed user as touid, and the experience entry
		// id as comid.
		params.addBodyParameter("uid", GlobalVariables.UID);  
		params.addBodyParameter("touid", uid);
		params.addBodyParameter("content", commentDescription.getText().toString());
		params.addBodyParameter("type", Type);
		params.addBodyParameter("credit", credit+"");
		// Maps the chosen relation name back to its dictionary value by linear search. If no name
		// matches, position stays 0 and the first entry's value is sent.
		int position=0;
		for(int i=0;i<relationList.size();i++){
			if(relationList.get(i).getName().equals(releation.getText().toString())){
				position=i;
				break;
			}
		}
		params.addBodyParameter("relation", relationList.get(position).getValue());
		params.addBodyParameter("comid", Weid);
		
		
		HttpConnectService servicepost=new HttpConnectService();
		servicepost.setUrl("https://api.service.example/v2/addPersonComment?access_token="+GlobalVariables.access_token);  
		// The activity is both context and callback, so the reply arrives in postCallBack.
		servicepost.connectPost(this, this, params,getResources().getString(R.string.loading)); 
	
	}
	@Override
	public void postCallBack(int resultCode, String result) {
		// An empty reply is ignored and the screen stays open.
		if(!result.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status =jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if(status.equals("200")){
					// Result code 100 tells the launching activity that the comment was saved.
					setResult(100);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				// The server message is toasted whether or not status was 200.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true only when both selectors no longer show the placeholder "必选" and IsNullUtils
	 * does not report the description as empty. Otherwise only the first missing field is toasted.
	 */
	private boolean canSubmit(){
        boolean isRight=false;
        if(releation.getText().toString().equals("必选")){
        	MyToast.showToast(this, "你和Ta的关系不能为空");
        }else if(recognition.getText().toString().equals("必选")){
        	MyToast.showToast(this, "对Ta的认可度不能为空");
		}else if(IsNullUtils.isNull(commentDescription.getText().toString())){
			MyToast.showToast(this, "评价描述不能为空");
		}else{
			isRight=true;
		}
        return isRight;
    }
}
