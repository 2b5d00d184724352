package com.orange.appsplus.widget;

import android.os.Bundle;
import android.view.View;

import java.util.Collection;

/**
 * Listeners - external service is in charge of notifying user actions on the
 * widget.
 * 
 */
public interface BrowsingListener {

	/**
	 * Notification for one of the possible user's actions.
	 * 
	 * @param pAction
	 *            User's action
	 * @param pId
	 *            Element identifier on which the action is performed
	 * @param pCatalog
	 *            Identifier of the catalog to which the current page is
	 *            attached
	 * @param pHandler
	 *            Alternative handling of the action.
	 */
	void onUserAction(final int pAction, final String pId, final String pCatalog,
			final Bundle pHandler);

	/**
	 * A catalog is requested by the widget.
	 * 
	 * @param pCatalogIdentifier
	 *            Identifier of the catalog that is currently requested.
	 */
	void onCatalogRequested(final String pCatalogIdentifier);

	/**
	 * Call-back allowing to notify the external service that a new page is
	 * available.
	 * 
	 * @param pPage
	 *            Newly available page.
	 */
	void onPageAvailable(View pPage);

	/**
	 * Notification of a page request.
	 * 
	 * @param pElementOrCategoryIdentifier
	 *            Identifier of the element (or category) to be displayed
	 */
	void onPageRequest(final String pElementOrCategoryIdentifier);

	/**
	 * Notification of a change of the list of available catalogs.
	 * 
	 * @param pCatalogList
	 *            Updated list of catalogs.
	 */
	void onCatalogsListChange(final Collection<String> pCatalogList);
}
