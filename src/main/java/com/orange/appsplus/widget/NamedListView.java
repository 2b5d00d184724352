/*
 * Renders a catalog category of type NAMED_LIST as a vertical, non-scrolling stack: a title row,
 * then one row per child element with dividers between rows, all added once at construction into
 * the inflated named_list_root container. Rows come from a lazily built NamedListAdapter whose
 * getView fills in the icon, name, description and, for applications, an installed label or a
 * price. A click on a row is mapped back to its element by child position and reported through the
 * page context's GUI listener as a selection and as a user action. Construction fails with
 * CatalogException when the list is null, of the wrong type or empty.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

final class NamedListView extends LinearLayout {

	private Adapter mAdapter;
	private PageContext mPageContext;
	private Category mNamedList;

	public NamedListView(PageContext pContext, Element pNamedList) throws CatalogException {
		this(pContext, pNamedList, true);
	}

	/**
	 * The type is checked before the cast to Category, so the cast only sees NAMED_LIST elements.
	 * The layout is inflated before the empty check, so an empty list still throws, but only after
	 * inflation.
	 */
	public NamedListView(PageContext pContext, Element pNamedList, boolean pUseDefaultAdapter) throws CatalogException {
		super(pContext.getAndroidContext());
		if (pNamedList == null) {
			throw new CatalogException("Null parameter");
		} else if (pNamedList.getType() != Element.ElementTypes.NAMED_LIST) {
			throw new CatalogException("Class \"NamedListView\" cannot use an element of type " + pNamedList.getType());
		} else {
			mPageContext = pContext;
			LayoutInflater.from(pContext.getAndroidContext()).inflate(R.layout.appsplus_named_list, this, true);
			mNamedList = (Category) pNamedList;
		}
		if (mNamedList.isEmpty()) {
			throw new CatalogException("NamedListView - List empty");
		}
		setupView();
	}

	void onElementSelected(String pId) {
		if (mPageContext.getGuiListener() != null) {
			mPageContext.getGuiListener().onSelectElement(pId);
		}
	}

	void onElementSelected(View pView) {
		if (mPageContext.getGuiListener() != null) {
			LinearLayout container = (LinearLayout) findViewById(R.id.named_list_root);
			// Children are the title, then items alternating with dividers
			int index = (container.indexOfChild(pView) - 1) / 2;
			// The title is child 0, so the second item sits at child 3, and (3 - 1) / 2 = 1
			// selects the second element.
			Element item = mNamedList.getElementAt(index);
			mPageContext.getGuiListener().onSelectElement(item.getId());
			mPageContext.getGuiListener().onUserAction(AppsPlusConstants.USER_CATEGORY_NAMEDLIST, mNamedList.getName(), item.getName(), null);
		}
	}

	//
	// Internal methods
	//

	private void setupView() {
		// Building the separator
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout container = (LinearLayout) findViewById(R.id.named_list_root);
		View currentView = inflater.inflate(R.layout.appsplus_list_item_separator, this, false);
		TextView title = (TextView) currentView.findViewById(R.id.list_item_separator_title);
		title.setText(mNamedList.getName());
		// The title row gets no listener and is not clickable, so onElementSelected only receives
		// item rows.
		currentView.setClickable(false);
		container.addView(currentView);

		Adapter adapter = getAdapter();

		int itemsnumber = adapter.getCount();
		for (int count = 0; count < itemsnumber; count++) {

			if (count != 0) {
				// Add a divider before each element except the first one
				final View divider = inflate(getContext(), R.layout.appsplus_divider, null);
				container.addView(divider, params);
			}

			// Each row is built with no convertView and no parent, so every row is a fresh view.
			// mClickListener is already set here because field initializers run before the
			// constructor body.
			currentView = adapter.getView(count, null, null);
			currentView.setClickable(true);
			currentView.setOnClickListener(mClickListener);
			container.addView(currentView, params);
		}
	}

	/**
	 * The adapter is built on the first call and cached in mAdapter, and later calls return that
	 * same instance.
	 */
	Adapter getAdapter() {
		if (mAdapter == null) {
			NamedListAdapter adapter = new NamedListAdapter(getContext());
			adapter.setImageLoader(mPageContext.getImageLoader());
			for (Element current : mNamedList) {
				adapter.add(current);
			}
			mAdapter = adapter;
		}
		return mAdapter;
	}

	private final OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onElementSelected(v);
		}
	};

	/**
	 * Simple managed adapter
	 */
	static final class NamedListAdapter extends ArrayAdapter<Element> {

		private ImagesLoaderManager mImageLoader = null;

		public NamedListAdapter(Context pContext) {
			// ArrayAdapter inflates the element layout and writes each item's toString into the
			// name view. getView then fills in the other fields.
			super(pContext, R.layout.appsplus_list_item_element, R.id.list_item_element_name);
		}

		public NamedListAdapter(Context pContext, Element[] pContent) {
			super(pContext, R.layout.appsplus_list_item_element, R.id.list_item_element_name, pContent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returned = super.getView(position, convertView, parent);
			returned.setBackgroundResource(AppsPlusTheme.getDefault().getItemBackground());
			ImageView icon = (ImageView) returned.findViewById(R.id.list_item_element_icon);
			TextView name = (TextView) returned.findViewById(R.id.list_item_element_name);
			TextView desc = (TextView) returned.findViewById(R.id.list_item_element_desc);
			Element element = getItem(position);
			// Without an icon URL, the icon keeps the visibility the layout gives it. A load that
			// returns null falls back to the default icon.
			if (!TextUtils.isEmpty(element.getIconUrl())) {
				Bitmap imageContent = getImagecontent(element.getIconUrl(), icon);
				if (imageContent == null) {
					icon.setImageResource(R.drawable.appsplus_default_icon);
				} else {
					icon.setImageBitmap(imageContent);
				}
				icon.setVisibility(View.VISIBLE);
			}
			// With no description, the description view is removed and the name may wrap to two
			// lines. Otherwise the name is held to a single line.
			if (TextUtils.isEmpty(element.getDescription())) {
				desc.setVisibility(View.GONE);
				name.setMaxLines(2);
			} else {
				name.setSingleLine();
				desc.setText(element.getDescription());
			}

			// Displaying the price if applicable
			if (element.getType() == Element.ElementTypes.APPLICATION) {
				Appli app = (Appli) element;
				TextView priceView = (TextView) returned.findViewById(R.id.list_item_element_price);
				if (MemoryTools.isApplicationInstalled(getContext(), app.getPackageName())) {
					priceView.setText(R.string.appsplus_msg_installed);
					priceView.setVisibility(View.VISIBLE);
				} else {
					String price = app.getPrice();
					if (!TextUtils.isEmpty(price)) {
						priceView.setText(price);
						priceView.setVisibility(View.VISIBLE);
					}
				}
				// The right padding on the name reserves the price column width, so a visible
				// price or installed label does not overlap the name.
				if (priceView.getVisibility() == View.VISIBLE) {
					name.setPadding(0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.appsplus_price_max_width), 0);
				}
			}

			// getDimension returns pixels as a float, which is truncated here. The left edge uses
			// the larger spacing.
			int padding = (int) returned.getResources().getDimension(R.dimen.appsplus_default_spacing);
			int largePadding = (int) returned.getResources().getDimension(R.dimen.appsplus_large_spacing);

			returned.setPadding(largePadding, padding, padding, padding);
			return returned;
		}

		/**
		 * Set the ImageLoader to manage icons download<br />
		 * Without image loader, icons are downloaded directly
		 * 
		 * @param pLoader
		 *            The ImageLoader to use for images loading
		 */
		void setImageLoader(ImagesLoaderManager pLoader) {
			mImageLoader = pLoader;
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
		 * @return The image that can be used in a <code>Bitmap</code> drawable
		 *         object
		 */
		private Bitmap getImagecontent(String pSource, View pDest) {
			Bitmap bitmap;
			// With a loader, the ImageInfo carries no display listener, so only the bitmap
			// returned by this call is used. Without a loader, the image is fetched through
			// NetworkTools within the same call.
			if (mImageLoader != null) {
				ImageInfo image = new ImageInfo(null, pSource, pDest);
				bitmap = mImageLoader.load(image);
			} else {
				bitmap = NetworkTools.downloadImage(pSource);
			}
			return bitmap;
		}
	}
}
