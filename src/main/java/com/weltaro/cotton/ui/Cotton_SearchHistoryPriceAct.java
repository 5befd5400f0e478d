/*
 * Looks up historical prices for a cotton quality given as grade, leaf, staple, mic and strength
 * values, which are typed on a custom NumberKeyView instead of the system keyboard. The last
 * submitted inputs are stored through CommonManager as one pipe-joined string and restored into
 * the fields on start. The title's right button clears both the fields and that stored string.
 * search checks the required fields, stores the inputs, and sends them in the background.
 * showResult then splits the pipe-separated reply into the result TextViews.
 */
package com.weltaro.cotton.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldano.view.NumberKeyView;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.Map;

public class Cotton_SearchHistoryPriceAct extends BaseTitleActivity {
	private CommonManager commonManager;
	private AsynHelper asynHelper;
	private MKAppHelper mkAppHelper;
	private EditText etC1C2,etLeaf,etStpl,etMic,etStr;
	private TextView tvResult1,tvResult2,tvResult3,tvResult4,tvResult5,tvResult6,tvResult;
	private Button BtnOk;
	private ProgressBar PbLoading;
	private RelativeLayout rootView;
	private NumberKeyView numberKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		// The layout must be set first, because every findViewById below depends on it.
		super.setContentLayout(R.layout.cotton_act_search_history_price);	
		commonManager=new CommonManager(this);
		asynHelper=new AsynHelper(this);
		mkAppHelper=new MKAppHelper(this);
		getIntent();
		rootView=(RelativeLayout) findViewById(R.id.rootView);
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		TvTitleText.setText("历史价格查询");
		TvTitleRightBtn.setVisibility(View.VISIBLE);		
		TvTitleRightBtn.setVisibility(View.VISIBLE);
		TvTitleRightBtn.setText("清除记录");
		
		PbLoading=(ProgressBar) findViewById(R.id.PbLoading);
		etC1C2=(EditText) findViewById(R.id.etC1C2);
		etLeaf=(EditText) findViewById(R.id.etLeaf);
		etStpl=(EditText) findViewById(R.id.etStpl);
		etMic=(EditText) findViewById(R.id.etMic);
		etStr=(EditText) findViewById(R.id.etStr);
		etC1C2.setOnTouchListener(etTouchListenne);
		etLeaf.setOnTouchListener(etTouchListenne);
		etStpl.setOnTouchListener(etTouchListenne);
		etMic.setOnTouchListener(etTouchListenne);
		etStr.setOnTouchListener(etTouchListenne);
		// This needs the five EditTexts found above; it touches none of the result views found
		// after it.
		initLastSearch();
				

