package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.WebContent;

/**
 * Class implementing the Web Content page.
 * <br/>
 * This page is displayed when selecting a leaf =  WebContenet in a category handled by the widget.
 * <P>
 * The view displays a WebView and a loading progress bar.
 */
class PageWebContent extends LinearLayout
{
    /** Unique string allowing identification of the View type (instance representation) */
    static final String TO_STRING_HEADER = "Apps+ generated page - component type = Web-View - Id = ";

    /** Main element associated to this View as a tag */
    private final WebContent mItem;
    private final WebView mWebView;

    // ---------------------------------------------------------------------
    /**
     * Static fabric to create instance
     * @param pContext Android context to use
     * @param pElement Element to display, attach as a tag to the view
     * @throws CatalogException Element build error
     */
    public static View getPage(Context pContext, Element pElement) throws CatalogException
    {
        // Without a listener, a remote element still opens its activity, but nothing is notified
        // through a listener.
        return getPage(pContext, pElement, null);
    }

    /**
     * Static fabric to create instance
     * @param pContext Android context to use
     * @param pElement Element to display, attach as a tag to the view
     * @param pBrowser Listener to notify
     * @throws CatalogException Element build error
     */
    public static View getPage(Context pContext, Element pElement, ElementSelectionListener pBrowser) throws CatalogException
    {
        if ((pContext == null) || (pElement == null))
        {
            throw new CatalogException("Class \"" + PageWebContent.class.getSimpleName() + "\" constructor: bad parameters");
        }

        WebContent item = (WebContent) pElement;
        View result = null;
        // Remote content opens in a separate activity and null is returned; only embedded content
        // gives a view.
        if (pElement.getType() == Element.ElementTypes.WEB_REMOTE)
        {
            PagesUtil.startNewActivity(pContext, AppsPlusStates.EXTERNAL_APP_HTTP_BROWSER, item.getLink(), pBrowser);
        }
        else if (pElement.getType() == Element.ElementTypes.WEB_EMBEDDED)
        {
            result = new PageWebContent(pContext, pElement);
        }
        else
        {
            throw new CatalogException("Class \"" + PageWebContent.class.getSimpleName() + "\" cannot display an element of type " + pElement.getType());
        }
        return result;
    }

    // Constructors ---------------------------------------------------------------------

    /**
     * Default constructor
     * @param pContext Context for resources retrieval
     * @param pElement Element of the tree / application - tag value for the view
     * @throws CatalogException Element build error
     */
    public PageWebContent(Context pContext, Element pElement) throws CatalogException
    {
        super(pContext);

        // The layout is inflated before validation, so the WebView lookup below finds it.
        LayoutInflater.from(pContext).inflate(R.layout.appsplus_web_content, this, true);

        if (pElement == null)
        {
            throw new CatalogException("Class \"" + PageApplication.class.getSimpleName() + "\" constructor: bad parameters");
        }
        // The constructor also accepts WEB_REMOTE, although getPage only builds a view for
        // embedded content.
        if ((pElement.getType() != Element.ElementTypes.WEB_EMBEDDED) && (pElement.getType() != Element.ElementTypes.WEB_REMOTE))
        {
            throw new CatalogException("Class \"" + PageWebContent.class.getSimpleName() + "\" cannot display an element of type " + pElement.getType());
        }
        mItem = (WebContent)pElement;

        mWebView = (WebView) findViewById(R.id.web_content_container);
        // JavaScript and built-in zoom are enabled for every loaded page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    // The progress bar is shown when a page starts and hidden only after the
                    // default finish handling has run.
                    onUrlLoading(true);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    onUrlLoading(false);
                }
            });
        // allow receiving key events
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.requestFocus();
        try
        {
            // Load errors are only logged; the page is still built and returned.
            mWebView.loadUrl(mItem.getLink());
        }
        catch (Exception e)
        {
            Log.i("AppsPlus_Widget", "Error on Web-content page - " + e);
        }
    }

    // Keypad handler ---------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see android.widget.LinearLayout#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent pEvent)
    {
        boolean result = true;

        // Back first walks through the WebView history. When that is exhausted,
        // AppsPlusManager.back() is tried, and only if it returns false does the event reach
        // normal dispatch. The result is true whenever the event was consumed.
        if ((pEvent.getAction() == KeyEvent.ACTION_DOWN) && (pEvent.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else if (AppsPlusManager.getInstance().back() == false)
            {
                result = super.dispatchKeyEvent(pEvent);
            }
        }
        else
        {
            // Every other key event, including back key releases, goes to normal dispatch.
            result = super.dispatchKeyEvent(pEvent);
        }
        return result;
    }

    // Clean up ---------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The WebView is destroyed after detaching and cannot be used afterwards, so this page
        // must not be attached again.
        mWebView.destroy();
    }

    // Other useful methods ---------------------------------------------------------------------
    @Override
    public Object getTag(int pKey)
    {
        if (pKey == R.id.appsplus_attached_element)
        {
            return mItem;
        }
        else
        {
            return super.getTag(pKey);
        }
    }

    @Override
    public String toString()
    {
        return TO_STRING_HEADER + mItem.getId();
    }

    // Helper ----------------------------------------------------------------------------

    /**
     * Display or hide the progress bar.
     * @param pOn True for displaying, false for hiding
     */
    void onUrlLoading(boolean pOn)
    {
        // This is called from the WebViewClient callbacks set in the constructor.
        if (pOn)
        {
            findViewById(R.id.web_content_progress).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.web_content_progress).setVisibility(View.GONE);
        }
    }
}
