/*
 * Collects a cash withdrawal request: it shows the wallet amounts passed in by the caller, lets
 * the user pick a bank and a province/city from popups filled from the local database, and hands
 * the collected values to WithdrawCashListActivity for confirmation. onCreate reads the extras,
 * binds the views, loads the DictBank and DictCity rows, then builds both popups, which must exist
 * before any click on the choose fields. The selection listeners write into shared fields (bankID,
 * bankString, provcode, citycode, addressString) that the confirm click later copies into the next
 * Intent. Both popups dim the window through the one LayoutParams object lp and restore it on
 * dismiss.
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.object.DictBank;
import com.valvadex.wedoli.object.DictCity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 提现
 *******************************************************/
public class WithdrawCashActivity extends Activity implements View.OnClickListener{
	private Context mContext; //上下文
	/**
	 * Database handle from DBHelp, used only in onCreate to read the bank and city dictionary
	 * rows.
	 */
	private DbUtils dbUtils;
	private Intent intent;
	/********** 标题部分**********/
	private ImageView back; //返回
	
	/********** 金额部分**********/
	private TextView tv_wallet_total; //总额
	private TextView tv_wallet_freeze; //冻结金额
	private TextView tv_wallet_avail; //可用余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		intent=getIntent();
		// Extras are read before initView because initView writes them straight into the amount
		// labels; a missing extra is null and shows as the text null followed by 元.
		myWalle_avail=intent.getStringExtra("myWalle_avail");
		myWallet_total=intent.getStringExtra("myWallet_total");
		myWallet_freeze=intent.getStringExtra("myWallet_freeze");
		initView();
		// lp is the window's own attribute object; onClick changes its alpha and reapplies it to
		// dim the screen behind a popup.
		lp = getWindow().getAttributes();
        dbUtils = DBHelp.getInstance(mContext);
        inflater = LayoutInflater.from(mContext);
        // If no bank rows exist, both popups are built with empty lists and onCreate returns here,
        // so the city lists stay empty.
        try {
        	//银行数据加载，没有银行数据时不再继续初始化
			bankList=dbUtils.findAll(Selector.from(DictBank.class));
			if(bankList==null||bankList.size()<=0){
				initBankPopup();
				initCityPopup();
				return;
			}
			System.out.println(bankList.size());
			
			//城市信息初始化数据集合
			 dataCity=dbUtils.findAll(Selector.from(DictCity.class));
			 
			 // The null check sits in the loop condition, so a null result from findAll skips the
			 // split. Rows are copied field by field into new DictCity objects, and rows whose
			 // level is neither 1 nor 2 are dropped. Example: rows (id 1, level 1, upid 0) and (id
			 // 11, level 2, upid 1) give one province in dataCity1 and one city in dataCity2.
			 for(int i=0;dataCity!=null&&i<dataCity.size();i++){
				//省的等级是 1
	        	if(dataCity.get(i).getLevel()==1){
	        		DictCity dataCity1temp=new DictCity();
	        		dataCity1temp.setId(dataCity.get(i).getId());
	        		dataCity1temp.setLevel(dataCity.get(i).getLevel());
	        		dataCity1temp.setName(dataCity.get(i).getName());
	        		dataCity1temp.setUpid(dataCity.get(i).getUpid());
	        		
	        		dataCity1.add(dataCity1temp);
	        	}
	        	//市的等级是 2
	        	else if(dataCity.get(i).getLevel()==2){
	        		DictCity dataCity2temp=new DictCity();
	        		dataCity2temp.setId(dataCity.get(i).getId());
	        		dataCity2temp.setLevel(dataCity.get(i).getLevel());
	        		dataCity2temp.setName(dataCity.get(i).getName());
	        		dataCity2temp.setUpid(dataCity.get(i).getUpid());
	        		dataCity2.add(dataCity2temp);
	        	}
			 }
			
		} catch (DbException e1) {
			// On a DbException only the stack trace is printed and the popups are still built
			// below; a list whose findAll threw keeps its earlier value, which is empty at first.
			e1.printStackTrace();
		}
        // Both builders use inflater and the lists, so they must run after inflater is assigned
        // and after the rows are loaded.
        initBankPopup();
        initCityPopup();
	}
	/***********初始化控件**********/
	private String myWallet_total; //总额
	private String myWallet_freeze; //冻结金额
	private String myWalle_avail; //可用余额
	private TextView withdraw_cash_confirm; //下一步，确定
	private RelativeLayout withdraw_cash_warn_layout; //提示布局
	private ImageView icon_withdraw_cash_warn_delete; //删除弹窗
	private TextView tv_choose_bank;   //选择银行
	private TextView tv_choose_city; //选择区域
	private EditText edit_banckcard_id; //银行账号
	private EditText edit_banckcard_name; //银行账户名
	private EditText edit_money;  //提现金额
	private PopupWindow popuBank; //银行弹出框
	private View selectBank; //银行自定义布局
	private ListView listViewBank; //银行列表
	private SelectAdapter<DictBank> adapterBankList;
	
	private PopupWindow popuAddress; //地址弹出框
	private View selectAddress;//地址的单独布局
	private ListView listViewAddressOne; //地址的左列表
	private ListView listViewAddressTwo; //地址的右列表
	private LayoutInflater inflater; //打气筒
	
	/**
	 * Raw result of the DictCity query, read only inside onCreate.
	 */
	private java.util.List<DictCity> dataCity = new ArrayList<DictCity>();
	private java.util.List<DictCity> dataCity1 = new ArrayList<DictCity>();//省集合
	private java.util.List<DictCity> dataCity2 = new ArrayList<DictCity>();//市集合
	/**
	 * Backing list of the right-hand city column, cleared and refilled on each province click.
	 */
	private java.util.List<DictCity> dataCity3 = new ArrayList<DictCity>();//根据选择省获取市信息
	private SelectAdapter<DictCity> adapterCityOne;
	private SelectAdapter<DictCity> adapterCityTwo;
	private WindowManager.LayoutParams lp;
	/**
	 * Index into dataCity1 of the last clicked province, read when the first row of the right
	 * column is chosen.
	 */
	private int dataCity1position; //省一个选中position
	
	private int eventPriceID = -1;
	private String eventTimeID;
	
	private String banckcard_id; //银行账号
	private String banckcard_name; //银行账户名
	private String money;  //提现金额
	
	private List<DictBank> bankList=new ArrayList<DictBank>();  //银行列表
	private String bankString; //银行名字
	private String bankID; //银行ID
	private int addressID; //地址ID
	/**
	 * provcode and citycode start at 0 and are sent on as 0 when no region was chosen.
	 */
	private int provcode; //省区域
	private int citycode; //市区域
	private String addressString; //城市区域
	private void initView() {
		//标题部分
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		//提现金额部分
		tv_wallet_total=(TextView)findViewById(R.id.tv_wallet_total);
		// The label text is the passed string plus the 元 suffix, with no number parsing or
		// formatting.
		tv_wallet_total.setText(myWallet_total+" 元");
		tv_wallet_freeze=(TextView)findViewById(R.id.tv_wallet_freeze);
		tv_wallet_freeze.setText(myWallet_freeze+" 元");
		tv_wallet_avail=(TextView)findViewById(R.id.tv_wallet_avail);
		tv_wallet_avail.setText(myWalle_avail+" 元");

		//输入部分
		withdraw_cash_confirm=(TextView)findViewById(R.id.withdraw_cash_confirm);
		withdraw_cash_confirm.setOnClickListener(this);
		withdraw_cash_warn_layout=(RelativeLayout)findViewById(R.id.withdraw_cash_warn_layout);
		icon_withdraw_cash_warn_delete=(ImageView)findViewById(R.id.icon_withdraw_cash_warn_delete);
		icon_withdraw_cash_warn_delete.setOnClickListener(this);
		tv_choose_bank=(TextView)findViewById(R.id.tv_choose_bank);
		tv_choose_bank.setOnClickListener(this);
		tv_choose_city=(TextView)findViewById(R.id.tv_choose_city);
		tv_choose_city.setOnClickListener(this);
		edit_banckcard_id=(EditText)findViewById(R.id.edit_banckcard_id);
		edit_banckcard_name=(EditText)findViewById(R.id.edit_banckcard_name);
		edit_money=(EditText)findViewById(R.id.edit_money);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		//删除弹窗部分
		case R.id.icon_withdraw_cash_warn_delete:
			withdraw_cash_warn_layout.setVisibility(View.GONE);
			break;
		//弹出银行选择框
		case R.id.tv_choose_bank:
			// Alpha 0.4 dims the whole activity window while the popup is up. The dismiss listener
			// is replaced on every open and sets alpha back to 1.0; without it the screen would
			// stay dim after the popup closes.
			lp.alpha = 0.4f;
	        getWindow().setAttributes(lp);
	        popuBank.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	                lp.alpha = 1.0f;
	                getWindow().setAttributes(lp);
	            }
	        });
	        // Anchors the popup under the bank field; popuBank is created in onCreate, so this
	        // click relies on onCreate having finished.
	        popuBank.showAsDropDown(tv_choose_bank);
			break;
		//弹出地址选择框
		case R.id.tv_choose_city:
			// Same dimming as the bank popup and shares lp with it, so whichever dismiss fires
			// sets alpha back to 1.0.
			lp.alpha = 0.4f;
	        getWindow().setAttributes(lp);
	        popuAddress.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	                lp.alpha = 1.0f;
	                getWindow().setAttributes(lp);
	            }
	        });
	        popuAddress.showAsDropDown(tv_choose_city);
			break;
		//点击下一步，即提交行为
		case R.id.withdraw_cash_confirm:
			// getText().toString() gives an empty string for an empty field. The checks below
			// reject empty input in order (card number, then account name, then amount), and only
			// the first missing field is reported.
			banckcard_id=edit_banckcard_id.getText().toString();
			banckcard_name=edit_banckcard_name.getText().toString();
			money= edit_money.getText().toString();
			//银行卡输入框里面没有内容
			if(banckcard_id==null||banckcard_id.equals("")){
				Toast.makeText(mContext, "请输入银行卡卡号", Toast.LENGTH_SHORT).show();
			}
			//姓名输入框里面没有内容
			else if(banckcard_name==null||banckcard_name.equals("")){
				Toast.makeText(mContext, "请输入开户名", Toast.LENGTH_SHORT).show();
			}else if(money==null||money.equals("")){
				Toast.makeText(mContext, "请输入提现金额", Toast.LENGTH_SHORT).show();
			}
			else {
				   // Bank and region are not checked here. If they were never chosen, bankID and
				   // bankString go out as null and provcode and citycode as 0. The amount is
				   // passed as the raw typed text.
				   Intent intent=new Intent(mContext, WithdrawCashListActivity.class);
                   intent.putExtra("bankID", bankID);
                   intent.putExtra("bankString", bankString);
                   intent.putExtra("provcode", provcode);
                   intent.putExtra("citycode", citycode);
                   intent.putExtra("addressString", addressString);
                   intent.putExtra("banckcard_id", banckcard_id);
                   intent.putExtra("banckcard_name", banckcard_name);
                   intent.putExtra("money", money);
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
	
			
		}
	}
	/*****************弹出银行框**********************/
	 private void initBankPopup() {
	        // Builds the single-list bank popup over bankList; the adapter is given this list now,
	        // so the rows must be loaded before this call.
	        selectBank = inflater.inflate(R.layout.pop_selector_one, null);
	        listViewBank = (ListView) selectBank.findViewById(R.id.list_one);
	        listViewBank.setDividerHeight(0);
	        adapterBankList = new SelectAdapter<DictBank>(mContext,bankList);
	        listViewBank.setAdapter(adapterBankList);
	        listViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Marks the row for the adapter's highlight, closes the popup, and copies the
	                // chosen bank's name and value into the fields that the confirm click sends
	                // on.
	                adapterBankList.setSelectPosition(position);
	                adapterBankList.notifyDataSetChanged();
	                popuBank.dismiss();
	               bankString=bankList.get(position).getName();
	               bankID=bankList.get(position).getValue();
	                tv_choose_bank.setText(bankString);
	            }
	        });

	        // Being outside-touchable and focusable with a background drawable lets a tap outside
	        // or the back key close the popup, which also fires the dismiss listener set in
	        // onClick.
	        popuBank = new PopupWindow(selectBank);
	        popuBank.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        popuBank.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        popuBank.setOutsideTouchable(true);
	        popuBank.setFocusable(true);
	        popuBank.setBackgroundDrawable(new ColorDrawable());
	    }
	    /*******************城市选择框******************/
	    private void initCityPopup() {
	        // Builds the two-column region popup. The left list shows provinces from dataCity1,
	        // and the right list shows dataCity3 and stays invisible until a province is clicked.
	        selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
	        listViewAddressOne = (ListView) selectAddress.findViewById(R.id.list_two_left);
	        listViewAddressOne.setDividerHeight(0);
	        adapterCityOne = new SelectAdapter<DictCity>(mContext,dataCity1);
	        listViewAddressOne.setAdapter(adapterCityOne);
	        listViewAddressTwo = (ListView) selectAddress.findViewById(R.id.list_two_right);
	        listViewAddressTwo.setDividerHeight(0);
	        listViewAddressTwo.setVisibility(View.INVISIBLE);
	        adapterCityTwo = new SelectAdapter<DictCity>(mContext,dataCity3);
	        listViewAddressTwo.setAdapter(adapterCityTwo);

	        //地址左列表
	        listViewAddressOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                listViewAddressTwo.setVisibility(View.VISIBLE);
	                dataCity1position=position;
	                adapterCityOne.setSelectPosition(position);
	                // Id of the clicked province, matched below against each city's upid.
	                int oneID = dataCity1.get(position).getId();   //点击返回Position对应ID

	                dataCity3.clear();
	                // Row 0 of the province list is treated as a no-region choice: both codes
	                // become 0, that row's name is shown and the popup closes without offering
	                // cities. dataCity3 was just cleared, so the right column is empty.
	                if (position == 0) {
	                	provcode=0;
	                	citycode=0;
	                    popuAddress.dismiss();
	                   addressString = dataCity1.get(position).getName();
	                    addressID=0;
	                    tv_choose_city.setText(addressString);
	                } else {
	                	// For any other province, dataCity3 is rebuilt as a synthetic 不限 row with
	                	// id 0 followed by copies of the cities whose upid equals that province
	                	// id. Example: province 5 with cities 51 and 52 gives [不限(0), 51, 52].
	                	// citycode keeps its earlier value until a right-hand row is picked.
	                	provcode=dataCity1.get(position).getId();
	                    DictCity dataCity3temp=new DictCity();
		        		dataCity3temp.setId(0);
		        		dataCity3temp.setUpid(oneID);
		        		dataCity3temp.setLevel(2);
		        		dataCity3temp.setName("不限");
	                    dataCity3.add(dataCity3temp);
	                    for (int i = 0; i < dataCity2.size(); i++) {
	                        if (dataCity2.get(i).getUpid() == oneID) {
	                        	DictCity dataCity2temp=new DictCity();
	                    		dataCity2temp.setId(dataCity2.get(i).getId());
	                    		dataCity2temp.setLevel(dataCity2.get(i).getLevel());
	                    		dataCity2temp.setName(dataCity2.get(i).getName());
	                    		dataCity2temp.setUpid(dataCity2.get(i).getUpid());
	                    	
	                            dataCity3.add(dataCity2temp);
	                        }
	                    }

	                }
	                // A new adapter is bound over the same dataCity3 list so the right column
	                // redraws with the new cities, and the left adapter is notified so its
	                // highlight moves.
	                adapterCityTwo = new SelectAdapter<DictCity>(mContext,dataCity3);
	                listViewAddressTwo.setAdapter(adapterCityTwo);
	                adapterCityOne.notifyDataSetChanged();
	                adapterCityTwo.notifyDataSetChanged();
	            }
	        });

	        //地址右列表
	        listViewAddressTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                adapterCityTwo.setSelectPosition(position);
	                adapterCityTwo.notifyDataSetChanged();
	                // Position 0 is the synthetic "不限" row, so the selection falls back to the
	                // province remembered in dataCity1position. In this branch citycode is set
	                // back to 0.
	                if (position == 0) {
	                	provcode=dataCity1.get(dataCity1position).getId();
	                	citycode=0;
		                   addressString =dataCity1.get(dataCity1position).getName();
		                    addressID=dataCity1.get(dataCity1position).getId();
		                    tv_choose_city.setText(addressString);
	                }
	                else{
	                	// Any other row picks that city. provcode keeps the value set by the
	                	// province click, so the city and province stay paired.
	                	citycode=dataCity3.get(position).getId();
	                	  addressString =dataCity3.get(position).getName();
	                    addressID=dataCity3.get(position).getId();
	                    tv_choose_city.setText(addressString);
	                }
	                // Closes the popup after either branch, which also restores the window alpha
	                // through the dismiss listener.
	                popuAddress.dismiss();
	            }
	        });


	        // Set up like the bank popup: full width, content height, and closed by a tap outside.
	        popuAddress = new PopupWindow(selectAddress);
	        popuAddress.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        popuAddress.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        popuAddress.setOutsideTouchable(true);
	        popuAddress.setFocusable(true);
	        popuAddress.setBackgroundDrawable(new ColorDrawable());

	    }
	  
	    
}
