/*
 * Loads images from URLs on background threads and caches them per instance as soft references
 * keyed by URL. loadDrawable returns a cached drawable at once while its reference is still live.
 * Otherwise it returns null, downloads the image on a new thread, and posts the result to a
 * Handler on the calling thread, which caches it and then calls the ImageCallback.
 */
package com.weltaro.cotton.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private Context context;
	
    public AsyncImageLoader() {
    	
	}
    
    public AsyncImageLoader(Context context) {
    	this.context=context;
	}
    
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
        public void imageLoaded(Drawable imageDrawable,String fileName,Context context);
    }
    
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
       // An empty file name selects the one-argument callback, which does not use the context.
       return loadDrawable(imageUrl, callback, "", null);
    }
    
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback,final String fileName,final Context context) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            // A reference the collector has cleared, or a cached failed load that holds null,
            // falls through to a new download.
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
      
        // One Handler is made per call on the calling thread, so both the cache update and the
        // callback run there, and that thread needs a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
            	imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
            	// fileName must not be null; any non-empty name selects the three-argument
            	// callback with the saved context.
            	if(fileName.equals("")){
            		callback.imageLoaded((Drawable) message.obj);
            	}
            	else{
            		callback.imageLoaded((Drawable) message.obj,fileName,context);
            	}
            }
        };
        
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                
                try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
                
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        // Null means the result will come through the callback. Two calls for the same uncached
        // URL each start their own download.
        return null;
    }
    
    protected Drawable loadImageFromUrl(String imageUrl) {		    	
    	Drawable resultDrawable=null;
    	try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		byte[] tempStorage = new byte[8192]; 
    		options.inTempStorage =tempStorage; 
    		BufferedInputStream buf = new BufferedInputStream(new URL(imageUrl).openStream());
    		Bitmap bitmapImage = BitmapFactory.decodeStream(buf);
    		buf.close();
    		
    		resultDrawable= new BitmapDrawable(bitmapImage);
    	}
        catch (Exception e){ 
        	// Any failure is logged and gives null, which is then cached and passed to the
        	// callback like a real image.
        	LD.d("RuntimeException--->"+ e.toString()+",url--->"+imageUrl);
        } 
        return resultDrawable;
    	
    }
}
