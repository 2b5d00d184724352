package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.Link;
import com.orange.appsplus.util.HtmlTools;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

import java.util.Iterator;

/**
 * Scrolling page for one APPLICATION element: icon, name, launch and install/update buttons, link
 * buttons, description and a preview gallery. Previews that load later arrive through
 * displayImage.
 */
class PageApplication extends ScrollView implements View.OnClickListener, ImageDisplayInterface {

	/**
	 * Convenient constant to start toString result
	 */
	static final String TO_STRING_HEADER = "Apps+ generated page - component type = Application - Id = ";

	/**
	 * Shared by every page instance and computed only once, by the first page that obtains a
	 * WindowManager. It stays 0 until then.
	 */
	private static int sDescriptionFontSize = 0; // To obtain default SP unit

	/** The application type element related to this page */
	private final Appli mItem;
	private final ImagesLoaderManager mImageLoader;

	private final ElementSelectionListener mActionListener;
	private boolean mIsInstalled = false;

	// Preview specific stuff
	private final CustomGallery mPreviewsContainer; // The custom gallery for
													// the application
													// previews
	private PreviewsAdapter mPreviewsAdapter; // The custom adapter for the
												// application previews
	private int mNbPreviews = 0;

	/**
	 * The layout is inflated before the checks because the font size step reads the description
	 * TextView.
	 */
	public PageApplication(Context pContext, Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException {
		super(pContext);
		LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_application, this, true);

		if ((pElement == null)) {
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters");
		} else if (pElement.getType() != Element.ElementTypes.APPLICATION) {
			throw new CatalogException("Class \"PageApplication\" cannot display an element of type " + pElement.getType());
		} else {
			if (sDescriptionFontSize == 0) {
				WindowManager window = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
				if (window != null) {
					DisplayMetrics metrics = new DisplayMetrics();
					window.getDefaultDisplay().getMetrics(metrics);
					// Pixel size over density, truncated: a 20 px text size at density 1.5 gives
					// 13.
					sDescriptionFontSize = (int) (((TextView) findViewById(R.id.page_appli_desc)).getTextSize() / metrics.density);
				}
			}
			mItem = (Appli) pElement;
			// Read once, when the page is built. The buttons and click logging use this value.
			mIsInstalled = MemoryTools.isApplicationInstalled(getContext(), mItem.getPackageName());
			mImageLoader = new ImagesLoaderManager(pContext, pDirectory);
			mActionListener = pBrowser;
			// Must be set before addElements, because displayPreviews uses the gallery.
			mPreviewsContainer = (CustomGallery) findViewById(R.id.page_appli_screenshots);
			addElements();
		}
	}

