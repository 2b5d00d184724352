package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.orange.appsplus.R;

/**
 * This class allows to manage the application previews display.
 */
class PreviewsAdapter extends ArrayAdapter<Bitmap> {
	
	private int mMaxWidth = 0;
	private boolean mForceLayout = true;
	
	/** Number of preview spacings subtracted from the maximum image width. */
	private static final int IMAGE_WIDTH_REDUCTION = 3;

	public PreviewsAdapter(Context pContext) {
		super(pContext, R.layout.appsplus_preview_item, R.id.preview_item_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imgView;
		
		//  Use the cached view object if possible
		if (convertView != null) {
			try {
				imgView = (ImageView) convertView.findViewById(R.id.preview_item_img);
				if (imgView != null) {
					imgView.setImageBitmap(getItem(position));
					return convertView;
				}
			} catch (ClassCastException cce){
				// Let attempt create a new view  
			}
		}
		
		// No cached view object, we have to create a new one
		View returned = super.getView(position, null, parent);
		imgView = (ImageView) returned.findViewById(R.id.preview_item_img);
		
		if (imgView == null) {
			// The item layout is expected to contain the ImageView
			return null;
		} else {
	        if (mMaxWidth != 0) {
	        	imgView.setMaxWidth(mMaxWidth);
	        }
			// Now finally set our view
			imgView.setImageBitmap(getItem(position));
	        if (mForceLayout) {
	        	// Request a layout until the last item has been created
	        	if (position == getCount() - 1) {
	        		mForceLayout = false;
	        	}
	        	if (!parent.isLayoutRequested()) {
	        		parent.requestLayout();
	        	}
	        }
			return returned;
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	void setMeasure(int pParentWidth, int pParentHeight) {
		if (mMaxWidth == 0) {
			// Make sure we don't occupy the whole screen 
			// (allow for some "peeking" at adjacent images):
			// the smallest screen dimension, minus the screen width not
			// used by the parent, minus IMAGE_WIDTH_REDUCTION spacings.
			
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			
			mMaxWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) -
					(metrics.widthPixels - pParentWidth) -
					(IMAGE_WIDTH_REDUCTION * getContext().getResources().getDimension(
							R.dimen.appsplus_application_previews_spacing)));
		}
	}
}
