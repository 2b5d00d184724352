package com.orange.appsplus.catalog;

import android.text.Html;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills an AbstractCatalog with categories and applications. It is a state
 * machine: mState says which tag may come next, and tags that are out of place are either skipped
 * or end the parse through throwException. All progress is kept in fields, so one instance can
 * handle only one document at a time.
 */
class XmlCatalogParser extends DefaultHandler {

	/** This enumeration contains a list of the possible parsing errors. */
	enum ParsingErrors {
		/** No error. */
		NO_ERROR,
		/** No root category. */
		ERROR_NO_ROOT,
		/** Illegal opening tag. */
		ERROR_ILLEGAL_TAG_BEGIN,
		/** Illegal closing tag. */
		ERROR_ILLEGAL_TAG_END,
		/** Loading is OK, but with some errors. */
		WARNING_WITH_RESULT
	}
	
	/** This enumeration contains the possible parser states. */
	enum ParsingStates {
		/** Nothing is being loaded. */
		IDLE,
		/** There is an error at this level. */
		ERROR,
		/** Waiting <catalog> tag. */
		ROOT_WAITING,
		/** 
		 * <catalog> tag has been parsed, which means the "supplementary elements" 
		 * list may begin to be parsed.
		 */
		ROOT_PARSED,
		/** An appli is being parsed but not the subcategories list. */
		ITEM_PARSING,
		/** The deep links list of the current application is being parsed. */
		ITEM_ADDING_LINKS,
		/** The current deep link is being parsed. */
		ITEM_ADDING_LINK,
		/** The previews list of the current application is being parsed. */
		ITEM_ADDING_PREVIEWS,
		/** The current preview is being parsed. */
		ITEM_ADDING_PREVIEW,
		/** The current application is not to be added. */
		ITEM_IGNORE,
		/** The current category is being parsed but not the applications list. */
		CATEGORY_PARSING,
		/** The items list of the current category is being parsed. */
		CATEGORY_ADDING_ITEMS,
		/** The current category is not to be added. */
		CATEGORY_IGNORE,
		/** Additional elements are being parsed. */
		SUPPLEMENTARY_ELEMENTS
	}

	/** Package name returned by the catalog manager. */
    private final String mPackage;
	/** List of pending categories. */
    private Stack<Category> mInProgress = new Stack<>();
    /** Current category. */
    private Category mCurrentCategory;
    /** Current application. */
    private Appli mCurrentItem;
    /** Number of nested categories. */
    private int mTreeDepth;
    /** Nesting depth of category tags inside an ignored category. */
    private int mIgnoreDepth;
    /** Current link type or preview type. */
    private int mOptionType;
    /** Text content of the current element. */
    private StringBuilder mBuilder;
    /** Last parsing error. */
    private ParsingErrors mLastError;
    /** Current parser state. */
    private ParsingStates mState;
    /** The catalog/application store data model. */
    private final AbstractCatalog mCatalog;

	/**
	 * Constructs a new XML catalog parser.
	 * 
	 * @param pCatalog The abstract application store data model to be filled with 
	 * 	categories and applications.
	 * @throws InvalidParameterException If <code>pCatalog</code> is <code>null</code>.
	 */
	public XmlCatalogParser(AbstractCatalog pCatalog) {
		// A null catalog is refused at once, since every callback writes into it.
		if (pCatalog == null)
			throw new InvalidParameterException("com.orange.appsplus.catalog.XmlCatalogParser - Constructor: null parameter");

		mCatalog = pCatalog;
		// The manager's package is read once, here, and compared in terminateItem.
		mPackage = CatalogManager.getPackage();
	}

	/**
	 * Gets the last parsing error.
	 * 
	 * @return The last parsing error. <code>NO_ERROR</code> if the operation went
	 * 	fine.
	 */
	public ParsingErrors getLastError() { return mLastError; }
	
