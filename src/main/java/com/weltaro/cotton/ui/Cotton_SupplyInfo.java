/*
 * Shows one cotton offer and lets the user bid a price, buy at the seller's offer price, or send a
 * plain message, then submits the choice to the server and shows the returned price breakdown.
 * init wires the views, dispatches clicks by view tag, loads the port list and an HTML detail
 * sheet, fires a weight request, and registers an SMS receiver that copies a six-character code
 * into an open code popup. On submit, clickSubmit checks the current tab, submitThread calls
 * submitInfo off the UI thread, and submitHandler passes the reply to showResult. showResult picks
 * a follow-up popup from the server's Type value. These steps share currentTabID,
 * currentGangKouID, action, dialog and vcodeTime; timeCall drives a countdown through vcodeTime.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldano.view.KDialog;
import com.jaldano.view.MoveView;
import com.jaldano.view.NumberKeyView;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.JsonModelDao;
import com.weltaro.cotton.domain.CoPort;
import com.weltaro.cotton.domain.JsonList;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.HttpHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.ToastHelper;
import com.weltaro.cottonphone.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cotton_SupplyInfo extends BaseTitleActivity {
	private Product product;
	private CheckBox cbCredit;
	private RadioButton btnBuy;
	private RadioButton btnSale;
	private RadioButton btnOnlySend;
	private LinearLayout linBuyBox;
	private LinearLayout linSaleBox;
	private LinearLayout linOnlySendBox;
	private LinearLayout linlayGKList;
	private ImageView imgFav;

	/**
	 * Port row button that currently carries the check icon; gangKouClick clears its icon before
	 * marking the newly chosen row.
	 */
	private Button prvClickGk;
	private Button btnGangkou;
	private LinearLayout linlayGangKou;
	private RelativeLayout linResult;
	private EditText etPrice;// 限价
	private EditText etContent;// 只发消息编辑框
	private TextView tvResultPrice;
	private TextView tvResultlTotalPrice;
	private TextView tvResultWeight;
	private TextView tvResultNum;
	private TextView tvResult1;
	private RelativeLayout RelLayLoadingLayer;
	private BaseApplication mApplication;
	private MKAppHelper mkAppHelper;
	private ProgressBar PbLoading;
	/**
	 * Holds the tag of the chosen port row, which is the CoPort ID; "-1" means no port chosen yet,
	 * and clickSubmit stops the bid and buy tabs while it holds that value.
	 */
	private String currentGangKouID = "-1"; // 当前选中GK
	/**
	 * Equals the tag (1, 2 or 3) of the last tab passed to tabClick; it starts at 1 to match the
	 * buy tab being checked in init.
	 */
	private int currentTabID = 1; // 当前选中Tab
	private ButtonClickListener btnClickListerner;
	private AsynHelper asynHelper;
	private KDialog kDialog;
	private JsonModelDao dao;
	private WebView webView;
	private ProgressBar pbLoadingWebView;
	private RelativeLayout rootView;
	/**
	 * Content view of the popup currently attached, or null; removeDialog detaches it and resets
	 * it to null.
	 */
	private View dialog;
	/**
	 * Seconds left in the code countdown; sendCode and timeCall reset it to 180, and removeDialog
	 * sets it to -1.
	 */
	private int vcodeTime = 180;
	/**
	 * The OK button shows this text when the countdown ends; its click handler compares the label
	 * with this text to decide whether to resubmit.
	 */
	private String reSendTxt = "重新发送";
	/**
	 * Either empty or "postprice"; showResult sets it when the server asks for confirmation, and
	 * submitInfo sends it with one request and then clears it.
	 */
	private String action = "";
	private TextView tvOfferPrice;
	private TextView tvTopBidPrice;
	private NumberKeyView numberKeyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of init.
		unregisterReceiver(smsReceiver);
	}

	private void init() {
		super.setContentLayout(R.layout.cotton_act_applyinfo);

		// Every later step reads this Serializable extra, so the activity must be started with a
		// "product" extra present.
		product = (Product) getIntent().getSerializableExtra("product");

		TvTitleText.setText(getString(R.string.product_supply_info_title));
		TvTitleRightBtn.setVisibility(View.VISIBLE);
		PbLoading = (ProgressBar) findViewById(R.id.PbLoading);
		btnClickListerner = new ButtonClickListener();
		kDialog = new KDialog(this);
		mApplication = (BaseApplication) getApplication();
		mkAppHelper = new MKAppHelper(this);
		asynHelper = new AsynHelper(this);
		dao = new JsonModelDao();
		webView = (WebView) findViewById(R.id.webView);
		pbLoadingWebView = (ProgressBar) findViewById(R.id.pbLoadingWebView);
		rootView = (RelativeLayout) findViewById(R.id.rootView);

		RelLayLoadingLayer = (RelativeLayout) findViewById(R.id.RelLayLoadingLayer);
		RelLayLoadingLayer.setVisibility(View.GONE);
		btnBuy = (RadioButton) this.findViewById(R.id.btnBuy);
		// Starting on the buy tab matches the initial currentTabID of 1.
		btnBuy.setChecked(true);
		btnSale = (RadioButton) this.findViewById(R.id.btnSale);
		btnOnlySend = (RadioButton) this.findViewById(R.id.btnOnlySend);
		linBuyBox = (LinearLayout) this.findViewById(R.id.linBuyBox);
		linSaleBox = (LinearLayout) this.findViewById(R.id.linSaleBox);
		linOnlySendBox = (LinearLayout) this
				.findViewById(R.id.linOnlySendBox);
		linlayGangKou = (LinearLayout) this.findViewById(R.id.linlayGangKou);
		btnGangkou = (Button) this.findViewById(R.id.btnGangkou);
		etPrice = (EditText) this.findViewById(R.id.etPrice);
		etContent = (EditText) this.findViewById(R.id.etContent);
		cbCredit = (CheckBox) this.findViewById(R.id.cbCredit);

		// The label shows the seller's offer price; submitInfo sends that same value as Price when
		// this tab is chosen.
		btnSale.setText("以卖家报价(" + product.getOfferPrice() + "美元/磅)购买:");
		// Tapping the price field switches to the bid tab, so its box and state follow the field.
		etPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tabClick(btnBuy);
			}
		});
		etPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {

				// On Done the soft keyboard is hidden; returning false lets the default editor
				// action still run.
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				}
				return false;
			}
		});

		linlayGKList = (LinearLayout) this.findViewById(R.id.linlayGKList);
		linResult = (RelativeLayout) this.findViewById(R.id.linResult);

		tvResultPrice = (TextView) this.findViewById(R.id.tvResultPrice);
		tvResultlTotalPrice = (TextView) this
				.findViewById(R.id.tvResultlTotalPrice);
		tvResultWeight = (TextView) this.findViewById(R.id.tvResultWeight);
		tvResultNum = (TextView) this.findViewById(R.id.tvResultNum);
		tvResult1 = (TextView) this.findViewById(R.id.tvResult1);

		// These tags are the switch keys in ButtonClickListener: 1 to 3 select tabs, 4 toggles the
		// port list, 200 (a tap on the buy box) closes it, and 201 submits.
		btnBuy.setTag(1);
		btnSale.setTag(2);// 直接下单
		btnOnlySend.setTag(3);
		btnGangkou.setTag(4);// 显示港口
		linBuyBox.setTag(200);// 关闭港口列表
		TvTitleRightBtn.setTag(201);

		btnBuy.setOnClickListener(btnClickListerner);
		btnSale.setOnClickListener(btnClickListerner);
		btnOnlySend.setOnClickListener(btnClickListerner);
		btnGangkou.setOnClickListener(btnClickListerner);
		linBuyBox.setOnClickListener(btnClickListerner);
		TvTitleRightBtn.setOnClickListener(btnClickListerner);

		imgFav = (ImageView) findViewById(R.id.imgFav);
		tvOfferPrice = (TextView) findViewById(R.id.tvOfferPrice);
		tvTopBidPrice = (TextView) findViewById(R.id.tvBidPrice);

		// A star status of 1 shows the favourite icon selected; any other value shows it cleared.
		if (product.getStarStatus() == 1) {
			imgFav.setSelected(true);
		} else {
			imgFav.setSelected(false);
		}
		imgFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The status flips between 0 and 1 and the icon is updated before the request is
				// sent; asynCallback only shows a dialog when the reply has a non-zero error.
				if (product.getStarStatus() == 0) {
					product.setStarStatus(1);
					imgFav.setSelected(true);
				} else {
					product.setStarStatus(0);
					imgFav.setSelected(false);
				}

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("APIName", "ms");
				paramMap.put("UserID", String.valueOf(
						mApplication.mXiaoQu.getUserId()));
				paramMap.put("ProID", String.valueOf(product.getID()));
				paramMap.put("IsStar", String.valueOf(product.getStarStatus()));
				paramMap.put("Action", "post");
				asynHelper.QueryApi(paramMap, asynCallback);
			}
		});
		ImageView imgDetail = (ImageView) findViewById(R.id.imgDetail);
		imgDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("product", product);
				intent.setClass(Cotton_SupplyInfo.this,
						Cotton_ProductDetailAct.class);
				// The detail screen reports back through onActivityResult, which handles result
				// code 100001.
				startActivityForResult(intent, 0);
			}
		});

		tvOfferPrice.setText(product.getOfferPriceShow());
		tvTopBidPrice.setText(product.getTopBidPrice());
		// The strike-through flag is OR-ed into the paint's existing flags, so other flags on the
		// text stay set.
		if(product.isHasLine()){
			tvTopBidPrice.getPaint().setFlags(tvTopBidPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvTopBidPrice.getPaint().setColor(Color.BLACK);
		}
		
		// When the offer is shown as the negotiable-price text, the buy-at-offer tab is hidden and
		// only the bid and message tabs remain.
		if(product.getOfferPriceShow()!=null&&product.getOfferPriceShow().equals("自由议价")){
			btnSale.setVisibility(View.GONE);
		}

		// The asset is a String.format template; the eleven values fill its placeholders in this
		// order, so the template and the argument list must stay in step.
		String str = mkAppHelper.readAssetsFileToString(this,
				"productinfo.html");
		str = String.format(str, product.getCone(), product.getCtwo(),
				product.getLeaf(), product.getStp(), product.getMic(),
				product.getStr(), product.getLRR(), product.getBales(),
				product.getReduced(), product.getCropYear(),
				product.getWareHouse());

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The charset is given in the MIME type, which matches the default text encoding set just
		// above.
		webView.loadData(str, "text/html; charset=UTF-8", null);
		webView.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// The loading spinner is hidden at the first resource load callback instead of at
			// onPageFinished.
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				pbLoadingWebView.setVisibility(View.GONE);
			}
		});

		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		TvTitleRightBtn.setText("提交");
		// The back button returns the current star status with result code 100001, the same code
		// onActivityResult expects from the detail screen.
		TvTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.putExtra("result", product.getStarStatus());
				setResult(100001, in);
				finish();
			}
		});

		// Both calls only start asynchronous work; the port rows appear when the qplist reply
		// arrives.
		initGKList();
		getWeight();

		// 自动获取验证码
		smsReceiver = new SmsReciver();
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_ACTION);
		registerReceiver(smsReceiver, filter);
		numberKeyView = new NumberKeyView(this);
		// The number keyboard view is added on top of the root layout alongside the popups.
		rootView.addView(numberKeyView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100001 is handled; any other code leaves the star state unchanged.
		switch (resultCode) {
		case 100001:
			// The detail screen's star status is copied in and then set as this activity's own
			// result, so it reaches the caller whenever this screen finishes.
			int result = data.getExtras().getInt("result");
			product.setStarStatus(result);
			if (result > 0) {
				imgFav.setSelected( true );
			} else {
				imgFav.setSelected( false );
			}

			Intent in = new Intent();
			in.putExtra("result", product.getStarStatus());
			setResult(100001, in);
			break;
		}
	}

	// 自动获取验证码
	class SmsReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Incoming SMS PDUs arrive under the "pdus" extra, one byte array per message part.
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				Object[] smsObj = (Object[]) bundle.get("pdus");

				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage
							.createFromPdu((byte[]) object);
					Date date = new Date(msg.getTimestampMillis());// 时间
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					format.format(date);
					System.out.println("number:"
							+ msg.getOriginatingAddress() + "  time:"
							+ msg.getTimestampMillis());

					// Each message part is searched separately for a standalone six-character
					// alphanumeric token.
					String vcode = getyzm(msg.getDisplayMessageBody(), 6);
					// The code field exists only while a code popup is attached, so messages that
					// arrive at other times are not written anywhere.
					EditText etVcode = (EditText) findViewById(R.id.etVcode);
					if (etVcode != null) {
						etVcode.setText(vcode);
					}
				}
			}
		}
	}

	SmsReciver smsReceiver = null;

	private static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * The lookbehind and lookahead demand exactly YZMLENGTH characters with no letter or digit on
	 * either side; with length 6, "code 123456." yields "123456", while "1234567" yields nothing
	 * because no six-character run inside it has clear edges.
	 */
	public String getyzm(String body, int YZMLENGTH) {
		String b = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + YZMLENGTH
				+ "})(?![a-zA-Z0-9])";
		Pattern p = Pattern.compile(b);
		Matcher m = p.matcher(body);
		// Stays null when no token matches.
		String s = null;
		if (m.find()) {
			s = m.group(0);
		}
		return s;

	}

	/** 获取分等量信息 */
	private void getWeight() {
		// The request is fire-and-forget: run discards the HTTP response and the callback does
		// nothing.
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				int bid = product.getBid(); // 预售id
				boolean read = false;

				if (product.getRead() != null && product.getRead()) {
					read = true;
				}
				// bid is appended only when positive, and read is true only when getRead is
				// non-null and true; for example ID 55 with bid 0 and read null ends with
				// "?proId=55&read=false".
				String api = "http://webapp.fibre-market.example/api/getWeight?proId="
						+ product.getID();
				if (bid > 0) {
					api += "&bid=" + bid;
				}
				if (read) {
					api += "&read=true";
				}else{
					api += "&read=false";
				}
				LD.d(api);
				HttpHelper.getHttpContent(api);
				return null;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(final Object obj) {
			}
		});
	}

	private void initGKList() {
		// The qplist reply is parsed in the callback on the main thread, where initGKListViews
		// adds one row per port.
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public String run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "qplist");
				String result = ApiTool.requestApi(paramMap);
				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(final Object obj) {
				// The JSON envelope is parsed first; if parsing fails or content is null, the list
				// stays null and initGKListViews adds nothing.
				String json = obj.toString();
				Gson gson = new Gson();
				LinkedList<CoPort> list = null;
				try {
					JsonList jsonList = gson.fromJson(json, JsonList.class);
					Type listType = new TypeToken<LinkedList<CoPort>>() {
					}.getType();

					if (jsonList.getContent() != null) {
						// The content is turned back into JSON and parsed again with the TypeToken
						// list type, so each element becomes a CoPort.
						String jsonlist = gson.toJson(jsonList.getContent());
						list = gson.fromJson(jsonlist, listType);
					}
				} catch (Exception ex) {
					LD.d("BaseDao->getList()->Exception-d>" + ex.toString());
				}
				initGKListViews(list);
			}
		});

	}

	/**
	 * Rows are appended to linlayGKList without clearing it, so each call adds to any rows already
	 * there.
	 */
	private void initGKListViews(LinkedList<CoPort> list) {
		if (list == null) {
			return;
		}
		View view = null;
		int i = 0;
		for (CoPort coPort : list) {
			LD.d(coPort.getPort());
			view = getLayoutInflater().inflate(R.layout.cotton_gk_item, null);
			linlayGKList.addView(view);
			Button btn = (Button) view.findViewById(R.id.gkListBtn);
			// The row button's tag carries the port ID that gangKouClick copies into
			// currentGangKouID.
			btn.setTag(coPort.getID());

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gangKouClick((Button) arg0);
				}
			});

			View line = view.findViewById(R.id.gkListLine);

			btn.setText(coPort.getPort());

			i++;

			// i counts the rows added so far, so only the last row hides its divider; with three
			// ports, the third row's line is hidden.
			if (i == list.size()) {
				line.setVisibility(View.GONE);
			}
		}
	}

	/** 显示港口列表 **/
	private void showSelectGangKou(Boolean isShow) {
		// With true the list toggles between shown and hidden; with false it is always hidden.
		if (isShow) {
			if (linlayGangKou.getVisibility() == View.VISIBLE) {
				linlayGangKou.setVisibility(View.GONE);
			} else {
				linlayGangKou.setVisibility(View.VISIBLE);
			}
		} else {
			linlayGangKou.setVisibility(View.GONE);
		}
	}

	/** 选择港口 **/
	private void gangKouClick(Button btn) {
		// 改变图标
		if (prvClickGk != null) {
			prvClickGk.setCompoundDrawables(null, null, null, null);
		}
		prvClickGk = btn;
		Drawable imgOn = getResources().getDrawable(
				R.drawable.cotton_btn_select_on);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first or the icon would not show.
		imgOn.setBounds(0, 0, imgOn.getMinimumWidth(), imgOn.getMinimumHeight());
		btn.setCompoundDrawables(null, null, imgOn, null);

		// 设置栏目信息
		currentGangKouID = btn.getTag().toString();
		btnGangkou.setText(btn.getText());
		showSelectGangKou(false);
	}

	/** tab点击事件 **/
	private void tabClick(RadioButton btn) {
		// All three tabs are cleared and then only the chosen one is checked, so exactly one radio
		// button stays checked.
		btnBuy.setChecked(false);
		btnSale.setChecked(false);
		btnOnlySend.setChecked(false);
		btn.setChecked(true);

		linBuyBox.setVisibility(View.GONE);
		linSaleBox.setVisibility(View.GONE);
		linOnlySendBox.setVisibility(View.GONE);

		// Focus leaves the price field whenever a tab other than bid is chosen.
		if (!btnBuy.isChecked()) {
			etPrice.clearFocus();
		}

		int btnTag = Integer.valueOf(btn.getTag().toString());
		currentTabID = btnTag;

		// Tabs 1 and 2 both show the bid box, which holds the port selector; tab 3 shows only the
		// message box.
		switch (btnTag) {
		case 1:
			linBuyBox.setVisibility(View.VISIBLE);
			break;
		case 2:
			linBuyBox.setVisibility(View.VISIBLE);
			break;
		case 3:
			linOnlySendBox.setVisibility(View.VISIBLE);
			break;
		}
	}

	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		@Override
		public void onClick(View view) {
			// Every view using this listener must carry a numeric tag, since the tag is parsed as
			// an int to choose the action.
			int btnTag = Integer.valueOf(view.getTag().toString());

			switch (btnTag) {
			// TAB 买、卖、只发消息
			case 1:
			case 2:
			case 3:
				tabClick((RadioButton) view);
				break;
			case 4: // 显示港口菜单
				showSelectGangKou(true);
				break;
			case 200: // 关闭港口菜单
				showSelectGangKou(false);
				break;
			// Tags 9, 12, 13 and 15 take the same path as the port rows and select a port.
			case 9:
			case 12:
			case 13:
			case 15: // 具体港口标签
				gangKouClick((Button) view);
				break;
			case 201: // 提交数据
				clickSubmit((Button) view);

				break;
			}
		}
	}

	/**
	 * Setting vcodeTime to -1 goes with removing the popup; timeCall then finds no OK button and
	 * stops its chain.
	 */
	private void removeDialog() {
		if (dialog != null) {
			// The popup's parent is cast to LinearLayout before the view is removed from it.
			LinearLayout parent = (LinearLayout) dialog.getParent();
			parent.removeView(dialog);

			dialog = null;
			vcodeTime = -1;
		}
	}

	/** 提交数据或者弹出数据 **/
	private void clickSubmit(Button btn) {
		// Any open popup is closed before the inputs are checked, even when the checks then stop
		// the submission.
		removeDialog();
		// 如果为买
		if (currentTabID == 1) {
			// The bid tab needs a price and a port, the buy-at-offer tab needs only a port, and
			// the message tab needs text that is not blank.
			if (etPrice.getText().toString().equals("")) {
				xQAppHelper.showToast("请输入议价金额");
				return;
			}
			if (currentGangKouID == "-1") {
				xQAppHelper.showToast("请选择港口");
				return;
			}
		} else if (currentTabID == 2) {
			if (currentGangKouID == "-1") {
				xQAppHelper.showToast("请选择港口");
				return;
			}
		} else if (btnOnlySend.isChecked()) {
			String msg = etContent.getText().toString();

			if (msg.trim().equals("")) {
				xQAppHelper.showToast("请输入要提交信息");
				return;
			}
		}

		// The loading overlay stays up until submitHandler hides it for either result.
		RelLayLoadingLayer.setVisibility(View.VISIBLE);
		new Thread(new submitThread()).start();
	}

	// 处理UI任务的线程句柄
	private Handler submitHandler = new Handler() {
		// The handler is created with the activity on the main thread, so results posted from
		// submitThread update views there.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any popup still attached, such as the code popup after a successful code submit, is
			// removed before the result is shown.
			removeDialog();
			switch (msg.what) {
			case 1:// 消息提交成功
				RelLayLoadingLayer.setVisibility(View.GONE);

				// The message tab only confirms success and clears the text; the bid and buy tabs
				// pass the reply's content map to showResult.
				if (btnOnlySend.isChecked()) {

					kDialog.getImgTitleIco().setImageResource(
							R.drawable.ico_ok);
					kDialog.setTitle("消息发送成功");
					kDialog.getDialogTitleTv().setTextColor(getResources().getColor(R.color.color_font_green));
					 kDialog.getBtnNo().setVisibility(View.VISIBLE);
					kDialog.getBtnNo().setText("确定");
					kDialog.getBtnOk().setVisibility(View.GONE);
					kDialog.setDialogCallback(dialogcallback);
					kDialog.show();
					etContent.setText("");
				}
				// 如果是报价或下单
				if (!btnOnlySend.isChecked()) {
					LinkedHashMap map = (LinkedHashMap) msg.obj;
					showResult(map);
				}
				break;
			case 0: // 异常
				// Code 0 carries the server's error message as obj, which becomes the dialog
				// title.
				RelLayLoadingLayer.setVisibility(View.GONE);

				// 错误提示

				kDialog.setTitle(msg.obj.toString());
				kDialog.setContent("操作失敗");
				kDialog.setBtnNoText(getString(R.string.product_dialog_add_cart_btn_err));
				kDialog.getBtnOk().setVisibility(View.GONE);
				kDialog.setDialogCallback(null);
				kDialog.show();
				break;
			}

		}
	};

	KDialog.Dialogcallback dialogcallback = new KDialog.Dialogcallback() {

		@Override
		public void dialogBtnOkClick() {

		}

		@Override
		public void dialogBtnNoClick() {

		}
	};

	/** 提交数据线程 */
	public class submitThread implements Runnable {
		@Override
		public void run() {

			Message msg = new Message();
			try {
				// The request starts after a 100 ms pause; an interrupt during the sleep is
				// ignored.
				Thread.sleep(100);

			} catch (Exception e) {
			}
			// submitInfo runs on this worker thread, so its network call stays off the UI thread
			// while it reads the current view values.
			String result = submitInfo();

			JsonModel jsonModel = xQAppHelper.getJsonModelByStr(result);

			// Error 0 sends what 1 with the content map; any other error sends what 0 with the
			// server's message.
			if (jsonModel.getError() == 0) {
				msg.what = 1;
				msg.obj = jsonModel.getContent();
			} else {
				msg.what = 0;
				msg.obj = jsonModel.getMessage();
			}
			submitHandler.sendMessage(msg);
		}
	}

	private void showResult(final LinkedHashMap map) {
		// The reply map must hold every key read here; the price lines are filled before the Type
		// value decides which popup follows.
		if (map != null) {
			linResult.setVisibility(View.VISIBLE);
			tvResultPrice.setText(Html
					.fromHtml("<font color=black size='40'>到岸价($)：</font><font color=red size='40'>"
							+ map.get("CIFPrice").toString() + "</font>"
							+ "<font color=gray>(美元/磅)</font>"));
			tvResultlTotalPrice.setText("总价($):" + map.get("TotalPrice").toString()
					+ "美元");
			tvResultWeight.setText("净重:" + map.get("NetWeight").toString() + "磅≈"
					+ map.get("Dun").toString() + "吨");
			tvResultNum.setText("包数:" + map.get("Bales").toString() + "包");

			CharSequence txt = Html.fromHtml("<p>● 0关税下折算价格："
					+ map.get("Tariff1").toString() + "<p>"
					+ "<p>● 1%关税下折算价格：" + map.get("Tariff2").toString()
					+ "<p>"
					+ "<p>● 滑准税折算价格：<b>" + map.get("Tariff3").toString()
					+ "</b></p>" + "<p>● 滑准税税率：<b>"
					+ map.get("Tariff4").toString() + "</b></p>"
					+ "<p>● 40%关税下折算价格：<b>" + map.get("Tariff5").toString()
					+ "</b></p>");

			tvResult1.setText(txt);

			// Type is parsed through Double, so a value such as 6.0 becomes 6.
			int typeid = Double.valueOf(map.get("Type").toString()).intValue();// 消息类型

			// Type 6 opens the code popup and starts the countdown; Type -1 stores "postprice" and
			// asks for confirmation; any other value shows Msg in a plain popup.
			if (typeid == 6) {// 需输入验证码
				showMoveAlert(true, map.get("Msg").toString());
				sendCode();
			} else if (typeid == -1) {// 需确认后再提交
				action = "postprice";
				showConfirmAlert(map.get("Msg").toString());
			} else {
				showMoveAlert(false, map.get("Msg").toString());
			}
		}
	}

	public class MsgType {

		public static final int PAY = 0; // 下单成功
		public static final int WAITING = 1; // 排队中
		public static final int FAIL = 2; // 排队或下单失败
		public static final int PRICEING = 3; // 已议价未完成
		public static final int VCODE_ERROR = 4; // 验证码错误
		public static final int SEND_VCODE_ERROR = 5; // 验证码发送错误
	}

	/**
	 * 提交报价、下单、消息
	 */
	public String submitInfo() {
		// 获取输入信息
		String ProID;
		String Price;
		String Port;
		String Code = "";
		String Choose;
		boolean IsCif;

		String result;
		// In the message tab only the product, user, text and Choose "2" are sent; the other tabs
		// send price, port, credit flag and Choose "0" for a bid or "1" for buying at the offer
		// price.
		boolean isOnlySend = this.btnOnlySend.isChecked();
		if (isOnlySend) {
			// 设置消息参数
			ProID = product.getID();

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("apiname", "qtp");
			paramMap.put("ProID", ProID);
			paramMap.put("UserID", String.valueOf(
					mApplication.mXiaoQu.getUserId()));
			paramMap.put("Msg", etContent.getText().toString());
			paramMap.put("Choose", "2");
			result = ApiTool.requestApi(paramMap);
		} else {
			// 设置普通参数
			ProID = product.getID();
			Price = etPrice.getText().toString();
			Port = currentGangKouID;
			Choose = "0";
			// The code field exists only while the code popup is attached; otherwise Code stays
			// empty.
			EditText etVcode = (EditText) findViewById(R.id.etVcode);
			if (etVcode != null) {
				Code = etVcode.getText().toString();
			}
			IsCif = cbCredit.isChecked();

			// 类型信息
			if (btnBuy.isChecked()) {
				Choose = "0"; // 买
			} else if (btnSale.isChecked()) {
				Choose = "1"; // 以货定价
				Price = product.getOfferPrice();// 使用卖价
			}
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("apiname", "qtp");
			paramMap.put("ProID", ProID);
			paramMap.put("Price", Price);
			paramMap.put("Port", Port);
			paramMap.put("UserID", String.valueOf(
					mApplication.mXiaoQu.getUserId()));
			paramMap.put("Choose", Choose);
			paramMap.put("IsCif", IsCif ? "true" : "false");

			// A code read from the popup is sent together with action "postprice".
			if (Code != "") {
				paramMap.put("Code", Code);
				paramMap.put("action", "postprice");
			}
			// A pending action from the confirmation popup is sent once and then cleared, so the
			// next submission goes without it.
			if (action != "") {
				paramMap.put("action", action);
				result = ApiTool.requestApi(paramMap);
				action = "";
			} else {
				result = ApiTool.requestApi(paramMap);
			}
		}
		return result;

	}

	/***
	 * 弹出提示窗
	 * 
	 * @param isShowVcode
	 *            是否显示验证码
	 */
	@SuppressLint("NewApi")
	private void showMoveAlert(final boolean isShowVcode, String msg) {
		// The popup content is stored in dialog so removeDialog and the countdown can find it
		// later.
		dialog = getLayoutInflater().inflate(R.layout.cotton_dialog, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setLayoutParams(p);

		final Button btnOk = (Button) dialog.findViewById(R.id.BtnDialogOk);
		final EditText etVcode = (EditText) dialog.findViewById(R.id.etVcode);

		Button btn = (Button) dialog.findViewById(R.id.BtnDialogOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// With a code field, OK either resubmits or sends the typed code; without one, it
				// only closes the popup.
				if (isShowVcode) {
					// When the countdown ends, the button reads reSendTxt, and pressing it
					// resubmits the bid without a code: the server sends a new code and its
					// Type 6 answer opens the popup again.
					if (btnOk.getText().equals(reSendTxt)) {
						clickSubmit(btnOk);
					} else {
						// 验证码比较
						String code = etVcode.getText().toString();
						// An empty code only shows a toast; a non-empty one is sent without
						// showing the loading overlay.
						if (code == null || code.equals("")) {
							xQAppHelper.showToast("请输入验证码");
						} else {
							new Thread(new submitThread()).start();
						}

					}
				} else {
					removeDialog();
				}
			}
		});

		TextView tv = (TextView) dialog.findViewById(R.id.TvDialogTitle);
		String txt = msg;
		// In code mode the server's message is replaced by a prompt that includes the bid price or
		// the seller's offer price.
		if (isShowVcode) {
			etVcode.setVisibility(View.VISIBLE);

			// 弹出验证码窗口
			String price = "";
			if (btnBuy.isChecked()) {
				price = etPrice.getText().toString();
			} else if (btnSale.isChecked()) {
				price = product.getOfferPrice();
			}
			txt = "请输入手机短信验证码，确认以美元" + price
					+ "每磅进行议价，一小时内如果议价被供应商接受才算交易成功";
		}

		tv.setText(txt);

		// The popup is 40 px narrower than the screen and centred; on a 1080 px wide screen it is
		// 1040 px wide at x 20, and always at y 150.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw = dm.widthPixels;// 屏幕宽度

		MoveView mv = new MoveView(this);
		int w = sw - 40;
		mv.setLayoutParams(new ViewGroup.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mv.addView(dialog);

		mv.setX((sw - w) / 2);
		mv.setY(150);
		LD.d((sw - w) / 2 + "--- showMoveAlert ：sw: " + sw + " ,  w:" + w);
		rootView.addView(mv);
	}

	/***
	 * 验证码发送失败后重新下单提示窗
	 * 
	 */
	@SuppressLint("NewApi")
	private void showConfirmAlert(String msg) {
		dialog = getLayoutInflater().inflate(R.layout.dialog, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setLayoutParams(p);

		// 是
		Button btn = (Button) dialog.findViewById(R.id.BtnDialogOk);
		// Yes keeps action set to "postprice", so the resubmitted request carries it.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog();
				RelLayLoadingLayer.setVisibility(View.VISIBLE);
				new Thread(new submitThread()).start();
			}
		});

		// 否
		Button btnNO = (Button) dialog.findViewById(R.id.BtnDialogNo);
		btnNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No closes the popup and drops the pending action, so the next submit is an
				// ordinary request.
				removeDialog();
				action = "";
			}
		});

		TextView tv = (TextView) dialog.findViewById(R.id.TvDialogTitle);
		String txt = "确定提交吗？";
		tv.setText(txt);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw = dm.widthPixels;// 屏幕宽度

		MoveView mv = new MoveView(this);
		int w = sw - 40;
		mv.setLayoutParams(new ViewGroup.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mv.addView(dialog);

		mv.setX((sw - w) / 2);
		mv.setY(150);
		LD.d((sw - w) / 2 + ",,,,,,..........");
		rootView.addView(mv);
	}

	/***
	 * 发送验证码
	 */
	private void sendCode() {
		// The background step does no work; its callback only starts the countdown on the main
		// thread.
		vcodeTime = 180;

		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				return null;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(Object obj) {
				timeCall();
			}
		});

	}

	/***
	 * 验证码倒计时
	 */
	private void timeCall() {
		// Each call waits one second on a worker thread, decrements the counter, and reschedules
		// itself while the count is above 0 and its popup is still the one shown. Starting from
		// 180, the label runs from "确定(179)" down to "确定(1)"; at 0 it shows reSendTxt and the
		// counter resets to 180.
		final Button btn = (Button) findViewById(R.id.BtnDialogOk);

		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
				// The decrement runs on the worker thread, and the callback reads the new value on
				// the main thread.
				vcodeTime--;
				return null;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(final Object obj) {
				// If the popup was removed or replaced, the lookup no longer returns the same
				// button and this chain stops.
				if (btn != findViewById(R.id.BtnDialogOk)) {
					return;
				}
				if (vcodeTime > 0) {
					LD.d(vcodeTime + "");
					timeCall();
					btn.setText("确定(" + vcodeTime + ")");
				} else {
					vcodeTime = 180;
					btn.setText(reSendTxt);
				}
			}
		});
	}

	private boolean isFirst = false;

	/**
	 * 检查是否是用户第一次下单
	 * 
	 */
	private void checkIsFrist() {
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "qfp");
				paramMap.put("ProID", product.getID());
				paramMap.put("UserID", String.valueOf(
						mApplication.mXiaoQu.getUserId()));
				// The reply comes back as a plain string instead of a parsed JsonModel.
				String result = dao.runApiReturnString(paramMap, true, 5L);

				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(final Object obj) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other reply
				// sets false.
				isFirst = Boolean.valueOf(obj.toString());

			}
		});
	}

	private void asyncBidisDel() {
		// The bargain info is looked up with the product ID as offerid.
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "VQueryBargaininfo");
				paramMap.put("offerid", product.getID());
				JsonModel jsonModel = dao.runApi(paramMap, true, 5L);
				return jsonModel;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(final Object obj) {
				JsonModel model = (JsonModel) obj;
				// A positive error shows the server's message and closes this screen.
				if (model.getError() > 0) {
					// 当前没参与议价
					ToastHelper toastHelper = new ToastHelper(
							Cotton_SupplyInfo.this);
					toastHelper.showToast(model.getMessage());

					finish();
				}

			}
		});
	}

	/**
	 * Handles the reply to the star toggle sent from imgFav.
	 */
	private AsynHelper.AsynCallBack asynCallback = new AsynHelper.AsynCallBack() {
		@Override
		public void QueryDo(String msg) {
			JsonModel jsonModel = mkAppHelper.getJsonModelByStr(msg);
			LD.d("msg -------------->" + msg);
			if (jsonModel.getError() != 0) {
				// A new dialog replaces the kDialog field, so later submit results are shown
				// through this new instance.
				kDialog = new KDialog(Cotton_SupplyInfo.this);
				kDialog.setTitle("添加关注");
				kDialog.setContent("添加关注失败");
				kDialog.getBtnOk().setVisibility(View.GONE);
				kDialog.show();
			}
		}
	};
}
