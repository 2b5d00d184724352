/*
 * Pages through the tutorial screens, each with one text and one screenshot, plus a row of paging
 * dots and back/next buttons. The position mNum runs from 0 to nbPages + 1. Pages 1 to nbPages are
 * displayed, 0 calls TutorialActivity.reinitView to return to the welcome screen, and nbPages + 1
 * ends the tutorial. Every back or next click, and every onResume, goes through updateView, which
 * picks one of these three cases. The page count comes from an integer resource, while texts and
 * image names come from string arrays indexed by mNum - 1, so both arrays need at least nbPages
 * entries.
 */
package com.orange.myorange.util.tutorial;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends SherlockFragment {
	protected static final String TAG = "TutorialFragment";
	/**
	 * Argument key telling whether the tutorial was opened from the option menu
	 */
	public static final String FROM_OPTION_MENU_EXTRA = "from_option_menu";

	private int mNum;
	private TextView mTutoText;
	private String[] mTutoTextLabels;
	private ImageView mScreenshot;
	private String[] mScreenshotResId;
	int nbPages = 0;
	private LinearLayout mBackLayout;
	private LinearLayout mNextLayout;
	private TextView mNextTextView;
	private Drawable mPagingDrawableOn;
	private Drawable mPagingDrawableOff;
	private List<ImageView> mPagingIcons = new ArrayList<ImageView>();
	private boolean mFromOptionMenu = false;

	/**
	 * Create a new instance of TutorialFragment.
	 */
	public static TutorialFragment newInstance() {
		TutorialFragment f = new TutorialFragment();
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mFromOptionMenu = args.getBoolean(FROM_OPTION_MENU_EXTRA, false);
			// The flag is removed so the remaining arguments can be forwarded to MyOrangeActivity
			// without it.
			args.remove(FROM_OPTION_MENU_EXTRA);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container.
		View view = inflater.inflate(R.layout.tutorial_fragment, null,
				true);

		// Every newly created view starts on page 1.
		mNum = 1;
		mTutoText = (TextView) view.findViewById(R.id.id_tuto_text);

		mTutoTextLabels = getResources().getStringArray(R.array.tuto_pages_desc);

		mScreenshot = (ImageView) view.findViewById(R.id.id_tuto_img);
		mScreenshotResId = getResources().getStringArray(R.array.tuto_image_id);

		nbPages = getActivity().getResources()
				.getInteger(R.integer.tuto_pages_nb);

		// Generate the paging layout according to the number of pages (depends
		// on locale)
		LinearLayout pagingLayout = (LinearLayout) view
				.findViewById(R.id.id_tuto_paging);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		float scale = getResources().getDisplayMetrics().density;
		// 10 dp converted to pixels; on a density 2.0 screen the gap after each dot is 20 px.
		int dpMargin = (int) (10 * scale);
		lp.setMargins(0, 0, dpMargin, 0);
		for (int i = 0; i < nbPages; i++) {
			ImageView image = new ImageView(getActivity());
			image.setLayoutParams(lp);
			pagingLayout.addView(image);
			// In an RTL locale each icon is put at the front of the list. With 3 pages the list
			// holds the added views in order 2, 1, 0, so page 1 lights the last view added.
			if (Utils.isLocaleRTL(getActivity()))
				mPagingIcons.add(0, image);
			else
				mPagingIcons.add(image);
		}

		mBackLayout = (LinearLayout) view.findViewById(R.id.id_tuto_back);
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The guard stops at 0, which updateView treats as going back to the welcome
				// screen.
				if (mNum > 0) {
					mNum--;
				}
				updateView();
			}
		});

		mNextLayout = (LinearLayout) view.findViewById(R.id.id_tuto_next);
		mNextTextView = (TextView) mNextLayout
				.findViewById(R.id.id_tuto_next_text);
		mNextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// mNum never passes nbPages + 1, the end-of-tutorial state.
				if (mNum < nbPages + 1) {
					mNum++;
				}
				updateView();
			}
		});

		mPagingDrawableOn = getResources().getDrawable(
				R.drawable.ic_tuto_page_on);
		mPagingDrawableOff = getResources().getDrawable(
				R.drawable.ic_tuto_page_off);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	private void updateView() {
		if (mNum == 0) {
			((TutorialActivity) getActivity()).reinitView();
		} else if (mNum == nbPages + 1) {
			// When opened from the option menu, the tutorial only finishes its activity; otherwise
			// it first starts MyOrangeActivity as a new task, clearing the activities above it.
			if (!mFromOptionMenu) {
				Intent intent = new Intent(getActivity(),
						MyOrangeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The section asked by a deep link or a push, handed on by the splash
				if (getArguments() != null) {
					intent.putExtras(getArguments());
				}
				startActivity(intent);
			}
			getActivity().finish();
		} else {
			// On the last page the next button reads tutorial_end, because one more click reaches
			// nbPages + 1.
			if (mNum == nbPages) {
				mNextTextView.setText(getActivity().getResources().getString(
						R.string.tutorial_end));
			} else {
				mNextTextView.setText(getActivity().getResources().getString(
						R.string.tutorial_next));
			}
			// The arrays are zero-based, so page 1 shows index 0.
			mTutoText.setText(mTutoTextLabels[mNum - 1]);
			mScreenshot.setImageResource(Utils.getDrawableResourceIdByName(
					getActivity(), mScreenshotResId[mNum - 1]));

			float scale = getResources().getDisplayMetrics().density;
			// A 500 dp tall screenshot; at density 1.5 that is 750 px high with 18 px margins.
			int dpHeight = (int) (500 * scale);
			int dpMargin = (int) (12 * scale);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					dpHeight);
			lp.setMargins(dpMargin, dpMargin, dpMargin, dpMargin);
			mScreenshot.setLayoutParams(lp);

			for (int i = 0; i < nbPages; i++) {
				// Exactly one dot is lit: with mNum 2, only mPagingIcons index 1 gets the "on"
				// drawable.
				if (i == mNum - 1) {
					mPagingIcons.get(i).setImageDrawable(mPagingDrawableOn);
				} else {
					mPagingIcons.get(i).setImageDrawable(mPagingDrawableOff);
				}
			}
		}
	}
}