	@Override
	public void startDocument() throws SAXException {
		// The catalog is emptied at every document start, so each parse rebuilds it from scratch.
		mCatalog.clear();
		mCurrentCategory = null;
		mCurrentItem = null;
		mInProgress.clear();
		mTreeDepth = 0;
		mIgnoreDepth = 0;
		mBuilder = new StringBuilder();
		mState = ParsingStates.IDLE;
		mLastError = ParsingErrors.NO_ERROR;
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		
		// Text is gathered only from the most recent start tag, so an end tag reads the content of
		// the element it closes.
		mBuilder.setLength(0);
		
		// Switch according to current position in the document.
		if ("catalog".equalsIgnoreCase(localName)) {
			mState = ParsingStates.ROOT_WAITING;
		}
		else if ("category".equalsIgnoreCase(localName)) {
			if (mState != ParsingStates.CATEGORY_IGNORE)
				createCategory(attributes);
			else
				mIgnoreDepth++;
		}
		else if (mState != ParsingStates.CATEGORY_IGNORE) {
			if ("items".equalsIgnoreCase(localName)) {
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
			}
			else if ("item".equalsIgnoreCase(localName)) {
				createItem(attributes);
			}
			else if (mState != ParsingStates.ITEM_IGNORE) {
				if ("deep-links".equalsIgnoreCase(localName)) {
					if (mState == ParsingStates.ITEM_PARSING)
						mState = ParsingStates.ITEM_ADDING_LINKS;
				}
				else if ("deep-link".equalsIgnoreCase(localName)) {
					readType(attributes);
				}
				else if ("previews".equalsIgnoreCase(localName)) {
					if (mState == ParsingStates.ITEM_PARSING)
						mState = ParsingStates.ITEM_ADDING_PREVIEWS;
				}
				else if ("preview".equalsIgnoreCase(localName)) {
					readType(attributes);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if ("catalog".equalsIgnoreCase(localName)) {
			// When the catalog end tag arrives out of place, a warning is raised. Because
			// throwException throws, the IDLE reset below then never runs.
			if (mTreeDepth != 0 || !mInProgress.empty() || mState != ParsingStates.SUPPLEMENTARY_ELEMENTS)
				throwException(ParsingErrors.WARNING_WITH_RESULT, 
						"Warning while parsing XML data: unexpected \"catalog\" tag end");
			mState = ParsingStates.IDLE;
		}
		else if ("category".equalsIgnoreCase(localName)) {
			terminateCategory();
		}
		else if (mState != ParsingStates.CATEGORY_IGNORE) {
			if ("items".equalsIgnoreCase(localName)) {
				mState = ParsingStates.CATEGORY_PARSING;
			}
			else if ("item".equalsIgnoreCase(localName)) {
				terminateItem();
			}
			else if (mState == ParsingStates.CATEGORY_PARSING) {
				setSimpleCategoryProperty(localName);
			}
			else if (mState != ParsingStates.ITEM_IGNORE) {
				if ("deep-links".equalsIgnoreCase(localName)) {
					if (mState == ParsingStates.ITEM_ADDING_LINKS)
						mState = ParsingStates.ITEM_PARSING;
				}
				else if ("deep-link".equalsIgnoreCase(localName)) {
					addLink();
				}
				else if ("previews".equalsIgnoreCase(localName)) {
					if (mState == ParsingStates.ITEM_ADDING_PREVIEWS)
						mState = ParsingStates.ITEM_PARSING;
				}
				else if ("preview".equalsIgnoreCase(localName)) {
					addPreview();
				}
				else if (mState == ParsingStates.ITEM_PARSING) {
					setSimpleItemProperty(localName);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so the pieces are appended.
		mBuilder.append(ch, start, length);
	}
	
	private void createCategory(Attributes attributes) throws SAXException {
		String catId;
		Element.ElementTypes catType;
		
		catId = attributes.getValue("", "id");
		// The first category after a catalog start tag is always the root, whatever its type
		// attribute says.
		if (mState == ParsingStates.ROOT_WAITING)
			catType = Element.ElementTypes.ROOT;
		else
			catType = Element.string2Type(attributes.getValue("", "type"));
		
		// The parent is pushed before we know whether this category will be kept. Every branch
		// below must either leave it on the stack for terminateCategory to pop, or pop it again
		// itself, so the stack stays in step with the nesting. For the root, the pushed value is
		// the null from startDocument.
		mInProgress.push(mCurrentCategory);

		// A category that is already in the catalog is ignored.
		if (mCatalog.contains(catId)) {
			mState = ParsingStates.CATEGORY_IGNORE;
			mCurrentCategory = (Category)mCatalog.getElement(catId);
			// mIgnoreDepth counts category tags opened inside the skipped one. Only when it drops
			// back to 0 does the skipped block end.
			mIgnoreDepth = 1;
		}
		else {
			try {
				mCurrentCategory = new Category(Html.fromHtml(attributes.getValue("", "name")).toString(), 
						catId, catType);
				mState = ParsingStates.CATEGORY_PARSING;
				mTreeDepth++;
			} catch (CatalogException e) {
				// A malformed root stops the whole parse. Any other malformed category is only
				// skipped, together with its subtree.
				if (catType == Element.ElementTypes.ROOT)
					throwException(ParsingErrors.ERROR_NO_ROOT, 
							"Error while parsing XML data: Root category not found or malformed");
				else {
					mCurrentCategory = mInProgress.peek();
					mState = ParsingStates.CATEGORY_IGNORE;
					mIgnoreDepth = 1;
				}
			}
		}
	}

	private void terminateCategory() throws SAXException {
		
		if (mState == ParsingStates.CATEGORY_PARSING && mCurrentCategory != null) {
			Category newCategory = mCurrentCategory;
			
			// Adding of the category to the available ones, if its list of 
			// applications is not empty.
			if (mCurrentCategory.isEmpty() == false) {
				mCatalog.addElement(mCurrentCategory);
				
				// Attention for the root category.
				if (mCurrentCategory.getType() == Element.ElementTypes.ROOT)
					mCatalog.setRootId(mCurrentCategory.getId());
			}
			
			// The category is added into its parent category, if any.
			if (mTreeDepth > 1) {
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
				mCurrentCategory = mInProgress.pop();
				// The child is linked into its parent even when it was not added to the catalog
				// because it has no elements.
				mCurrentCategory.addElement(newCategory);
				mTreeDepth--;
			}
			else if (mTreeDepth == 1) {
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
				mCurrentCategory = mInProgress.pop();
				mTreeDepth--;
			}
			else if (mTreeDepth == 0) {
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
			}
			else 
				throwException(ParsingErrors.WARNING_WITH_RESULT, 
						"Warning while parsing XML data: unexpected \"category\" tag end");
		}
		else if (mState == ParsingStates.CATEGORY_IGNORE && mCurrentCategory != null) {
			Category newCategory = mCurrentCategory;
			
			mIgnoreDepth--;
			if (mIgnoreDepth == 0)
				if (mTreeDepth > 0) {
					// A category that was already in the catalog is skipped, but its existing
					// instance is still linked into the current parent.
					mState = ParsingStates.CATEGORY_ADDING_ITEMS;
					mCurrentCategory = mInProgress.pop();
					if (newCategory != mCurrentCategory)
						mCurrentCategory.addElement(newCategory);
				}
				else
					mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
		}
		else
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_END, 
					"Error while parsing XML data: unexpected \"category\" tag end");
	}

	private void createItem(Attributes attributes) {
		String itemId;

		itemId = attributes.getValue("", "id");
		
		// An item that is already in the catalog is not added again.
		if (mCatalog.contains(itemId)) {
			mCurrentItem = (Appli)mCatalog.getElement(itemId);
			mState = ParsingStates.ITEM_IGNORE;
		}
		else {
			try {
				mCurrentItem = new Appli(Html.fromHtml(attributes.getValue("", "name")).toString(), 
						itemId, attributes.getValue("", "version"), 
						Appli.isNewElement(attributes.getValue("", "new")));
				mState = ParsingStates.ITEM_PARSING;
			} catch (CatalogException e) {
				mCurrentItem = null;
				mState = ParsingStates.ITEM_IGNORE;
			}
		}
	}

	private void terminateItem() throws SAXException {
		
		// throwException always throws, so a null mCurrentItem gets past this check only in the
		// ignore state. An item whose construction failed leaves mCurrentItem null and is skipped.
		if (mCurrentItem == null && mState != ParsingStates.ITEM_IGNORE)
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_END, 
					"Error while parsing XML data: unexpected \"item\" tag end");
		
		// Only new items are added to the catalog. An ignored item that already exists still gets
		// linked into the category below.
		if (mState == ParsingStates.ITEM_PARSING)
			mCatalog.addElement(mCurrentItem);
		else if (mState != ParsingStates.ITEM_IGNORE)
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_END, 
					"Error while parsing XML data: unexpected \"item\" tag end");

		// This application is always added to the catalog, but if it is the current 
		// manager, then one instance of it is already in the list. Thus, only if it 
		// is another application, we add it.
		if (mTreeDepth > 0) {

			// The application whose package matches mPackage is not put into a category. An item
			// with a null package name is linked as usual.
			if (mCurrentItem != null && !mPackage.equals(mCurrentItem.getPackageName()))
				mCurrentCategory.addElement(mCurrentItem);

			mState = ParsingStates.CATEGORY_ADDING_ITEMS;
		}
		else
			mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
		mCurrentItem = null;
	}

	private void readType(Attributes attributes) throws SAXException {
		if (mState == ParsingStates.ITEM_ADDING_LINKS) {
			mState = ParsingStates.ITEM_ADDING_LINK;
			// The enum ordinal is stored and turned back with values() in addLink and addPreview,
			// so the enum order must not change between these calls.
			mOptionType = Link.string2LinkType(attributes.getValue("", "type")).ordinal();
		}
		else if (mState == ParsingStates.ITEM_ADDING_PREVIEWS) {
			mState = ParsingStates.ITEM_ADDING_PREVIEW;
			mOptionType = Appli.string2PreviewType(attributes.getValue("", "type")).ordinal();
		}
		else 
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_BEGIN, 
					"Error while parsing XML data: unexpected \"deep-link\" tag");
	}
	
	private void addLink() throws SAXException {
		if (mState != ParsingStates.ITEM_ADDING_LINK)
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_END, 
					"Error while parsing XML data: unexpected \"deep-link\" tag end");
	
		// A deep link with no text is dropped, but the state is still restored.
		if (mBuilder.length() != 0)
			mCurrentItem.setLink(Link.LinkTypes.values()[mOptionType], mBuilder.toString());
		mState = ParsingStates.ITEM_ADDING_LINKS;
	}
	
	private void addPreview() throws SAXException {
		if (mState != ParsingStates.ITEM_ADDING_PREVIEW)
			throwException(ParsingErrors.ERROR_ILLEGAL_TAG_END, 
					"Error while parsing XML data: unexpected \"preview\" tag end");
	
		if (mBuilder.length() != 0) {
			// Preview types not listed here are read but not stored.
			switch (Appli.PreviewTypes.values()[mOptionType]) {
			case VIDEO_DAILYMOTION:
			case VIDEO_VIMEO:
			case VIDEO_YOUTUBE:
				mCurrentItem.addVideo(mBuilder.toString());
				break;
			case IMAGE_GIF:
			case IMAGE_JPEG:
			case IMAGE_PNG:
				mCurrentItem.addIllustration(mBuilder.toString());
				break;
			default:
				break;
			}
		}
		mState = ParsingStates.ITEM_ADDING_PREVIEWS;
	}
	
	/**
	 * Add properties to the current category.
	 * @param pTag The name of the category tag.
	 */
	private void setSimpleCategoryProperty(String pTag) {
		String tagValue = Html.fromHtml(mBuilder.toString()).toString();
		
		if (TextUtils.isEmpty(tagValue))
			return;
		
		if ("description".equalsIgnoreCase(pTag)) {
			mCurrentCategory.setDescription(tagValue);
		} else if ("icon".equalsIgnoreCase(pTag)) {
			mCurrentCategory.setIconUrl(tagValue);
		} else if ("banner".equalsIgnoreCase(pTag)) {
			mCurrentCategory.setBannerUrl(tagValue);
		}
	}
	
	private void setSimpleItemProperty(String pTag) {
		
		String tagValue = Html.fromHtml(mBuilder.toString()).toString();

		if (TextUtils.isEmpty(tagValue)) return;

		if ("long-description".equalsIgnoreCase(pTag)) {
			mCurrentItem.setDetailedDescription(tagValue);
		}
		else if ("short-description".equalsIgnoreCase(pTag)) {
			mCurrentItem.setDescription(tagValue);
		}
		else if ("publisher".equalsIgnoreCase(pTag)) {
			mCurrentItem.setPublisher(tagValue);
		}
		else if ("binaryName".equalsIgnoreCase(pTag)) {
			mCurrentItem.setPackageName(tagValue);
		}
		else if ("binaryID".equalsIgnoreCase(pTag)) {
			mCurrentItem.setApplicationId(tagValue);
		}
		else if ("launchParameter".equalsIgnoreCase(pTag)) {
			mCurrentItem.setlaunchParameters(tagValue);
		}
		else if ("estimated-price".equalsIgnoreCase(pTag)) {
			mCurrentItem.setPrice(tagValue);
		}
		else if ("icon".equalsIgnoreCase(pTag)) {
			// The icon URL is stored as raw text, without the HTML decoding the other fields get.
			// The empty check above still uses the decoded value.
			mCurrentItem.setIconUrl(mBuilder.toString());
		}
		else if ("banner".equalsIgnoreCase(pTag)) {
			mCurrentItem.setBannerUrl(tagValue);
		}
	}

	/** Throw an exception and immediately put the parsing process in an error state. */
	private void throwException(ParsingErrors pErr, String pMsg) throws SAXException {
		// State and error are set before throwing, so getLastError still reports the cause after
		// the SAXException has left the parser.
		mState = ParsingStates.ERROR;
		mLastError = pErr;
		throw new SAXException(pMsg);
	}
	
}
