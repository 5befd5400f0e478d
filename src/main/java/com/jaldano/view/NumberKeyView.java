/*
 * An on-screen numeric keypad that types into whichever EditText it was last given. show binds a
 * target field, gives it a highlighted background and makes the pad visible, and hide restores the
 * plain background of the current target and hides the pad. Every key shares one click listener:
 * digit and point keys append their label to the target's text, and the delete key drops the last
 * character. Only the one-argument constructor inflates the keys and starts the pad hidden.
 */
package com.jaldano.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltaro.cottonphone.R;

@SuppressLint("NewApi")
public class NumberKeyView extends LinearLayout {

	@SuppressLint("NewApi")
	public NumberKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public NumberKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public NumberKeyView(Context context) {
		super(context);
		mContext = context;
		initView(context);
		this.setVisibility(GONE);
	}
	private Context mContext;
	//目标输入框
	private EditText mEt;
	
	public void setEditText(EditText et){
		mEt = et;
	}
	
	public boolean getIsShow(){
		return this.getVisibility()==VISIBLE;
	}
	
	public void show(EditText et){
		mEt = et;
		mEt.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.cotton_et_bg_on));
		this.setVisibility(VISIBLE);
	}
	
	public void hide(){
		if(mEt!=null){
			mEt.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.cotton_et_bg));
		}
		this.setVisibility(GONE);
	}
	
	private void initView(Context context){
		// A tap on the pad's root area outside the keys hides the pad.
		RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_numberkey, null);
		rootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
		addView(rootView);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		Button btn0 = (Button) rootView.findViewById(R.id.btnNum0);
		Button btn1 = (Button) rootView.findViewById(R.id.btnNum1);
		Button btn2 = (Button) rootView.findViewById(R.id.btnNum2);
		Button btn3 = (Button) rootView.findViewById(R.id.btnNum3);
		Button btn4 = (Button) rootView.findViewById(R.id.btnNum4);
		Button btn5 = (Button) rootView.findViewById(R.id.btnNum5);
		Button btn6 = (Button) rootView.findViewById(R.id.btnNum6);
		Button btn7 = (Button) rootView.findViewById(R.id.btnNum7);
		Button btn8 = (Button) rootView.findViewById(R.id.btnNum8);
		Button btn9 = (Button) rootView.findViewById(R.id.btnNum9);
		Button btnPoint = (Button) rootView.findViewById(R.id.btnNumPoint);
		btnDel = (LinearLayout) rootView.findViewById(R.id.btnNumDel);
		
		
		btn0.setOnClickListener(listener);
		btn1.setOnClickListener(listener);
		btn2.setOnClickListener(listener);
		btn3.setOnClickListener(listener);
		btn4.setOnClickListener(listener);
		btn5.setOnClickListener(listener);
		btn6.setOnClickListener(listener);
		btn7.setOnClickListener(listener);
		btn8.setOnClickListener(listener);
		btn9.setOnClickListener(listener);
		btnPoint.setOnClickListener(listener);
		btnDel.setOnClickListener(listener);

		//调整按键大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;

		// All eleven keys share this one params object, so each ends up w_screen / 12 pixels tall;
		// on a screen 1080 pixels wide that is 90.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn0.getLayoutParams(); 
		params.height= w_screen/12;
		btn0.setLayoutParams(params); 
		btn1.setLayoutParams(params); 
		btn2.setLayoutParams(params); 
		btn3.setLayoutParams(params); 
		btn4.setLayoutParams(params); 
		btn5.setLayoutParams(params); 
		btn6.setLayoutParams(params); 
		btn7.setLayoutParams(params); 
		btn8.setLayoutParams(params); 
		btn9.setLayoutParams(params); 
		btnPoint.setLayoutParams(params); 
		// The delete key is a LinearLayout with its own params, so its height is copied separately
		// to match the other keys.
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnDel.getLayoutParams(); 
		params2.height= params.height;
		btnDel.setLayoutParams(params2); 
	}
	
	private LinearLayout btnDel;
	/**
	 * Field initializers run before any constructor body, so this listener already exists when
	 * initView registers it. mEt must be set through show or setEditText before the first key
	 * press.
	 */
	private View.OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			String txt;
			if(view==btnDel){
				txt = mEt.getText().toString();
				// Text of zero or one characters becomes empty, and longer text loses its last
				// character, so 12.5 becomes 12.
				if(txt==null||txt==""||txt.length()<=1){
					mEt.setText("");
				}else{
					txt = txt.substring(0, txt.length()-1);
					mEt.setText(txt);
				}
			}else{
				Button btn = (Button) view;
				txt = mEt.getText().toString();
				// Appends the pressed key's label, so 12 followed by the point key gives 12.; the
				// log shows the text before the append.
				mEt.setText(txt + btn.getText());
				Log.d("numberkey",txt);
			}
		}
	};
}