	/**
	 * Standard view builder for Apps+
	 * 
	 * @param pContext
	 *            The context for view construction
	 * @param pElement
	 *            The base element to display
	 * @param pBrowser
	 *            A <code>ElementSelectionListener</code> object to handle navigation inside the publisher
	 * @param pDirectory
	 *            The specific directory for cache data
	 * @return A new <code>View</code> object
	 * @throws CatalogException
	 *             If the parameters are missing or the element is not an application
	 */
	public static View getPage(final Context pContext, final Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException {
		// Same checks as the constructor, plus a null context, so bad input fails before any
		// layout is inflated.
		if ((pContext == null) || (pElement == null)) {
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters");
		} else if (pElement.getType() != Element.ElementTypes.APPLICATION) {
			throw new CatalogException("Class \"PageApplication\" cannot display an element of type " + pElement.getType());
		} else {
			return new PageApplication(pContext, pElement, pBrowser, pDirectory);
		}
	}

	/** @inheritDoc */
	@Override
	public Object getTag(final int pKey) {
		Object returned;
		// Lets callers get the displayed element back from the view with the attached_element key.
		if (pKey == R.id.appsplus_attached_element) {
			returned = mItem;
		} else {
			returned = super.getTag(pKey);
		}
		return returned;
	}

	/** @inheritDoc */
	@Override
	public String toString() {
		return TO_STRING_HEADER + mItem.getId();
	}

	/** @inheritDoc */
	@Override
	protected void onAttachedToWindow() {
		invalidate();
		super.onAttachedToWindow();
	}

	/**
	 * Method to manage page's elements
	 */
	private void addElements() {
		// Installing or updating is offered only when an ANDROID_MARKET or ORANGE_UPDATE link
		// exists.
		boolean hasMarketLink = (mItem.isLinkSet(Link.LinkTypes.ANDROID_MARKET) || mItem.isLinkSet(Link.LinkTypes.ORANGE_UPDATE));

		Button btnUpdate = (Button) findViewById(R.id.page_appli_btn_update);
		btnUpdate.setOnClickListener(this);

		// Add button update / install
		if (mIsInstalled) {
			// If installed add a button to launch the application
			Button btnLaunch = (Button) findViewById(R.id.page_appli_btn_launch);
			btnLaunch.setVisibility(View.VISIBLE);
			btnLaunch.setOnClickListener(this);
			// If install we display the "update" button only if the application
			// can
			// be downloaded to be updated
			if (hasMarketLink) {
				findViewById(R.id.page_appli_btn_spacing).setVisibility(View.VISIBLE);
			} else {
				btnUpdate.setVisibility(View.GONE);
			}
		} else if (hasMarketLink) { // Not installed: display the "install" button
			// Set text
			String label = getResources().getString(R.string.appsplus_btn_install);
			if (!TextUtils.isEmpty(mItem.getPrice())) {
				// The result is the install label, then " - ", then the price, as in "<install
				// label> - 2.99".
				label += " - " + mItem.getPrice();
			}
			btnUpdate.setText(label);
		} else { // No "btnupdate" button is displayed, just hide all
			// Not installed and no store link: the whole button line is hidden.
			findViewById(R.id.page_appli_btnline).setVisibility(View.GONE);
		}

		// Add all link buttons
		PagesUtil.addAllLinkButtons(getContext(), mItem.getLinksList(), (ViewGroup) findViewById(R.id.page_appli_btns_more), mActionListener);

		// Add image if defined
		if (!TextUtils.isEmpty(mItem.getIconUrl())) {
			ImageView icon = (ImageView) findViewById(R.id.page_appli_icon);
			// Display at default
			icon.setVisibility(View.VISIBLE);
			// Set image content
			Bitmap imageContent = getImagecontent(mItem.getIconUrl(), icon, false);
			if (imageContent == null) {
				icon.setImageResource(R.drawable.appsplus_default_icon);
			} else {
				icon.setImageBitmap(imageContent);
			}
		}

		// Display the name of the application
		((TextView) findViewById(R.id.page_appli_name)).setText(mItem.getName());

		// Display the description of the application
		TextView desc = (TextView) findViewById(R.id.page_appli_desc);
		if (!TextUtils.isEmpty(mItem.getRichDescription())) {
			// Format the rich description with the text color
			String content = HtmlTools.formatContent(mItem.getRichDescription(), desc.getTextColors().getDefaultColor(), -1);

			// looking for the rich description in the application
			WebView richDesc = (WebView) findViewById(R.id.page_appli_rich_desc);

			// Software rendering for the web view on API levels 11 to 15
			if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
				// setLayerType exists only from API 11, so the lower bound also keeps the call off
				// older releases.
				richDesc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// The rich description does not take focus
			richDesc.setFocusable(false);
			richDesc.setFocusableInTouchMode(false);

			// Set the default font size
			richDesc.getSettings().setDefaultFontSize(sDescriptionFontSize);

			// The plain description was needed above for its text colour, then it is hidden in
			// favour of the web view.
			desc.setVisibility(View.GONE);
			// The asset base URL lets the HTML use relative paths to files bundled in the app's
			// assets.
			richDesc.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
			richDesc.setVisibility(View.VISIBLE);
			// Transparent so the page background shows behind the HTML.
			richDesc.setBackgroundColor(Color.TRANSPARENT);
		} else if (!TextUtils.isEmpty(mItem.getDetailedDescription())) {
			desc.setText(mItem.getDetailedDescription());
		}

		// Download all the application previews
		displayPreviews();
	}

	/** @inheritDoc */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Set new preview size if needed
		if (mPreviewsAdapter != null) {
			// Measurement comes before layout, so the gallery's measured size is already current
			// here.
			mPreviewsAdapter.setMeasure(mPreviewsContainer.getMeasuredWidth(), mPreviewsContainer.getMeasuredHeight());
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Handles clicks on the launch and install / update buttons
	 */
	@Override
	public void onClick(View v) {
		Bundle extra = null;
		// Prepare package name in order to compare to future installed
		// applications
		extra = new Bundle(1);
		// The package name goes with every logged action from this page.
		extra.putString("package", mItem.getPackageName());
		// Check the click item
		if (v.getId() == R.id.page_appli_btn_launch) {
			if (mActionListener != null) {
				mActionListener.onUserAction(AppsPlusConstants.USER_LAUNCH_APPLICATION, mItem.getName(), getResources().getString(R.string.appsplus_btn_launch), extra);
			}
			if (MemoryTools.launchApplication(getContext(), mItem.getPackageName())) {
				if (mActionListener != null) {
					mActionListener.onExternalLaunch(0, mItem.getPackageName(), null);
				}
			}
		} else if (v.getId() == R.id.page_appli_btn_update) {
			String btnLabel = null;
			if (mIsInstalled) {
				// For logging purpose, if the application is already installed
				// then it is an update
				btnLabel = getResources().getString(R.string.appsplus_btn_update);
			} else {
				btnLabel = getResources().getString(R.string.appsplus_btn_install);
			}
			// try to install or update the application with the "orange" package manager
			if (!TextUtils.isEmpty(mItem.getLinkValue(Link.LinkTypes.ORANGE_UPDATE)) && (mActionListener != null) && mActionListener.onOrangeUpdateRequested(mItem)) {
				// log the action
				mActionListener.onUserAction(AppsPlusConstants.USER_UPDATE, mItem.getName(), btnLabel, extra);
			} else { // use standard update / install
				// Reached when there is no ORANGE_UPDATE link, or when the listener returns false
				// for it.
				if (mActionListener != null) {
					mActionListener.onUserAction(AppsPlusConstants.USER_MARKET, mItem.getName(), btnLabel, extra);
				}
				// Try to open the Android Market link
				if (!PagesUtil.startNewActivity(getContext(), AppsPlusStates.EXTERNAL_APP_APPSTORE, mItem.getLinkValue(Link.LinkTypes.ANDROID_MARKET), mActionListener)) {
					// Fall back on the Orange AppShop link
					PagesUtil.startNewActivity(getContext(), AppsPlusStates.EXTERNAL_APP_APPSTORE, mItem.getLinkValue(Link.LinkTypes.ORANGE_APPSHOP), mActionListener);
				}
			}
		}
	}

	/**
	 * Starts with a placeholder and auto scroll off. A bitmap returned at once goes to
	 * displayImage; a null one adds nothing there.
	 */
	void displayPreviews() {
		mNbPreviews = 0;
		if (mItem.getIllustrationsCount() != 0) {
			findViewById(R.id.page_appli_previews).setVisibility(View.VISIBLE);
			Iterator<String> iter = mItem.getIllustrationsIterator();
			// Set the adapter for the gallery
			mPreviewsAdapter = new PreviewsAdapter(getContext()); // Just for the preview illustration
			mPreviewsAdapter.setNotifyOnChange(true);
			// Add a placeholder image, removed when the first preview arrives
			mPreviewsAdapter.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.appsplus_preview_not_available));
			mPreviewsContainer.setAutoScroll(false);
			mPreviewsContainer.setAdapter(mPreviewsAdapter);
			while (iter.hasNext()) {
				String url = iter.next();
				Bitmap imageContent = getImagecontent(url, mPreviewsContainer, true);
				displayImage(null, imageContent);
			}
		}
	}

