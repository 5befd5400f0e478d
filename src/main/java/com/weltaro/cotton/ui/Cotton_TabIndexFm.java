/*
 * Builds the home tab from two results fetched in one background job: the index ad list and a text
 * page requested with apiname "gsc" and the About page type. Once the activity exists, init
 * gathers the helpers, finds the content container and starts initContent. Its callback runs after
 * the job finishes. The callback renders the returned text as HTML, then calls initAd, which
 * builds an ad pager from the loaded list and adds it to the container. The ShowRightListener
 * interface declares a single toggleRight callback.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.ViewPagerAd;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.AdDao;
import com.weltaro.cotton.dao.JsonModelDao;
import com.weltaro.cotton.domain.MKAd;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Cotton_TabIndexFm extends Fragment {
	private Activity Instance;
	private KDialog kDialog;
	private BaseApplication mApplication;
	private MKAppHelper mkAppHelper;
	private SettingsManager settingsManager;
	private CommonManager comManager;
	private AsynHelper asynHelper;
	private JsonModelDao jmDao;
	private ShowRightListener srListener;
	private RelativeLayout rellayContent;
	/**
	 * Starts empty in init and is replaced by the background job; initAd must not run until that
	 * job has finished.
	 */
	private ArrayList<MKAd> adList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cotton_tab_index, container, false);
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

	@SuppressLint("NewApi")
	private void init() {
		// Instance must be set first, because every helper and view lookup below goes through it.
		Instance = getActivity();
		jmDao = new JsonModelDao();
		asynHelper = new AsynHelper(Instance);
		mApplication = (BaseApplication) Instance.getApplication();
		mApplication.addActivity(Instance);
		comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);
		// Looked up through the host activity, so the tab layout must already be attached; initAd
		// adds the ad view to this container.
		rellayContent = (RelativeLayout) Instance.findViewById(R.id.relIndexProductContent);
		adList = new ArrayList<MKAd>();
		initContent();
	}

	private void initAd() {
		// Inflates a new ad layout on each call and hands its pager, indicator group and the
		// current adList to ViewPagerAd, so calling it twice adds a second pager.
		View view = LayoutInflater.from(Instance).inflate(R.layout.ad, null);
		ViewPager adv_pager = (ViewPager) view.findViewById(R.id.adv_pager);
		LinearLayout group = (LinearLayout) view.findViewById(R.id.viewGroup);
		ViewPagerAd va = new ViewPagerAd(Instance, adv_pager, group, adList);
		va.initViewPager();
		rellayContent.addView(view);
	}

	private void initContent() {
		asynHelper.Query(new AsynHelper.AsynRun() {

			@Override
			public Object run() {
				AdDao adDao = new AdDao();
				// Assigns the field from the worker thread; the callback reads it only after this
				// job completes.
				adList = adDao.getIndexAd();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "gsc");
				paramMap.put("typeid", String.valueOf(Cotton_SimplePageAct.PageType.About));
				// The last argument is 3 * 24 * 60 * 60 = 259200, which is three days counted in
				// seconds. The returned string becomes the callback's object.
				String json = jmDao.runApiReturnString(paramMap, true, 3 * 24 * 60 * 60);
				return json;
			}
		}, new AsynHelper.AsynCallBackObj() {

			@Override
			public void QueryDo(Object object) {
				TextView tvContent = (TextView) Instance.findViewById(R.id.tvContent);
				// Renders the returned string as HTML into the page's text view.
				tvContent.setText(Html.fromHtml(object.toString()));
				// Runs after adList has been filled by the job, so the pager gets the loaded ads.
				initAd();
			}
		});
	}

	public interface ShowRightListener {
		public void toggleRight();
	}
}
