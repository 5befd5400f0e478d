/*
 * Builds a styled Android dialog from a fixed layout with a title, a content text, a title icon
 * and two buttons, and exposes setters and getters for those views. Both buttons follow one path:
 * the click first calls the matching method of an optional callback, then dismisses the dialog, so
 * a caller reacts to a choice without closing anything itself. The callback is read at click time,
 * so it may be set at any point before the user taps.
 */
package com.jaldano.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaro.cottonphone.R;

public class KDialog {
	TextView TvDialogTitle;
	TextView TvDialogContent;
	Button BtnDialogOk;
	Button BtnDialogNo;
	Context context;
	/**
	 * Optional; while it is null, a button tap only dismisses the dialog.
	 */
	Dialogcallback dialogcallback;

	public ImageView getImgTitleIco() {
		return ImgTitleIco;
	}

	public void setImgTitleIco(ImageView imgTitleIco) {
		ImgTitleIco = imgTitleIco;
	}

	ImageView ImgTitleIco;
	Dialog dialog;

	public KDialog(Context con) {
		this.context = con;

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog);

		TvDialogTitle = (TextView) dialog.findViewById(R.id.TvDialogTitle);
		TvDialogContent = (TextView) dialog.findViewById(R.id.TvDialogContent);
		BtnDialogOk = (Button) dialog.findViewById(R.id.BtnDialogOk);
		BtnDialogNo = (Button) dialog.findViewById(R.id.BtnDialogNo);
		ImgTitleIco = (ImageView) dialog.findViewById(R.id.ImgTitleIco);

		BtnDialogOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialogcallback != null) {
					dialogcallback.dialogBtnOkClick();
				}
				dialog.dismiss();
			}
		});
		BtnDialogNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogcallback != null) {
					dialogcallback.dialogBtnNoClick();
				}
				dialog.dismiss();
			}
		});
	}

	public void setTitle(String txt) {
		TvDialogTitle.setText(txt);
	}

	public void setContent(String txt) {
		TvDialogContent.setText(txt);
	}

	public void setBtnOkText(String txt) {
		BtnDialogOk.setText(txt);
	}
	public Button getBtnOk(){
		return BtnDialogOk;
	}
	public Button getBtnNo(){
		return BtnDialogNo;
	}

	public TextView getDialogTitleTv() {
		return TvDialogTitle;
	}

	public TextView getDialogContentTv() {
		return TvDialogContent;
	}

	public void setBtnNoText(String txt) {
		BtnDialogNo.setText(txt);
	}

	public void setDialogCallback(Dialogcallback dc) {
		this.dialogcallback = dc;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Dialog.hide only makes the window invisible, so a later show brings back the same dialog,
	 * while dismiss below removes it.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface Dialogcallback {
		public void dialogBtnOkClick();

		public void dialogBtnNoClick();
	}
}
