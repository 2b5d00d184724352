/*
 * Shows one invoice as a column in the history chart: an amount label, a date label and a bar
 * whose height scales with the amount. bindToBill fills the labels, picks the bar colour from the
 * payment status and registers this view with the bar, which calls getHistoSize while measuring.
 * setMaxAmount must come before bindToBill, because the ratio is computed there.
 */
package com.orange.myorange.myaccount.invoices.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.data.Data;

public class InvoiceHistoView extends LinearLayout {

	private final Context context;
	private TextView amount;
	private InvoiceShapeView histo;
	private TextView date;
	private double max;
	private double sizeRatio;

	public InvoiceHistoView(Context context) {
		super(context);
		this.context = context;
	}

	public InvoiceHistoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Looks up the three child views once and caches them; it throws if the inflated layout lacks
	 * any of them, so it can only run after the children exist.
	 */
	private void init() {
		if (amount == null) {
			amount = (TextView) findViewById(R.id.invoiceAmount);
			if (amount == null) {
				throw new IllegalStateException("BillHistoView must have a TextView named billAmount");
			}
		}

		if (histo == null) {
			histo = (InvoiceShapeView) findViewById(R.id.invoiceHistoShape);
			if (histo == null) {
				throw new IllegalStateException("BillHistoView must have a ImageView named billHisto");
			}
		}
		if (date == null) {
			date = (TextView) findViewById(R.id.invoiceDate);
			if (date == null) {
				throw new IllegalStateException("BillHistoView must have a TextView named billDate");
			}
		}
	}

	public void setMaxAmount(double max) {
		this.max = max;
	}

	public void bindToBill(Data bill, boolean expected) {

		init();
		double amountVal = bill.amount;
		String displayedAmount = bill.getFormattedAmount(context, bill.amount);
		amount.setText(displayedAmount);
		date.setText(bill.getLandscapeDate(context));
		// Fraction of the tallest bar: amount 30 with max 120 gives 0.25; a max of 0 yields
		// infinity or NaN in double arithmetic.
		sizeRatio = (1d * amountVal) / (1d * max);
		switch (bill.payStatus) {
		case PAID:
		case CREDIT:
			histo.setColor(getResources().getColor(R.color.brand));
			break;
		case PARTIAL:
		case UNPAID:
			histo.setColor(getResources().getColor(R.color.unpaid_bar));
			break;
		}

		histo.setSizeManager(this);

	}

	public int getHistoSize(int measureHeight) {
		// Space left after reserving twice the amount label's height, times the ratio: height 300,
		// label 20 and ratio 0.25 give (300 - 40) * 0.25 = 65 pixels; negatives are clamped to 0.
		int size = (int) ((measureHeight - amount.getMeasuredHeight() * 2) * sizeRatio);
		if (size < 0) {
			size = 0;
		}
		return size;
	}

}
