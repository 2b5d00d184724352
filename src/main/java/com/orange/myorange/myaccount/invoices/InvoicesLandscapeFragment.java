/*
 * Inflates a LandscapeInvoiceView. setData finds the largest bill amount and passes it, with the
 * bills, to the view's addBills on the histogram layout. setData needs onCreateView to have run,
 * because it uses landscapeBillView.
 */
package com.orange.myorange.myaccount.invoices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.data.Data;
import com.orange.myorange.myaccount.invoices.ui.LandscapeInvoiceView;

import java.util.List;

/**
 * Bill History Landscape Fragment
 */
public class InvoicesLandscapeFragment extends Fragment {
	private static final String TAG = "InvoicesLandscapeFragment";

	LandscapeInvoiceView landscapeBillView = null;

	// *******************************
	// Methods Life Cycle
	// *******************************

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreateView");

		this.landscapeBillView = (LandscapeInvoiceView) inflater.inflate(
				R.layout.myaccount_invoices_histogram, null);

		return landscapeBillView;

	}

	// *******************************
	// Methods
	// *******************************

	public void setData(List<Data> datas) {
		MyLog.d(TAG, "setData");

		// Starts at 0, so an empty list, or one with only negative amounts, passes 0. Example:
		// amounts 12.5, 40 and 7 give 40.
		double greatestBillValue = 0;
		for (Data data : datas) {
			greatestBillValue = Math.max(greatestBillValue, data.amount);
		}

		RelativeLayout histogramRelativeLayout = (RelativeLayout) landscapeBillView
				.findViewById(R.id.histogram);
		landscapeBillView.addBills(histogramRelativeLayout, datas,
				greatestBillValue, 1);

	}
}