		tvResult=(TextView) findViewById(R.id.tvResult);
		tvResult1=(TextView) findViewById(R.id.tvResult1);
		tvResult2=(TextView) findViewById(R.id.tvResult2);
		tvResult3=(TextView) findViewById(R.id.tvResult3);
		tvResult4=(TextView) findViewById(R.id.tvResult4);
		tvResult5=(TextView) findViewById(R.id.tvResult5);
		tvResult6=(TextView) findViewById(R.id.tvResult6);
		
		
		BtnOk=(Button) findViewById(R.id.BtnOk);
		BtnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				search();}});
		//清除记录
		TvTitleRightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				etC1C2.setText("");
				etLeaf.setText("");
				etStpl.setText("");
				etMic.setText("");
				etStr.setText("");
				commonManager.storeLastSearchContent("");
			}});	
		
		//初始化自定义键盘
		numberKey =new NumberKeyView(this);
		// The keyboard is added last, so it draws above the layout's other children in rootView.
		rootView.addView(numberKey);
		
		
	}
	
	/**
	 * Opens the number keyboard for the touched field only when the keyboard isn't already
	 * showing. Returning false lets the EditText still handle the touch itself, for focus and
	 * cursor placement.
	 */
	private View.OnTouchListener etTouchListenne=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!numberKey.getIsShow()){
				EditText et = (EditText)v;
				numberKey.show(et);
			}
			return false;
		}};
	
	//恢复最后一次查询的内容
	private void initLastSearch(){
		String str =commonManager.getLast_search_content();	
		if(str==null||str.equals(""))
			return;
		// "[|]" is a character class because a bare "|" is regex alternation. split drops trailing
		// empty strings, so "31|3|36||" gives three elements; each index is guarded by size, which
		// leaves Mic and Str untouched.
		String[] arr =str.split("[|]");
		int size=arr.length;
		if (size>0)
			etC1C2.setText(arr[0]);
		if (size>1)
			etLeaf.setText(arr[1]);
		if (size>2)
			etStpl.setText(arr[2]);
		if (size>3)
			etMic.setText(arr[3]);
		if (size>4)
			etStr.setText(arr[4]);
}
	
	private void search(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard of the focused view before the fields are read.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		final String c1c2 = etC1C2.getText().toString();
		final String leaf = etLeaf.getText().toString();
		final String stpl = etStpl.getText().toString();
		final String mic = etMic.getText().toString();
		final String str = etStr.getText().toString();
		// Only grade, leaf and staple are required, checked in that order, so only the first
		// missing one is reported. Empty mic and strength values are sent as empty strings.
		if (c1c2.equals("")){
			mkAppHelper.showToast("请输入等级");
		}else if (leaf.equals("")){
			mkAppHelper.showToast("请输入叶屑");
		}else if(stpl.equals("")){
			mkAppHelper.showToast("请输入长度");
		}else{
			// The inputs are saved before the request, so they are restored next time even if the
			// query fails. The order matches the indexes in initLastSearch.
			commonManager.storeLastSearchContent(c1c2 + "|" + leaf + "|" + stpl + "|" + mic + "|" + str);
			asynHelper.Query(new AsynHelper.AsynRun(){
				@Override
				public Object run() {
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("apiname","ps");
					paramMap.put("C1C2", c1c2);
					paramMap.put("Leaf", leaf);
					paramMap.put("Stpl",stpl);
					paramMap.put("Mic" ,mic);
					paramMap.put("Str" ,str);
					String result=ApiTool.requestApi(paramMap);
					return result;
			}},new AsynHelper.AsynCallBackObj(){					
				@Override
				public void QueryDo(Object obj) {
					Gson gson = new Gson(); 
					JsonModel model=gson.fromJson(obj.toString(), JsonModel.class);
					// Hides the base loading indicator before rendering, on both the success and
					// error paths.
					setBaseLoadingVisible(View.GONE);
					showResult(model);	
			}});
		
		}
	}
	
	private void showResult(JsonModel model){
		if(model.getError()==0){
			this.findViewById(R.id.linearResult).setVisibility(View.VISIBLE);
			// The content needs at least five pipe-separated values. Indexes 0–3 are the 1-, 3-,
			// 6- and 12-month averages and index 4 is our historical price; for "a|b|c|d|e",
			// tvResult1 shows e. Fewer values throw ArrayIndexOutOfBoundsException.
			String [] arr =model.getContent().toString().split("[|]");
			// The header repeats the fields' current text rather than the submitted values, and it
			// always shows mic and strength as 正常 whatever was entered.
			String html="<p>我司美国绿卡棉花: "
					+ " 等级: <font color=red>" + etC1C2.getText().toString() + "</font>"
					+ "-<font color=red>" + etLeaf.getText().toString() + "</font>"
					+ "-<font color=red>" + etStpl.getText().toString() + "</font>"
					+ "  马值:<font color=red>正常</font>"
					+ "  强力值:<font color=red>正常</font>"
					+" </p>";
			tvResult.setText(Html.fromHtml(html));
			tvResult1.setText(Html.fromHtml("我司历史价格：<b>" + arr[4] + "</b>"));
			tvResult2.setText(Html.fromHtml("\t过往1个月的到岸平均价格："+arr[0]));
			tvResult3.setText(Html.fromHtml("\t过往3个月的到岸平均价格："+arr[1]));
			tvResult4.setText(Html.fromHtml("\t过往6个月的到岸平均价格："+arr[2]));
			tvResult5.setText(Html.fromHtml("\t过往1年内到岸的平均价格："+arr[3]));
			String html2="<small color=\"#808080\"><p>备注:</p>"
					+"<p>\t\t\t\t1.正常码值为:35-49NCL</p>"
					+"<p>\t\t\t\t2.正常强力为:25-29GPT</p>"
					+"<p>\t\t\t\t3.我司历史价格是指:该等级棉花在XYZ棉花交易曾经成交的主港到岸价的平均值。</p></small>";	
			 tvResult6.setText(Html.fromHtml(html2));
		}else{
			// On a nonzero error the result block is hidden and the server's message is shown in
			// tvResult.
			this.findViewById(R.id.linearResult).setVisibility(View.GONE);
			tvResult.setText(model.getMessage());
		}
				

	}

}
