/*
 * Places invoice columns side by side in a RelativeLayout for the landscape history chart.
 * addBills inflates one InvoiceHistoView per invoice, scales each against a shared highest amount,
 * and chains each column to the previous one by view id.
 */
package com.orange.myorange.myaccount.invoices.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.data.Data;

import java.util.List;

public class LandscapeInvoiceView extends RelativeLayout {

	private Context context;

	public LandscapeInvoiceView(Context context) {
		super(context);
		this.context = context;
	}

	public LandscapeInvoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LandscapeInvoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void addBills(RelativeLayout histo, List<Data> bills, double highestAmount, int initialId) {

		int i = initialId;
		// Walks the list from last to first, so the last invoice ends up leftmost, while ids rise
		// from initialId; three bills with initialId 1 get ids 1, 2 and 3 for list indexes 2, 1
		// and 0.
		for (int y = bills.size() - 1; y >= 0; y--, i++) {
			Data bill = bills.get(y);
			boolean firstBill = (y == 0) ? true : false;
			InvoiceHistoView view = getBillHistoView(bill, highestAmount, i, firstBill);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Only id 1 is pinned to the left edge; every other column sits one bar gap to the
			// right of the view with the previous id, so either initialId is 1 or a view with id
			// initialId - 1 must already exist.
			if (i == 1) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				lp.leftMargin = (int) context.getResources().getDimension(R.dimen.invoices_bar_gap);
				lp.addRule(RelativeLayout.RIGHT_OF, i - 1);
			}
			histo.addView(view, lp);
		}
	}

	/**
	 * Inflates a fresh column without a parent and sets the maximum before binding, since
	 * bindToBill computes the bar ratio from it.
	 */
	private InvoiceHistoView getBillHistoView(Data bill, double maxAmount, int id, boolean expected) {
		InvoiceHistoView billHisto = (InvoiceHistoView) View.inflate(getContext(),
				R.layout.myaccount_invoices_billview, null);
		billHisto.setMaxAmount(maxAmount);
		billHisto.setId(id);
		billHisto.bindToBill(bill, expected);
		return billHisto;
	}

}
