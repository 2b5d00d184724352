package com.orange.appsplus.widget;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.CatalogManager;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Page displaying an input form built from the command parts of a link.
 * <br/>
 * The entered values are concatenated with the raw parts and sent as a USSD request.
 */
class PageInputForm extends ScrollView implements View.OnClickListener
{
    /** Unique string allowing identification of the View type (instance representation) */
    static final String TO_STRING_HEADER = "Apps+ generated page - component type = InputForm - Id = ";
    // suffixed ids
    /** Number of parts allowing decomposition of Dyanamic Link reference */
    static final int ID_PARTS_COUNT = 3;

    // Members ---------------------------------------------------------------------
    /** Main element associated to this View as a tag */
    private final Element mItem;
    /** Listener attached to the View, null when notificaation callback is not required */
    private final ElementSelectionListener mActionListener;
    /** Link to overload */
    private Link mLink;

    /** Description of the elements to fii in order to create the request */
    private List<Link.CommandPart> mParts;

    /** Data input fields, null entries for raw content parts */
    private List<EditText> mInputs = new ArrayList<EditText>();

    // Constructors ---------------------------------------------------------------------

    /**
     * Default constructor
     * @param pContext Context for resources retrieval
     * @param pElement Element of the tree / application - tag value for the view
     * @param pLink Link to process
     * @param pBrowser Listener to notify when interacting with the view
     * @throws CatalogException Element build error
     */
    public PageInputForm(Context pContext, Element pElement, Link pLink, final ElementSelectionListener pBrowser) throws CatalogException
    {
        super(pContext);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // The layout is inflated before the parameters are checked, so every findViewById below
        // works on this inflated content.
        inflater.inflate(R.layout.appsplus_page_input_form, this, true);

        if ((pElement == null) || (pLink == null))
        {
            throw new CatalogException("Class \"PageInputForm\" constructor: bad parameters");
        }
        mItem = pElement;
        mLink = pLink;
        mActionListener = pBrowser;

        mParts = mLink.getParts();
        // A link without command parts cannot describe a form, so it is rejected.
        if ((mParts == null) || (mParts.isEmpty()))
        {
            Log.i("AppsPlus_Widget", "Unable to instanciate class \"" + PageInputForm.class.getSimpleName() + "\":  No data fields description");
            throw new CatalogException("Class \"PageInputForm\" constructor: bad parameters");
        }
        else
        {
            // well sized memory allocation: no resize required later
            mInputs = new ArrayList<EditText>(mParts.size());
        }

        try {
            ((TextView) findViewById(R.id.page_input_form_title)).setText(mItem.getName());

            // action buttons
            findViewById(R.id.page_input_form_btn_ok).setOnClickListener(PageInputForm.this);

            // Build an input field for each parameter part
            ViewGroup item;
            TextView textView;
            EditText editText;
            LinearLayout container = (LinearLayout) findViewById(R.id.page_input_form_container);
            // mInputs gets exactly one entry per part, in the same order, with null for raw parts.
            // buildtData depends on this to read mInputs at the same index as mParts.
            for (Link.CommandPart part : mParts)
            {
                if (part.getType() == Link.CommandPartTypes.RAW_CONTENT)
                {
                    // part of a string - invalid inputs index
                    mInputs.add(null);
                }
                else
                {
                    // Create view
                    item = (ViewGroup) inflater.inflate(R.layout.appsplus_item_input_text, container, false);
                    textView = (TextView)item.findViewById(R.id.appsplus_input_text_label);
                    // For parameter parts, the part value is shown as the field label.
                    textView.setText(part.getValue());
                    editText = (EditText)item.findViewById(R.id.appsplus_input_text_field);
                    // Every parameter field uses a phone-style keyboard.
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    if (part.getType() == Link.CommandPartTypes.SECRET_PARAMETER)
                    {
                        // Secret parameters are only masked on screen; their text is read and sent
                        // like any other field.
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    mInputs.add(editText);
                    // Raw parts add no view, so the container gets one row per parameter part
                    // only.
                    container.addView(item);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while building, such as a missing view or a failed cast, ends as a
            // CatalogException.
            Log.i("AppsPlus_Widget", "Unable to instanciate class \"" + PageInputForm.class.getSimpleName() + "\":  Invalid data fields descriptor");
            throw new CatalogException("Class \"PageInputForm\" constructor: cannot build View");
        }
    }

    // Public METHODS ---------------------------------------------------------------------
    /**
     * Generate a View based on the element reference provided as an argument.<BR>
     * NB: the instance is also attached to the View as a tag
     * @param pCatalog Current {@link CatalogManager} used in the widget
     * @param pContext Context for resources retrieval
     * @param pId Type and element identifier of the element to display
     * @param pBrowser Listener to apply when interacting with the view
     * @return Created View
     */
    public static View getPage(String pId, CatalogManager pCatalog, Context pContext, ElementSelectionListener pBrowser)
    {
        PageInputForm result = null;

        try
        {
            if (!TextUtils.isEmpty(pId))
            {
                // Pattern.quote is needed because split takes a regular expression, in which an
                // unquoted "." matches any character. The id must have exactly three parts and the
                // first must equal the fixed marker; the second selects the element and the third
                // selects its link.
                String[] ids = pId.split(Pattern.quote(String.valueOf('.')));
                // sanity check
                if ((ids.length == ID_PARTS_COUNT) && ("6eb24266-602c-4b44-9041-75b9ec0c01ca".equals(ids[0])))
                {
                    Element elt = pCatalog.getElement(ids[1]);
                    if (elt != null)
                    {
                        // getLink may give null; the constructor then throws, the exception is
                        // caught below, and null is returned.
                        Link link = elt.getLink(ids[2]);
                        result = new PageInputForm(pContext, elt, link, pBrowser);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including a null catalog, gives a null return rather than an
            // exception.
            Log.i("AppsPlus_Widget", "Cannot create page \"Input form\" - " + e);
        }
        return result;
    }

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

    /**
     * Build the string to send in the USSD request.
     * <BR>
     * Perform a vaidity check on the user entered values. <BR>
     * Parts are concatenated.
     * @return The string to send, and null when an input field is empty
     */
    private String buildtData()
    {
        StringBuilder data = new StringBuilder();

        // index follows the position in mParts and is valid in mInputs only because both lists are
        // built in parallel.
        int index = 0;
        for (Link.CommandPart part : mParts)
        {
            switch (part.getType())
            {
                case RAW_CONTENT:
                    // Raw parts are copied unchanged: raw "*12*", an input of "34" and raw "#"
                    // give "*12*34#".
                    data.append(part.getValue());
                    break;
                default:
                    // One empty field cancels the whole request, and null tells onClick to show an
                    // error instead of sending.
                    CharSequence field = mInputs.get(index).getText();
                    if (TextUtils.isEmpty(field))
                    {
                        return null;
                    }
                    data.append(mInputs.get(index).getText());
                    break;
            }
            // index also moves past raw parts so that it stays aligned with their null entries in
            // mInputs.
            index++;
        }
        return data.toString();
    }

    // onClick Helper ---------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View pView)
    {
        if (mActionListener != null)
        {
            // The listener is optional. The submit action is reported before validation, so a
            // submit that fails is reported too.
            mActionListener.onUserAction(AppsPlusConstants.USER_INITIATE_USSD, mItem.getName(), getResources().getString(R.string.appsplus_btn_submit), null);
        }

        String data = buildtData();
        if (data == null)
        {
            // The form stays open after this message so the user can complete the missing fields.
            Toast toast = Toast.makeText(this.getContext(), R.string.appsplus_btn_error_fill, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            // Send the request
            Log.i("AppsPlus_Widget", "PageInputForm.onClick() - Data built");
            // The request is started before the page is closed.
            PagesUtil.initiateUssdSession(getContext(), data, mActionListener);
            // close the page once the request is sent
            this.post(new Runnable()
                {
                    /*
                     * (non-Javadoc)
                     * @see java.lang.Runnable#run()
                     */
                    @Override
                    public void run()
                    {
                        // Closing is posted so it runs after the click handling returns. Both the
                        // ACTION_DOWN and ACTION_UP back events are sent.
                        try
                        {
                            // close the current page (resume to the previous one)
                            ((Activity) getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            ((Activity) getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                        catch (ClassCastException e)
                        {
                            Log.d("AppsPlus_Widget", "Cannot execute back, not an Activity: " + e);
                        }
                    }
                });
        }
    }
}