	//
	// Internal methods
	//

	/**
	 * Return a bitmap object with the image pointed by the Uri
	 * 
	 * @param pSource
	 *            The image location
	 * @param pDest
	 *            The view that will display the image
	 * @param pIsGroup
	 *            Whether this page is notified when the image is loaded
	 * @return The image that can be used in a <code>Bitmap</code> drawable object
	 */
	private Bitmap getImagecontent(String pSource, View pDest, boolean pIsGroup) {
		// When pIsGroup is true, this page is registered in the ImageInfo, so a later load can
		// call displayImage. The icon passes false.
		Bitmap returned = null;
		if (mImageLoader != null) {
			// Add to the queue
			if (pIsGroup) {
				returned = mImageLoader.load(new ImageInfo(this, pSource, pDest));
			} else {
				returned = mImageLoader.load(new ImageInfo(null, pSource, pDest));
			}
		} else {
			returned = NetworkTools.downloadImage(pSource);
		}
		return returned;
	}

	/** @inheritDoc */
	@Override
	public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
		// Add the preview image to the previews adapter
		if (pBitmap != null) {
			mPreviewsAdapter.add(pBitmap);
			// First bitmap: [placeholder, p1] becomes [p1]. Second: [p1, p2] and auto scroll turns
			// on. Null bitmaps are ignored, so the placeholder stays if none loads.
			if (mNbPreviews == 0) {
				// Remove the placeholder
				mPreviewsAdapter.remove(mPreviewsAdapter.getItem(0));
			} else if (mNbPreviews == 1) {
				// Enable auto scroll once there are several previews
				mPreviewsContainer.setAutoScroll(true);
			}
			mNbPreviews++;
			mPreviewsContainer.refreshHeight();
		}
	}
}
