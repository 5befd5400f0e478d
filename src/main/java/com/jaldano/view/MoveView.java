/*
 * A linear layout that follows the finger: touch down records where inside the view the finger
 * landed, and each move or lift repositions the view so that point stays under the finger, less
 * fixed vertical offsets.
 */
package com.jaldano.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MoveView extends LinearLayout {

	@SuppressLint("NewApi")
	public MoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MoveView(Context context) {
		super(context);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mRawX = event.getRawX();
		int statusHeight = 50;
		mRawY = event.getRawY() - statusHeight;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateWindowPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateWindowPosition();
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so the move and up events keep arriving here.
		return true;
	}

	@SuppressLint("NewApi")
	private void updateWindowPosition() {
		// For example, a touch down at local (20, 10) and then a raw point of (300, 400) gives x =
		// 300 - 20 = 280 and y = 400 - 50 - 10 - 80 = 260.
		this.setX((int) (mRawX - mStartX));
		this.setY((int) (mRawY - mStartY-80));
	}

	private float mRawX;
	private float mRawY;
	private float mStartX;
	private float mStartY;
}
