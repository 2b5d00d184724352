package com.orange.appsplus.catalog;

/**
 * Thrown when a catalog or one of its elements cannot be read, parsed or displayed.
 */
public class CatalogException extends Exception {

	private static final long serialVersionUID = 1L;

	public CatalogException() {
		super();
	}

	public CatalogException(String pMessage) {
		super(pMessage);
	}
}
