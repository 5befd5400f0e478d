/*
 * Shows the user-centre tab: a set of buttons that each open another screen, plus a badge with a
 * notification count. init tags each button with an int and sends all clicks to myCenterBtnClick,
 * which switches on that tag to pick the screen. AsynLoadData requests the count through
 * AsynHelper and sets the badge in its callback. The count is loaded in init when logged in and
 * again on every onResume.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.Map;

public class Cotton_TabUserCenterFm extends Fragment {

	private TextView tvBubbleTongZhi;
	public BaseApplication mApplication;
	private MKAppHelper mkAppHelper;
	private AsynHelper asynHelper;
	private Activity Instance;
	private MemberDao memberDao;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.cotton_tab_usercenter, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		AsynLoadData();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	

	/**
	 * Looks up views through the activity, so it must run after the activity's view exists, as
	 * onActivityCreated ensures.
	 */
	private void init() {

		mApplication = (BaseApplication) getActivity().getApplication();
		mkAppHelper = new MKAppHelper(getActivity());
		asynHelper = new AsynHelper(getActivity()) ;
		Instance = getActivity();
		// These tags are the case keys in myCenterBtnClick; no button here is given 3.
		Instance.findViewById(R.id.btnMyCaiGou).setTag(2);
		Instance.findViewById(R.id.btnMyTongZhi).setTag(4);
		Instance.findViewById(R.id.btnMyChaXun).setTag(5);
		Instance.findViewById(R.id.btnMyGuanYu).setTag(6);
		Instance.findViewById(R.id.btnMyChaKan).setTag(7);
		Instance.findViewById(R.id.btnMySheZhi).setTag(8);
		Instance.findViewById(R.id.btnMonitor).setTag(9);

		// Every listener only forwards its view to myCenterBtnClick, so the tag alone decides the
		// target.
		Instance.findViewById(R.id.btnMyCaiGou).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});
		Instance.findViewById(R.id.btnMyTongZhi).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});
		Instance.findViewById(R.id.btnMyChaXun).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});
		Instance.findViewById(R.id.btnMyGuanYu).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});
		Instance.findViewById(R.id.btnMyChaKan).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});
		Instance.findViewById(R.id.btnMySheZhi).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});

		Instance.findViewById(R.id.btnMonitor).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						myCenterBtnClick(view);

					}
				});


		tvBubbleTongZhi = (TextView) Instance.findViewById(R.id.tvBubbleTongZhi);
		// The badge stays hidden until a count greater than zero arrives.
		tvBubbleTongZhi.setVisibility(View.GONE);
		// On first show a logged-in user's count is requested here and again in onResume, which
		// always calls AsynLoadData.
		if (mApplication.isLogin()) {
			AsynLoadData();
		}
		
		View v = Instance.findViewById(R.id.TvNoData);
		
		// The layout may lack TvNoData, so the lookup is null-checked.
		if(v != null){
			v.setVisibility(View.GONE);
		}

	}

	/**
	 * A null view or a view without a tag is logged and ignored, and tags with no matching case do
	 * nothing. The tag is parsed through toString, so Integer tags work.
	 */
	public void myCenterBtnClick(View view) {
		if (view == null) {
			LD.d(" view is null------------------------------>");
			return;
		} else if (view.getTag() == null) {
			LD.d(" view.getTag() ------------------------------>");
			return;
		}

		int tag = Integer.valueOf(view.getTag().toString());
		switch (tag) {

		case 2: // 我的采购
			Instance.startActivity(new Intent(Instance,
					Cotton_CaiGouListAct.class));
			break;
		case 3: // 我的关注

			Instance.startActivity(new Intent(Instance, Cotton_MyGuanZhu.class));

			break;
		case 4: // 我的通知
			Instance.startActivity(new Intent(Instance,
					Cotton_TongZhiAct.class));
			break;
		case 5: // 查询习惯
			Instance.startActivity(new Intent(Instance,
					Cotton_SearchHistoryPriceAct.class));
			break;
		case 6: // 关于我们
			goSimplePage(Cotton_SimplePageAct.PageType.About);
			break;
		case 7: // 我要查看

			Instance.startActivity(new Intent(Instance, Cotton_TiaoKuanAct.class));
			break;
		case 8: // 系统设置
			Instance.startActivity(new Intent(Instance, Cotton_SettingAct.class));
			break;

		case 9: // 我的监控
			// Opens a web screen with a title and url passed as extras.
			Intent intent = new Intent(Instance, Cotton_WebViewAct.class);
			intent.putExtra("title", getString(R.string.my_monitor));
			intent.putExtra("url", "http://webapp.tradehub.example/getmonitor.aspx");
			Instance.startActivity(intent);

			break;

		}

	}
	/**
	 * The page type travels as an int extra under "pageType".
	 */
	private void goSimplePage(int pageType) {

		Intent intent = new Intent();

		intent.setClass(Instance, Cotton_SimplePageAct.class);
		intent.putExtra("pageType", pageType);
		

		Instance.startActivity(intent);

	}

	private void AsynLoadData() {

		// AsynHelper takes two callbacks: run builds the map, and QueryDo receives whatever map
		// run returned.
		asynHelper.Query(new AsynHelper.AsynRun(){

			@Override
			public Object run() {
				 
				// Only the notification count is requested, so "guanzhu" always holds an empty
				// string.
				String GuanZhuStr = "";
				String TongZhiStr = "";
				Map<String,String> params = new HashMap<String,String>();
				//获得通知的个数
				params.put("apiname", "gmc");
				// The user id comes from the application-wide mXiaoQu object.
				params.put("UserID",
						String.valueOf(mApplication.mXiaoQu.getUserId()));				
				params.put("Item",  "9");

				// The raw answer text is stored under "tongzhi" and parsed later in QueryDo.
				TongZhiStr = ApiTool.requestApi(params);

				HashMap map = new HashMap();
				map.put("guanzhu", GuanZhuStr);
				map.put("tongzhi", TongZhiStr);
				return map;
				
			}}, new AsynHelper.AsynCallBackObj(){

				@Override
				public void QueryDo(Object obj) {
					HashMap map = (HashMap) obj;					
					JsonModel jsonmodel = mkAppHelper.getJsonModelByStr(map
							.get("tongzhi").toString());
					// keep only the digits of the content. An error answer, or content with no digit,
					// hides the badge.
					String str = jsonmodel.getError() > 0 ? "" : String.valueOf(jsonmodel.getContent()).replaceAll("\\D+", "");
					if (str != null && !str.isEmpty()) { // 请求成功

						// Integer.parseInt throws NumberFormatException if the digits exceed the
						// int range.
						int num = Integer.parseInt(str);
						// The count is divided by ten, rounding down. Example: content "35" gives
						// 3 and the badge shows "3"; "9" gives 0 and the badge is hidden; "a1b2"
						// keeps "12" and gives 1.
						num = num / 10;
						if (num < 1) {
							tvBubbleTongZhi.setVisibility(View.GONE);
						}else{
							tvBubbleTongZhi.setText(String.valueOf(num));
							tvBubbleTongZhi.setVisibility(View.VISIBLE);
						}
					} else {
						tvBubbleTongZhi.setVisibility(View.GONE);
					}
				
				}});
		
		
		
	}
}
