/*
 * Lists customer care numbers, with each section flattened into a header, its number rows and a
 * footer inside one shared list, and calls a number after the user confirms. When the activity is
 * created it first tries the cached "getSupportNumberContent" response; getData requests a fresh
 * one with this fragment as listener. parseResponse rebuilds datas from a response, and setData
 * pushes it to the view loader, separator and adapter. The adapter reads datas directly and uses
 * each entry's type (0 header, 1 number, 2 footer) to pick row layout, background and whether the
 * row can be clicked.
 */
package com.orange.myorange.assistance.carenumbers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetCareNumberResponse;
import com.orange.eden.data.parser.gson.get.carenumber.GsonCareNumber;
import com.orange.eden.data.parser.gson.get.carenumber.GsonCareNumberContent;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.assistance.carenumbers.data.Data;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the customer care numbers.
 */
public class CareNumbersFragment extends MyOrangeAbstractFragment implements EdenListener {
    /**
     * Root view kept so setData can reach the separator after onCreateView returns.
     */
    View view;

    /**
     * One list instance for the fragment's whole life: parseResponse clears and refills it, and
     * the adapter reads it by position.
     */
    private List<Data> datas = new ArrayList<Data>();

    private ContactNumbersAdapter adapter = new ContactNumbersAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = "CareNumbersFragment";
        // get MENU_CODE from bundle
        MENU_CODE = getArguments().getString("MENU_CODE");
        // The locale is switched before the label and the layout are loaded.
        Utils.switchToUserLocale(getActivity());

        menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);

        view = inflater.inflate(R.layout.assistance_carenumbers, container, false);
        setListAdapter(adapter);

        // Given the waiting, empty and list views; setData later hands it the entries so it can
        // pick which one to show.
        viewLoader = new ViewLoader(view.findViewById(R.id.waiting_layout), view.findViewById(R.id.empty_view),
                view.findViewById(android.R.id.list));
       
        return view;
    }

    /** {@inheritDoc}. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so setData can already use view and viewLoader.
        getDataFromCache();
    }

    /**
     * This fragment sends no statistics.
     */
    @Override
    public void sendStats() {
    }

    /**
     * @param phoneNumber the number to call
     * Show confirmation dialog, if user confirms, a call is made to the given number.
     */
    private void showConfirmationDialog(final String phoneNumber) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(phoneNumber);

        builder.setPositiveButton(getResources().getString(R.string.care_numbers_call), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly instead of opening the dialer; a number
                // "3900" becomes the URI "tel:3900".
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // ListView only delivers clicks for enabled rows, and isEnabled allows only type 1, so
        // data.number is a real call number here.
        ContactNumbersAdapter adapter = (ContactNumbersAdapter) getListAdapter();

        final Data data = (Data) adapter.getItem(position);
        showConfirmationDialog(data.number);
    }

    @Override
    protected void setData() {
        MyLog.d(TAG, "setData");
        viewLoader.setData(datas);
        // The separator shows only when there is at least one entry.
        if (datas != null && !datas.isEmpty()) {
            view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.separator).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void parseResponse(EdenResponse response) {
        // Cleared first so a new response replaces the entries rather than appending; with null
        // content the list stays empty.
        datas.clear();

        GetCareNumberResponse content = (GetCareNumberResponse) response.getContent();

        if (content != null) {
            List<? extends GsonCareNumberContent> careNumbers = content.getCareNumbers();

            for (GsonCareNumberContent careNumberContent : careNumbers) {
                String headerTitle = careNumberContent.getHeaderTitle();
                String headerBody = careNumberContent.getHeaderBody();

                // type 0: header
                Data headerData = new Data(headerTitle, headerBody, null, 0);
                MyLog.v(TAG, "headerData=" + headerData);
                // A header is kept if its title or body is non-empty; a section whose header has
                // both empty adds no header row but keeps its numbers.
                if (!headerTitle.equalsIgnoreCase("") || !headerBody.equalsIgnoreCase("")) {
                    datas.add(headerData);
                }

                List<GsonCareNumber> numberList = careNumberContent.getNumberList();
                for (GsonCareNumber careNumber : numberList) {
                    String callNumber = careNumber.getCallNumber();
                    String title = careNumber.getTitle();
                    String description = careNumber.getDescription();

                    // type 1: callable number
                    Data data = new Data(title, description, callNumber, 1);
                    MyLog.v(TAG, "bodyData=" + data);
                    if (!title.equalsIgnoreCase("") || !description.equalsIgnoreCase("")) {
                        datas.add(data);
                    }
                }

                String footerTitle = careNumberContent.getFooterTitle();
                String footerBody = careNumberContent.getFooterBody();

                // type 2: footer
                Data footerData = new Data(footerTitle, footerBody, null, 2);
                MyLog.v(TAG, "footerData=" + footerData);
                if (!footerTitle.equalsIgnoreCase("") || !footerBody.equalsIgnoreCase("")) {
                    datas.add(footerData);
                }
            }
        } else {
            MyLog.e(TAG, "Response content is null");
        }
    }

    @Override
    protected void getDataFromCache() {
        EdenManager edenManager = EdenManager.getInstance(getActivity());
        EdenResponse edenResponse = edenManager.getFromCache("getSupportNumberContent",
                EdenLibManager.getEdenProperties(getActivity(), null), EdenLibManager.getEdenHeaderProperties());

        // With no usable cache entry, setData still runs so the loader can show the empty view;
        // otherwise the cached response goes through treatResponse.
        if (edenResponse == null || edenResponse.getContent() == null) {
            setData();
        } else {
            treatResponse(edenResponse);
        }
    }

    /**
     * The host activity must implement OnFragmentRefreshedListener, or the cast throws
     * ClassCastException; the result comes back to this fragment as the EdenListener.
     */
    @Override
    protected void getData() {
        ((OnFragmentRefreshedListener) getActivity()).onPreRefresh();

        EdenLibManager.getData(getActivity(), "getSupportNumberContent", null, this);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    /** 
     * Custom adapter for the ListView.
     */
    public class ContactNumbersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items come straight from datas, so every change to it must be followed by
            // notifyDataSetChanged, as setData does.
            return datas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return datas.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The entry type doubles as the view type, so it must stay within 0 to 2 to fit the
            // three types declared below.
            return ((Data) getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // Uses the outer adapter field, which is this same instance given to setListAdapter.
            Data data = (Data) adapter.getItem(position);
            // only callable numbers can be clicked
            return data.type == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated only when none is recycled; ListView recycles only within a view
            // type, so a reused row already has the right layout and background.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                case 0:
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.assistance_carenumbers_header, null);
                    convertView.setBackgroundColor(getResources().getColor(R.color.carenumber_header_background));
                    break;
                case 1:
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.assistance_carenumbers_body, null);
                    convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_selector));
                    break;
                case 2:
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.assistance_carenumbers_footer, null);
                    convertView.setBackgroundColor(getResources().getColor(R.color.carenumber_footer_background));
                    break;
                }
            }

            // The holder is cached in the row's tag so findViewById runs once per inflated row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.update((Data) getItem(position));
            return convertView;
        }

        /**
         * ViewHolder pattern to optimise list.
         */
        private class ViewHolder {
            private TextView title;
            private TextView description;

            public ViewHolder(View v) {
                title = (TextView) v.findViewById(R.id.title);
                description = (TextView) v.findViewById(R.id.description);
            }

            /**
             * Visibility is reset before the check so a recycled row hidden for an empty title
             * shows again; a header with title "Hours" and body "" shows only the title.
             */
            public void update(Data data) {
                title.setVisibility(View.VISIBLE);
                title.setText(data.title);
                if (data.title.equalsIgnoreCase("")) {
                    title.setVisibility(View.GONE);
                }

                description.setVisibility(View.VISIBLE);
                description.setText(data.subtitle);
                if (data.subtitle.equalsIgnoreCase("")) {
                    description.setVisibility(View.GONE);
                }
            }
        }
    }
}
