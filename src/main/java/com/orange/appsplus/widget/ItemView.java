package com.orange.appsplus.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

/**
 * <p>This class is a specific subclass of {@link LinearLayout} that displays the
 * content of an item of catalog.</p>
 * 
 * @see PageContext
 */
final class ItemView extends LinearLayout {

	// Control data
	private String mIdentifier;
	/**
	 * This is null for fake items. getIdentifier and getName then fall back to mIdentifier.
	 */
	private Element mItem;
	private ImageView mIcon;

	/**
	 * Basic constructor.
	 */
	public ItemView(PageContext pContext, Element pItem)
			throws CatalogException {

		// super() must come first, so the layout is inflated before validation can throw.
		super(pContext.getAndroidContext());

		// Inflate the layout
		final LayoutInflater inflater = LayoutInflater.from(pContext.getAndroidContext());
		inflater.inflate(R.layout.appsplus_item_element, this, true);

		if (pItem == null) {
			throw new CatalogException("Null parameter"); //$NON-NLS-1$
		} else {
			if (pItem.isHighlighted()) {
				// Customize the background
				this.setBackgroundResource(AppsPlusTheme.getDefault().getHighlightItemBackground());				
			} else {
				// Customize the background
				this.setBackgroundResource(AppsPlusTheme.getDefault().getItemBackground());
			}
			
			// Store informations
			mItem = pItem;
			mIdentifier = pItem.getId();
			// Container types and UNKNOWN are rejected. COVERFLOW elements are rendered by
			// CoverflowView.
			if (pItem.getType() == Element.ElementTypes.COVERFLOW
					|| pItem.getType() == Element.ElementTypes.SIDE_BY_SIDE
					|| pItem.getType() == Element.ElementTypes.NAMED_LIST
					|| pItem.getType() == Element.ElementTypes.UNKNOWN) {
				throw new CatalogException("Class \"ItemView\" cannot use an element of type " + pItem.getType()); //$NON-NLS-1$
			}
		}

		// Setup
		this.setupViews(pContext, pItem);
	}

	/**
	 * Fake item constructor.
	 */
	public ItemView(Context pContext, String pItem)
			throws CatalogException {

		super(pContext);

		// Inflate the layout
		final LayoutInflater inflater = LayoutInflater.from(pContext);
		inflater.inflate(R.layout.appsplus_item_element, this, true);
		this.setBackgroundResource(AppsPlusTheme.getDefault().getItemBackground());
		
		// TextUtils.isEmpty rejects both null and empty labels.
		if (TextUtils.isEmpty(pItem)) {
			throw new CatalogException("Null parameter"); //$NON-NLS-1$
		} else {
			// Store information
			mIdentifier = pItem;
		}

		// Setup
		this.setupViews(pItem);
	}

	//--------------------------------------------------------------------------
	// PUBLIC METHODS
	//--------------------------------------------------------------------------
	
	/**
	 * Method to retrieve the indentifier of current item.
	 * 
	 * @return a {@link String} representing the current item
	 */
	String getIdentifier() {
		return (mItem == null) ? mIdentifier : mItem.getId();
	}
	
	/**
	 * Method to retrieve the name of current item.
	 * 
	 * @return a {@link String} representing the current item
	 */
	String getName() {
		// Fake items use their label as both identifier and name.
		return (mItem == null) ? mIdentifier : mItem.getName();
	}

	//--------------------------------------------------------------------------
	// PRIVATE METHODS
	//--------------------------------------------------------------------------

	/**
	 * This method updates the UI for current item view.
	 * 
	 * @param pContext current context of the view
	 * @param pItem implied item
	 */
	private void setupViews(PageContext pContext, Element pItem) {

		// Customize the icon 
		if (!TextUtils.isEmpty(pItem.getIconUrl())) {
			// The icon view is only touched when a URL exists. Otherwise it keeps its layout
			// visibility.
			mIcon = (ImageView) findViewById(R.id.item_element_icon);
			
			final Bitmap icon;
			if (pContext.getImageLoader() != null) {
				// Store in cache mode (if needed)
				final ImageInfo image = new ImageInfo(null, pItem.getIconUrl(), mIcon);
				icon = pContext.getImageLoader().load(image);
			} else {
				icon = NetworkTools.downloadImage(pItem.getIconUrl());
			}
			
			// Display the icon or the default one
			if (icon == null) {
				// The default icon also covers a null result from the loader.
				mIcon.setImageResource(R.drawable.appsplus_default_icon);
			} else {
				mIcon.setImageBitmap(icon);
			}
			mIcon.setVisibility(View.VISIBLE);
		}
		
		// Get the text views
		final TextView name = (TextView) findViewById(R.id.item_element_name);
		final TextView desc = ((TextView) findViewById(R.id.item_element_desc));

		// Customize the text views
		if (TextUtils.isEmpty(pItem.getDescription())) {
			desc.setVisibility(View.GONE);
			// With the description hidden, the name may wrap to two lines. Otherwise it stays on
			// one line.
			name.setMaxLines(2);
		} else {
			name.setSingleLine();
			desc.setText(pItem.getDescription());
		}
		name.setText(pItem.getName());
		
		// Customize the highlighted items (the highlighted background has already
		// been set up in the constructor.
		if (pItem.isHighlighted()) {
			// If the color resource is missing, the default text colors are kept. The highlighted
			// background is set in any case.
			try {
				final ColorStateList txtColor = getResources().
					getColorStateList(AppsPlusTheme.getDefault().getHighlightItemTextColor());
				name.setTextColor(txtColor);
				desc.setTextColor(txtColor);
			} catch (Resources.NotFoundException e) {}
		}
		
		// For applications, customize the price
		if (pItem.getType() == Element.ElementTypes.APPLICATION) {
			// The cast relies on APPLICATION elements being Appli instances.
			final Appli app = (Appli) pItem;
			final TextView price = ((TextView) findViewById(R.id.item_element_price));
			
			// Installed status takes precedence over any price.
			if (MemoryTools.isApplicationInstalled(this.getContext(), app.getPackageName())) {
				// Overwrite to specify the application is already installed
				price.setText(R.string.appsplus_msg_installed);
				price.setVisibility(View.VISIBLE);
			} else {
				// Display the actual price
				final String priceStr = app.getPrice();
				// With an empty price, the price view keeps its layout visibility.
				if (!TextUtils.isEmpty(priceStr)) {
					price.setText(priceStr);
					price.setVisibility(View.VISIBLE);
				}
			}
			
			if (price.getVisibility() == View.VISIBLE) {
				// Right padding keeps the name from running under the visible price.
				name.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.appsplus_price_max_width), 0);
			}
		}
	}

	/**
	 * This method updates the UI for a fake item view.
	 * 
	 * @param pItem implied fake item
	 */
	private void setupViews(String pItem) {

		((TextView) findViewById(R.id.item_element_name)).setText(pItem);
		// Fake items show only a name.
		findViewById(R.id.item_element_desc).setVisibility(View.GONE);
	}
}
