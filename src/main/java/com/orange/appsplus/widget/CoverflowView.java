package com.orange.appsplus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.NetworkTools;

import java.util.ArrayList;

/**
 * <p>This class is a specific subclass of {@link LinearLayout} that displays the
 * content of a Coverflow.</p>
 */
final class CoverflowView extends LinearLayout {

	// Static data
	private static boolean sDisplayName = false;

	// Control data
	private Category mCoverflow;
	private PageContext mPageContext;
	private CoverflowViewAdapter mAdapter;
	/**
	 * A click from any other kind of AdapterView, or on an item that is not an Element, is dropped
	 * without pausing or selecting anything.
	 */
	private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			try {
				CustomGallery container = (CustomGallery) parent;
				Element current = (Element) container.getAdapter().getItem(position);
				
				// Stop the scrolling (waiting for the next resume)
				container.pauseAutoScroll();
				
				// Auto scrolling is paused before the selection is reported, so the gallery does
				// not move while the listener reacts.
				onElementSelected(current);
				
			} catch (ClassCastException e) {}
		}
	};
	
	/**
	 * Method to display or hide the items' names.
	 * <em>Note</em> : the default is <code>false</code>, i.e. the names
	 * of the items are not displayed.
	 * <em>Note</em> : there is a single value for all the instances of
	 * {@link CoverflowView} in a single application.
	 * 
	 * @param pDisplay a boolean indicates if the items' names must be
	 *     displayed by any instance of {@link CoverflowView} in this
	 *     application
	 * 
	 * @see #isNameDisplayed()
	 */
	static public void displayName(boolean pDisplay) {
		
		// This is a static flag shared by every CoverflowView. It is read in getView, so it only
		// affects item views built after the change.
		sDisplayName = pDisplay;
	}
	
	/**
	 * Tells if the items' names must be displayed.
	 * 
	 * @return a boolean that indicates whether the names must be
	 *     displayed.
	 * 
	 * @see #displayName(boolean)
	 */
	static boolean isNameDisplayed() {
		
		return sDisplayName;
	}

	/**
	 * Basic constructor.
	 */
	public CoverflowView(PageContext pContext, Element pCoverflow)
			throws CatalogException {
		
		// This form fills the default adapter and, with two or more items, starts auto scrolling.
		this(pContext, pCoverflow, true);
	}

	/**
	 * Basic constructor.
	 */
	public CoverflowView(PageContext pContext, Element pCoverflow, boolean pUseDefaultAdapter)
			throws CatalogException {

		super(pContext.getAndroidContext());

		// Null elements, elements that are not COVERFLOW and empty categories are all rejected.
		// Once construction succeeds, the category holds at least one item.
		if (pCoverflow == null) {
			throw new CatalogException("Null parameter"); //$NON-NLS-1$
		} else if (pCoverflow.getType() != Element.ElementTypes.COVERFLOW) {
			// The cast to Category below relies on COVERFLOW elements being Category instances.
			throw new CatalogException("Class \"CoverflowView\" cannot use an element of type " + //$NON-NLS-1$
					pCoverflow.getType());
		} else {
			// Store the data
			mCoverflow = (Category) pCoverflow;
		}
		
		if (mCoverflow.isEmpty()) {
			throw new CatalogException("CoverflowView - List empty"); //$NON-NLS-1$
		}

		// Store the context
		mPageContext = pContext;

		// Build the layout
		final LayoutInflater inflater = LayoutInflater.from(mPageContext.getAndroidContext());
		// With attachToRoot set to true, the inflated children become children of this view. This
		// must happen before setupView, whose findViewById needs them.
		inflater.inflate(R.layout.appsplus_coverflow, this, true);

		// Setup
		setupView();
		// When this is false, the caller must set an adapter on the gallery. mAdapter then stays
		// null and onLayout skips setMeasure.
		if (pUseDefaultAdapter) setupDefaultAdapter(mPageContext.getAndroidContext(), mCoverflow);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Get the measured width
		if (mAdapter != null) {
			// The measured size is only known after measure, so it is handed over here. The
			// adapter computes its maximum width only once.
			mAdapter.setMeasure(this.getMeasuredWidth(), this.getMeasuredHeight());
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * This method is called when an item is selected by user.
	 * 
	 * @param pItem selected item
	 */
	void onElementSelected(Element pItem) {
		// Without a GUI listener, a selection is neither reported nor tracked.
		if (mPageContext.getGuiListener() != null) {
			// Indicates that an element has been selected by user
			mPageContext.getGuiListener().onSelectElement(pItem.getId());
			
			// Track the action (coverflow item selection)
			mPageContext.getGuiListener().onUserAction(
					AppsPlusConstants.USER_CATEGORY_COVERFLOW,
					mCoverflow.getName(),
					pItem.getName(),
					null);
		}
	}

	/**
	 * This method updates the UI.
	 */
	private void setupView() {

		// Access to the Coverflow
		final CustomGallery list  = (CustomGallery) findViewById(R.id.coverflow_container);
		// The listener is installed even when no default adapter is used. It expects the adapter's
		// items to be Elements.
		list.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * Creates and fill the adapter.
	 */
	private void setupDefaultAdapter(Context pContext, Category pCoverflow) {

		// Configure the adapter
		mAdapter = new CoverflowViewAdapter(pContext);
		// The loader must be set before any add(), because add() fetches each image at once. With
		// no loader, add() downloads synchronously.
		mAdapter.setImageLoader(mPageContext.getImageLoader());

		// Fill the adapter
		for (Element item : pCoverflow) {
			// Each add() also appends one entry to mBannersList, so banner indices always match
			// adapter positions.
			mAdapter.add(item);
		}
		mAdapter.notifyDataSetChanged();

		// Associate the adapter with the Coverflow
		CustomGallery gallery = (CustomGallery) findViewById(R.id.coverflow_container);
		gallery.setAdapter(mAdapter);
		
		// Automatic scrolling
		if (mAdapter.getCount() > 1) {
			// A single item has nothing to scroll to, so auto scrolling starts only with two or
			// more items.
			gallery.setAutoScroll(true);
		}
	}

	//--------------------------------------------------------------------------
	// INTERNAL SUBCLASSES
	//--------------------------------------------------------------------------

	/**
	 * <p>This class is a specific implementation of {@link ArrayAdapter} to
	 * display the items of a single Category of catalog.</p>
	 */
	final static class CoverflowViewAdapter extends ArrayAdapter<Element> implements ImageDisplayInterface {
		
		// Control data
		private ArrayList<Bitmap> mBannersList = new ArrayList<Bitmap>();
		/**
		 * Null means getImagecontent downloads through NetworkTools instead of the loader.
		 */
		private ImagesLoaderManager mImageLoader = null;
		/**
		 * This holds a resource ID, and stays 0 when the style defines no value.
		 */
		private int mGalleryItemBackground;
		/**
		 * 0 means not yet computed. Until setMeasure runs, banner width is left unconstrained.
		 */
		private int mMaxWidth = 0;

		public CoverflowViewAdapter(Context pContext) {
			// ArrayAdapter writes each Element's toString() into coverflow_item_name.
			super(pContext, R.layout.appsplus_coverflow_item, R.id.coverflow_item_name);

			final TypedArray a = pContext.
				obtainStyledAttributes(R.styleable.CustomGallery);
	         mGalleryItemBackground = a.
	        	getResourceId(R.styleable.CustomGallery_android_galleryItemBackground, 0);
	         // The TypedArray is recycled only after the value has been read.
	         a.recycle();
		}

		//--------------------------------------------------------------------------
		// ADAPTER METHODS - OVERLOAD
		//--------------------------------------------------------------------------

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#add(java.lang.Object)
		 */
		@Override
		public void add(Element elt) {
			// super.add runs first so that getCount()-1 is this item's position, which is used as
			// the image index.
			super.add(elt);

			// The banner is preferred over the icon. With neither, null keeps mBannersList the
			// same length as the adapter.
			if (!TextUtils.isEmpty(elt.getBannerUrl())) {
				mBannersList.add(getImagecontent(elt.getBannerUrl(), this.getCount()-1));
			} else if (!TextUtils.isEmpty(elt.getIconUrl())) {
				mBannersList.add(getImagecontent(elt.getIconUrl(), this.getCount()-1));
			} else {
				mBannersList.add(null);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The parent class handles view recycling and sets the name text.
			View returned = super.getView(position, convertView, parent);

			// Customization of the item view
			returned.setBackgroundResource(mGalleryItemBackground);
			
			// Hide the name if necessary
			if (!isNameDisplayed()) {
				returned.findViewById(R.id.coverflow_item_name).setVisibility(View.GONE);
			}

			// Customization of the banner
			ImageView banner = ((ImageView) returned.findViewById(R.id.coverflow_item_banner));
			
			if (mMaxWidth != 0) {
				banner.setMaxWidth(mMaxWidth);
			}
			
			// A null slot shows the default banner until displayImage stores a bitmap for that
			// position.
			if (mBannersList.get(position) != null) {
				banner.setImageBitmap(mBannersList.get(position));
			} else {
				banner.setImageResource(R.drawable.appsplus_default_banner);
			}

			return returned;
		}

		//--------------------------------------------------------------------------
		// PUBLIC METHODS
		//--------------------------------------------------------------------------

		/**
		 * Allow to define an ImageLoader in the AdapterView
		 * 
		 * @param pLoader
		 */
		void setImageLoader(ImagesLoaderManager pLoader) {
			mImageLoader = pLoader;
		}

		//--------------------------------------------------------------------------
		// PRIVATE METHODS
		//--------------------------------------------------------------------------

		private Bitmap getImagecontent(String pSource, int pIndex) {

			Bitmap bitmap;

			if (mImageLoader != null) {
				ImageInfo image = new ImageInfo(this, pSource, null);
				// The position is passed along so displayImage can store an asynchronous result in
				// the matching slot.
				image.setSupplementaryInfo(pIndex);
				// The result may be null. The bitmap then arrives later through displayImage.
				bitmap = mImageLoader.load(image);

			} else {
				// This fetches the image on the calling thread.
				bitmap = NetworkTools.downloadImage(pSource);
			}

			return bitmap;
		}

		//--------------------------------------------------------------------------
		// LISTENERS INTERFACES IMPLEMENTATION
		//--------------------------------------------------------------------------

		/*
		 * (non-Javadoc)
		 * @see com.orange.appsplus.util.ImageDisplayInterface#displayImage(com.orange.appsplus.util.ImageInfo, android.graphics.Bitmap)
		 */
		@Override
		public void displayImage(ImageInfo pImage, Bitmap pBitmap) {

			// Update the list of banners
			mBannersList.set(pImage.getSupplementaryInfo(), pBitmap);
			
			// Ask to update data
			this.notifyDataSetChanged();
		}

		/**
		 * The width is computed once and stays fixed while mMaxWidth is non-zero. For example, on
		 * a 480x800 screen with this view 480 wide and spacings of 8 and 16 px, the width is 480 -
		 * 0 - 16 - 32 = 432. In landscape 800x480 with a width of 760, it is 480 - 40 - 16 - 32 =
		 * 392.
		 */
		void setMeasure(int width, int height) {
			if (mMaxWidth == 0) {

				// Get the screen measure
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);

				// Get the portrait measure
				int portraitMeasure = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

				// Get the current width measure
				int currentMeasure = displayMetrics.widthPixels - width;

				// Get the wanted width of the image
				mMaxWidth = (int) (portraitMeasure - currentMeasure
						- getContext().getResources().getDimension(R.dimen.appsplus_coverflow_images_spacing) * 2
						- getContext().getResources().getDimension(R.dimen.appsplus_xlarge_spacing) * 2);

				// The refresh lets getView apply the new maximum width to visible banners.
				this.notifyDataSetChanged();
			}
		}
	}
}
