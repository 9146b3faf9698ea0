/*
 * Wraps an inflated ImageView in a RelativeLayout and fills it with images that Picasso loads from
 * a URL, a drawable resource, a local file, or an S3 object cached on external storage. Every
 * setImage overload looks up the inner ImageView again and passes Picasso an ImageCallback, whose
 * onError swaps in the emptyStateId drawable when one was set. The S3 path downloads on a
 * background thread and returns to the thread that built the view through mHandler, which runs
 * mUpdateS3Image to load the cached file. The eraseBG transformation clears white or transparent
 * borders before display, for file loads and for URL loads on Lollipop and later.
 */
package com.belvatec.futbol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.PersistableTransfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.internal.S3ProgressListener;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belvatec.futbol.R;

import java.io.File;

public class gxuImageView extends RelativeLayout {
	private ImageView img;
	private IMAGE_CONTENT_MODE contentMode;
	private ProgressBar progressBar;
    private int emptyStateId;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view; S3 completion comes back through it.
     */
    final Handler mHandler = new Handler();
    LayoutInflater mInflater;
    
 // Create runnable for posting
    final Runnable mUpdateS3Image = new Runnable() {
        public void run() {
            setImage(mFile);
        }
    };
    /**
     * Target of the current S3 download or cached copy; null until setImage(path, key) is first
     * called.
     */
    private File mFile = null;
    private Context mContext;
    public gxuImageView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();
    }

    public IMAGE_CONTENT_MODE getContentMode() {
        return contentMode;
    }

    /**
     * FIT and FILL both map to CENTER_CROP; a null mode matches no branch and leaves the current
     * scale type in place.
     */
    public void setContentMode(IMAGE_CONTENT_MODE contentMode) {
        this.contentMode = contentMode;
        if (contentMode == IMAGE_CONTENT_MODE.FILL) {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (contentMode == IMAGE_CONTENT_MODE.CENTERINSIDE) {
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (contentMode == IMAGE_CONTENT_MODE.FIT) {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (contentMode == IMAGE_CONTENT_MODE.FITXY) {
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public enum IMAGE_CONTENT_MODE {
        FIT,
        FILL,
        CENTERINSIDE,
        FITXY
    }

    public gxuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();
    }

    public gxuImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        init();
    }

    /**
     * Each constructor sets mInflater before calling this, because the inflate call needs it; the
     * layout is attached to this view and the inner image is given match-parent size in both
     * directions.
     */
    private void init() {
        mInflater.inflate(R.layout.gxu_image_view, this);
        img = (ImageView) findViewById(R.id.gxu_image_view_image);
        img.setLayoutParams(new android.widget.RelativeLayout.LayoutParams( android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setImage(String url) {
        // Looked up again from the inflated layout, and the result replaces the field that init
        // set.
        img = (ImageView) findViewById(R.id.gxu_image_view_image);

        // No transform or placeholder here: the URL is shown as loaded, and on failure
        // ImageCallback falls back to emptyStateId.
        Picasso.with(getContext()).load(url).into(img, new ImageCallback(progressBar) {
        });
    }
    
    public void setImage(String url, boolean hasPlaceHolder) {
        img = (ImageView) findViewById(R.id.gxu_image_view_image);
        
        // The edge-erasing transform is applied only on Lollipop and above. Older versions show
        // the image as loaded. In both cases emptyStateId, when set, is shown while the image is
        // loading; Picasso refuses a placeholder resource of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {  
        Picasso.with(getContext()).load(url).transform(new eraseBG()).placeholder(emptyStateId > 0 ? getResources().getDrawable(emptyStateId) : null).into(img, new ImageCallback(progressBar) {
        });
        }
        else
        {
        	Picasso.with(getContext()).load(url).placeholder(emptyStateId > 0 ? getResources().getDrawable(emptyStateId) : null).into(img, new ImageCallback(progressBar) {
            });
        }
    }

    /**
     * ImageCallback.onError also calls this overload, passing emptyStateId.
     */
    public void setImage(int resource) {
        img = (ImageView) findViewById(R.id.gxu_image_view_image);
        Picasso.with(getContext()).load(resource).into(img, new ImageCallback(progressBar) {
        });
    }
 

    //Method for paint the image in the view
    public void setImage(File file)
    {
    	img = (ImageView) findViewById(R.id.gxu_image_view_image);
        // This overload applies eraseBG on every platform version, unlike the URL loads.
        Picasso.with(getContext()).load(file).transform(new eraseBG()).into(img, new ImageCallback(progressBar) {
        });
    }
    
    /**
     * The bucket key is path + key joined with no separator, so path must end with one; for
     * example, path "teams/" and key "logo.png" request "teams/logo.png" and cache it as
     * "logo.png" in the external storage root.
     */
    public void setImage(final String path, final String key) 
    {
    	//It creates the file and if the file already exists it uses it without recreating again
    	mFile = new File(Environment.getExternalStorageDirectory(), key);
    	// A file already present under that name is displayed directly, and no request is made.
    	if (mFile.exists())
    	{
    		setImage(mFile);
    	}
    	else
    	{
    		//still ok, we need to download the file
    		//S3 Stuff
    	    final String bucket_name = mContext.getString(R.string.amazon_s3_bucket);
    	    
    	    // Initialize the Amazon Cognito credentials provider
    	    CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
    	            mContext,
    	            this.getContext().getString(R.string.amazon_s3_identity_pool), // Identity Pool ID
    	            Regions.US_EAST_1 // Region
    	    );
    	    // A new credentials provider and transfer manager are built on every cache miss.
    	    final TransferManager transferManager =  new TransferManager(credentialsProvider);
    		final GetObjectRequest request = new GetObjectRequest(bucket_name, path + key );
    	    // The download starts off the calling thread; only the handler post brings the result
    	    // back to the view.
    	    Thread t= new Thread() {

		        public void run() {
			    	// mFile is read when the thread runs, not when it was created, and the object
			    	// is written straight into that file.
			    	final Download download = transferManager.download(request, mFile);
	    	        download.addProgressListener(new S3ProgressListener() {
	    				public void onPersistableTransfer(
	    						PersistableTransfer persistableTransfer) {
	    				}

						@Override
						public void progressChanged(ProgressEvent progressEvent) {
							if (download.isDone())
							{
								// Progress events arrive on a transfer thread, so the view is
								// touched only through mHandler.
								mHandler.post(mUpdateS3Image);
							}
						}
	    			});
	    	        // A small object may be done before the listener is added, and then no event
	    	        // comes for it.
	    	        if (download.isDone())
	    	        {
	    	            mHandler.post(mUpdateS3Image);
	    	        }
		        }
		    };
		    t.start();
    	}
    }
    
    /**
     * Sets FIT_CENTER directly, replacing whatever scale type setContentMode chose.
     */
    public void fillImage() {
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 0, the default, means no placeholder and no fallback on error; any positive id is used as a
     * drawable resource.
     */
    public void setEmptyStateId(int id) {
        this.emptyStateId = id;
    }

    /**
     * Handles Picasso's result for all four load overloads; success needs no action, and errors
     * fall back to the empty-state drawable.
     */
    private class ImageCallback implements
            Callback {
        private ProgressBar progressBar;

        public ImageCallback(ProgressBar progressBar) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // The fallback load goes through setImage(int), which again uses this callback type;
            // fillImage then centres the fallback image to fit.
            if (emptyStateId > 0) {
                setImage(emptyStateId);
                fillImage();
            }
        }
    }

    // Makes white or transparent pixels along the edges transparent, scanning inward until the first other pixel
    public class eraseBG implements Transformation {
        /**
         * Works on a mutable ARGB_8888 copy with alpha enabled, so cleared pixels can hold
         * transparency; pixels are read from the source into one row-major array indexed y*w+x.
         */
        @Override public Bitmap transform(Bitmap source) {
                int w = source.getWidth();
                int h = source.getHeight();
                Bitmap b = source.copy(Bitmap.Config.ARGB_8888, true);
                b.setHasAlpha(true);
                int []pixels = new int[w*h];
              
                source.getPixels(pixels, 0, w, 0, 0, w, h);
                
                // Row pass: each row is cleared from the left until the first pixel that is not
                // background, then from the right the same way. For the row W W R W B W, the left
                // scan clears indices 0 and 1 and stops at R, the right scan clears index 5 and
                // stops at B, and the white at index 3 stays.
                for(int y=0;y<h;y++){
                    for(int x=0;x<w;x++){
                        // Only exact matches count, so near-white antialiased edge pixels are
                        // kept.
                        if(pixels[y*w+x] == Color.WHITE || pixels[y*w+x] == Color.TRANSPARENT){
                        	pixels[y*w+x] = Color.TRANSPARENT;
                        }
                        else
                        {
                        	// Setting x to w ends the inner loop, because the increment then takes
                        	// it past the bound.
                        	x = w;
                        }
                    }
                    for(int x=w-1;x>=0;x--){
                        if(pixels[y*w+x] == Color.WHITE || pixels[y*w+x] == Color.TRANSPARENT){
                        	pixels[y*w+x] = Color.TRANSPARENT;
                        }
                        else
                        {
                        	x = -1;
                        }
                    }
                }
                // Column pass, top down and then bottom up, clears edge background that the row
                // scans stopped short of, such as white at the top of a column whose row has
                // coloured pixels at both ends.
                for(int x=0;x<w;x++){
                    for(int y=0;y<h;y++){
                        if(pixels[y*w+x] == Color.WHITE || pixels[y*w+x] == Color.TRANSPARENT){
                        	pixels[y*w+x] = Color.TRANSPARENT;
                        }
                        else
                        {
                        	y = h;
                        }
                    }
                    for(int y=h-1;y>=0;y--){
                        if(pixels[y*w+x] == Color.WHITE  || pixels[y*w+x] == Color.TRANSPARENT){
                        	pixels[y*w+x] = Color.TRANSPARENT;
                        }
                        else
                        {
                        	y = -1;
                        }
                    }
                }
                
                // The result goes into the copy; Picasso expects the input to be recycled when a
                // different bitmap is returned, which copy produces.
                b.setPixels(pixels, 0, w, 0, 0, w, h);
                if (b != source) {
                    source.recycle();
                }
                return b;
            }
            

        /**
         * Picasso includes this string in its cache key for transformed images, so eraseBG results
         * are cached apart from untransformed loads.
         */
        @Override
        public String key() { return "square()"; }
    }
}
