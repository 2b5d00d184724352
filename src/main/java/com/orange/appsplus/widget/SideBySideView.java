package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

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
 * Class which is responsible of displaying side by side promotion.
 * <p>
 * A side by side promotion is an element that is a sequence of elements.
 */
final class SideBySideView extends FrameLayout {

	/** Category representing the side by side promotion. */
	private Category mSideBySide;

	/** list adapter. */
	private ArrayAdapter<Element> mAdapter;
	
	/** context. */
	private PageContext mPageContext;
	
	/**
	 * listener called when an item is clicked.
	 */
	private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Element current = (Element) parent.getAdapter().getItem(position);
			onElementSelected(current);
		}
	};
    
	/**
     * Create a new AppsPlus view to display a side by side promotion.  
     * @param pContext the context.
	 * @param pSideBySide The element representing the side by side promotion. It must be a category
     * @throws CatalogException thrown if pSideBySide is null, not a side by side element
     * or empty.
     */
    public SideBySideView(PageContext pContext, Element pSideBySide) throws CatalogException {
		this(pContext, pSideBySide, true);
	}
    
	/**
     * Create a new AppsPlus view to display a side by side promotion.  
     * @param pContext the context.
	 * @param pSideBySide The element representing the side by side promotion. It must be a category
     * @param pUseDefaultAdapter {@code true} if the default adapter for elements has to be used:
     * 		{@code false} otherwise
     * @throws CatalogException thrown if pSideBySide is null, not a side by side element
     * or empty.
     */
    public SideBySideView(PageContext pContext, Element pSideBySide, boolean pUseDefaultAdapter)
    		throws CatalogException {
        super(pContext.getAndroidContext());
        if(pSideBySide == null) {
        	throw new CatalogException("Null parameter");
        }
        if(pSideBySide.getType()!=Element.ElementTypes.SIDE_BY_SIDE) {
        	throw new CatalogException("Class \"SideBySideView\" cannot use an element of type " + 
        			pSideBySide.getType());
        }
        setLayoutParams(generateLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mSideBySide = (Category) pSideBySide;
        if (mSideBySide.isEmpty()) {
        	throw new CatalogException("SideBySideView - List empty");
        }
        mPageContext = pContext;
        LayoutInflater.from(getContext()).inflate(R.layout.appsplus_side_by_side, this);
    	setupView();
    	if (pUseDefaultAdapter) {
	        setupDefaultAdapter(pContext.getAndroidContext(), mSideBySide);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            GridView view = (GridView) findViewById(R.id.side_by_side_container);
            view.setAdapter(mAdapter);
    }	
	
    /**
     * This method is called when an element is selected.
     * @param pItem the item that has been selected
     */
    void onElementSelected(Element pItem) {
    	if (mPageContext.getGuiListener()!=null) {
    		mPageContext.getGuiListener().onSelectElement(pItem.getId());
    		mPageContext.getGuiListener().onUserAction(
    				AppsPlusConstants.USER_CATEGORY_SIDEBYSIDE,
    				mSideBySide.getName(), pItem.getName(),
    				null);
    	}
    }

    /**
     * initialize the view component just after creation.
     */
    private void setupView() {
    	GridView view = (GridView) findViewById(R.id.side_by_side_container);
    	view.setOnItemClickListener(mListItemClickListener);
    }
    
	/**
	 * Initialize a default adapter for the side-by-side view.
	 * 
	 * @param pContext the context
	 * @param pSideBySide the category containing all the elements to display
	 *                    (in the specific order of appearance) 
	 */
    private void setupDefaultAdapter(Context pContext, Category pSideBySide) { 
    	SideBySideViewAdapter adapter = new SideBySideViewAdapter(pContext);
    	adapter.setImageLoader(mPageContext.getImageLoader());
		for (Element item : pSideBySide) {
			adapter.add(item);
		}
		mAdapter = adapter;
		adapter.notifyDataSetChanged();
        GridView view = (GridView) findViewById(R.id.side_by_side_container);
		view.setAdapter(adapter);
    }    
	
	/**
	 * Management of the side-by-side view display 
	 */
	final static class SideBySideViewAdapter extends ArrayAdapter<Element> 
			implements ImageDisplayInterface {
		
		/** List of the images associated with the elements. */
        private ArrayList<Bitmap> mBannersList = new ArrayList<Bitmap>();
		
        /** the images loader. */
        private ImagesLoaderManager mImageLoader = null;
        
        /**
         * Create a side-by-side adapter.
         * @param pContext the context
         */
        public SideBySideViewAdapter(Context pContext) {
			super(pContext, R.layout.appsplus_side_by_side_item, 
					R.id.side_by_side_item_name);
		}
        
        @Override
        public void add(Element elt) {
            super.add(elt);
            
            if(!TextUtils.isEmpty(elt.getIconUrl())) {
                mBannersList.add(getImagecontent(elt.getIconUrl(), getCount()-1));
            } else if(!TextUtils.isEmpty(elt.getBannerUrl())) {
            	mBannersList.add(getImagecontent(elt.getBannerUrl(), getCount()-1));
            } else {
            	mBannersList.add(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View vi = super.getView(position, convertView, parent);
            vi.setBackgroundResource(AppsPlusTheme.getDefault().getItemBackground());

        	
            ImageView imgView = (ImageView) vi.findViewById(R.id.side_by_side_item_banner);
            
        	if (mBannersList.get(position) != null) {
                imgView.setImageBitmap(mBannersList.get(position));
        	} else {
        		imgView.setImageResource(R.drawable.appsplus_default_icon);
        	}
        	
        	imgView.setContentDescription(getItem(position).toString());
                	
            return vi;
        }
        
    	/**
    	 * Set the image loader for this adapter. 
    	 * @param pLoader the image loader
    	 */
    	void setImageLoader(ImagesLoaderManager pLoader) {
    		mImageLoader = pLoader;
    	}	
        
    	/**
    	 * obtain the image content.
    	 * @param pSource the image resource
    	 * @param pIndex the current index
    	 * @return the image associated with the image resource, if any
    	 */
    	private Bitmap getImagecontent(String pSource, int pIndex){
    		if(mImageLoader != null) {
    			ImageInfo image = new ImageInfo(this, pSource, null);
    			image.setSupplementaryInfo(pIndex);
    			return mImageLoader.load(image);
    		} else {
    			return NetworkTools.downloadImage(pSource);
    		}
    	}

    	@Override
    	public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
			mBannersList.set(pImage.getSupplementaryInfo(), pBitmap);
			notifyDataSetChanged();
		}   	
    	
	}
}
