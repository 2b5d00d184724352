package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Article;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.HtmlTools;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.NetworkTools;

import java.util.Iterator;

/**
 * Scrolling page for one ARTICLE element: icon, name, link buttons, description and a preview
 * gallery, without install or launch buttons.
 */
class PageArticle extends ScrollView implements ImageDisplayInterface {

	/**
	 * Convenient constant to start toString result
	 */
	static final String TO_STRING_HEADER = "Apps+ generated page - component type = Article - Id = ";

	/**
	 * Its own static, separate from PageApplication's. It is set once, by the first article page
	 * that obtains a WindowManager.
	 */
	private static int sDescriptionFontSize = 0; // To obtain default SP unit

	/** The article element related to this page */
	private final Article mItem;
	private final ImagesLoaderManager mImageLoader;

	private final ElementSelectionListener mActionListener;

	// Preview specific stuff
	private final CustomGallery mPreviewsContainer; // The custom gallery for
													// the article
													// previews
	private PreviewsAdapter mPreviewsAdapter; // The custom adapter for the
												// article previews
	private int mNbPreviews = 0;

	public PageArticle(Context pContext, Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException {
		super(pContext);
		// Uses the application page layout, so all lookups use page_appli ids; addElements hides
		// the button line.
		LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_application, this, true);

		if ((pContext == null) || (pElement == null)) {
			throw new CatalogException("Class \"PageArticle\" constructor: bad parameters");
		} else if (pElement.getType() != Element.ElementTypes.ARTICLE) {
			throw new CatalogException("Class \"PageArticle\" cannot display an element of type " + pElement.getType());
		} else {
			// To compute default SP unit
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
			mItem = (Article) pElement;
			mActionListener = pBrowser;
			mImageLoader = new ImagesLoaderManager(pContext, pDirectory);
			// Must be set before addElements, which fills the gallery through displayPreviews.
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
	 *             If the parameters are missing or the element is not an article
	 */
	public static View getPage(final Context pContext, final Element pElement, ElementSelectionListener pBrowser, String pDirectory) throws CatalogException {
		// Checks the input before constructing, so a wrong element type fails before any layout is
		// inflated.
		if ((pContext == null) || (pElement == null)) {
			throw new CatalogException("Class \"PageArticle\" constructor: bad parameters");
		} else if (pElement.getType() != Element.ElementTypes.ARTICLE) {
			throw new CatalogException("Class \"PageArticle\" cannot display an element of type " + pElement.getType());
		} else {
			return new PageArticle(pContext, pElement, pBrowser, pDirectory);
		}
	}

	/** @inheritDoc */
	@Override
	public Object getTag(final int pKey) {
		Object returned;
		// Lets callers get the displayed article back from the view with the attached_element key.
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

	/**
	 * Method to manage page's elements
	 */
	private void addElements() {
		// No button line for articles
		findViewById(R.id.page_appli_btnline).setVisibility(View.GONE);
		// Add all link buttons
		PagesUtil.addAllLinkButtons(getContext(), mItem.getLinksList(), (ViewGroup) findViewById(R.id.page_appli_btns_more), mActionListener);

		// Add image if defined
		if (!TextUtils.isEmpty(mItem.getIconUrl())) {
			ImageView icon = (ImageView) findViewById(R.id.page_appli_icon);
			// Display at default
			icon.setVisibility(View.VISIBLE);
			// Set image content
			Bitmap imageContent = getImagecontent(mItem.getIconUrl(), icon, false);
			// A null bitmap shows the default icon.
			if (imageContent == null) {
				icon.setImageResource(R.drawable.appsplus_default_icon);
			} else {
				icon.setImageBitmap(imageContent);
			}
		}

		// Display the name of the article
		((TextView) findViewById(R.id.page_appli_name)).setText(mItem.getName());

		// Display the description of the article
		TextView desc = (TextView) findViewById(R.id.page_appli_desc);
		if (!TextUtils.isEmpty(mItem.getRichDescription())) {
			// Format the rich description with the text color
			String content = HtmlTools.formatContent(mItem.getRichDescription(), desc.getTextColors().getDefaultColor(), -1);

			// looking for the rich description in the page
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

			// The plain description was read above for its text colour, then it is hidden in
			// favour of the web view.
			desc.setVisibility(View.GONE);
			// The asset base URL lets the HTML use relative paths to bundled assets.
			richDesc.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
			richDesc.setVisibility(View.VISIBLE);
			richDesc.setBackgroundColor(Color.TRANSPARENT);
		} else if (!TextUtils.isEmpty(mItem.getDetailedDescription())) {
			desc.setText(mItem.getDetailedDescription());
		}

		// Download all the article previews
		displayPreviews();
	}

	/**
	 * Resets the count and starts with a placeholder. Bitmaps returned at once are passed to
	 * displayImage; null ones add nothing there.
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
		Bitmap returned = null;
		if (mImageLoader != null) {
			// Add to the queue
			if (pIsGroup) {
				// Only previews register this page for a later displayImage call; the icon passes
				// null.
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
			// on. With no bitmap the placeholder stays.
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
