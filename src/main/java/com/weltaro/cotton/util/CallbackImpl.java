/*
 * Puts a loaded drawable into one ImageView with a fade from 10% to full opacity. The one-argument
 * form fades over 500 ms. The three-argument form fades over 1000 ms and then converts the
 * drawable to a bitmap and saves it under the given file name. A null drawable leaves the view
 * unchanged in both forms.
 */
package com.weltaro.cotton.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class CallbackImpl implements AsyncImageLoader.ImageCallback {
        private ImageView imageView;
        public CallbackImpl(ImageView iv) {
                this.imageView = iv;
        }
        @Override
        public void imageLoaded(Drawable imageDrawable) {
                if (imageDrawable != null) {
                        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                        aa.setDuration(500);                   
                        imageView.setImageDrawable(imageDrawable);
                        imageView.startAnimation(aa);
                }
                
        }

		@Override
		public void imageLoaded(Drawable imageDrawable, String fileName,
				Context context) {
			if (imageDrawable != null) {
                AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                aa.setDuration(1000);                   
                imageView.setImageDrawable(imageDrawable);
                imageView.startAnimation(aa);
                // A failed conversion or save is printed and swallowed; the image stays on screen.
                try {
                	MKAppHelper helper = new MKAppHelper(context);
                	Bitmap bitmap=FormatTools.getInstance().drawable2Bitmap(imageDrawable);
                    helper.saveBitmapToFile(bitmap, fileName);
				} catch (Exception ex) {
					System.out.println("CallbackImpl.java------>"+"fileName--->"+fileName+",,ex-->"+ex.toString());
				}
        }
			
		}	

}
