package com.orange.authentication.account.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.authentication.R;
import com.orange.authentication.account.OLAccountCaptchaResult;
import com.orange.authentication.account.OLAccountCaptchaResult.OLAccountCaptchaImage;
import com.orange.authentication.account.OLAccountException;
import com.orange.authentication.account.OLAccountListener;
import com.orange.authentication.account.OLAccountManager;
import com.orange.authentication.account.OLAccountState;
import com.orange.authentication.actionbarcompat.ActionBarActivity;
import com.orange.authentication.actionbarcompat.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the sign-up captcha: one image is tapped per hint, in the hints' order, and the tapped
 * values are sent to {@link OLAccountManager#verifyCaptcha(List)}. A wrong answer brings a new
 * captcha; a right one ends with {@link OLAccountUserDataActivity#RESULT_AUTHENTICATE_NEW_ACCOUNT},
 * the login and the password of the new account.
 */
public class OLAccountCaptchaActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, OLAccountListener {

	/** CAPTCHA_EXTRA is a Serializable extra. */
	private static final String CAPTCHA_EXTRA = "CAPTCHA_EXTRA";
	/** LOGIN_EXTRA is a String extra. */
	private static final String LOGIN_EXTRA = "LOGIN_EXTRA";
	/** PASSWORD_EXTRA is a String extra. */
	private static final String PASSWORD_EXTRA = "PASSWORD_EXTRA";

	/** Dialog ID. */
	private static final int DIALOG_ERROR_CAPTCHA = 0;
	/** Dialog ID. */
	private static final int DIALOG_NSRU_OK = DIALOG_ERROR_CAPTCHA + 1;

	private TextView mHints;
	private GridView mGridView;
	private OLAccountCaptchaResult mCaptcha;
	/** Values of the tapped images, in the order of the taps. */
	private final List<Integer> mValues = new ArrayList<Integer>();
	/** Positions of the tapped images. */
	private final List<Integer> mTapped = new ArrayList<Integer>();

	/**
	 * @param context
	 *            a {@link android.content.Context Context}
	 * @param captcha
	 *            the captcha to show
	 * @param email
	 *            the email of the new account
	 * @param password
	 *            the password of the new account
	 * @return an {@link android.content.Intent Intent}.
	 */
	public static Intent getIntent(Context context, OLAccountCaptchaResult captcha, String email, String password) {
		Intent i = new Intent(context, OLAccountCaptchaActivity.class);
		i.putExtra(CAPTCHA_EXTRA, captcha);
		i.putExtra(LOGIN_EXTRA, email);
		i.putExtra(PASSWORD_EXTRA, password);
		return i;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nsru_captcha_layout);
		setTitle(getString(R.string.TITLE_CAPTCHA));

		ActionBarHelper actionBar = getActionBarHelper();
		ActionBarHelper.LayoutParams lp = new ActionBarHelper.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ImageView orangelogo = new ImageView(this);
		orangelogo.setImageResource(R.drawable.logo_orange);
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);
		actionBar.setCustomView(orangelogo, lp);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mHints = (TextView) findViewById(R.id.captchaHints);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);

		showCaptcha((OLAccountCaptchaResult) getIntent().getSerializableExtra(CAPTCHA_EXTRA));
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		OLAccountManager.getInstance().addListener(this);
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		OLAccountManager.getInstance().removeListener(this);
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back to the form, which stays open on RESULT_CANCELED.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Draws a captcha and forgets the taps made on the previous one.
	 */
	private void showCaptcha(OLAccountCaptchaResult captcha) {
		mCaptcha = captcha;
		mValues.clear();
		mTapped.clear();

		StringBuilder hints = new StringBuilder(getString(R.string.HELP_CAPTCHA));
		for (String hint : captcha.getHints()) {
			hints.append('\n').append(hint);
		}
		mHints.setText(hints);
		mGridView.setAdapter(new CaptchaAdapter(captcha.getImages()));
		mGridView.setEnabled(true);
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each image counts once.
		if (mTapped.contains(position) || !mGridView.isEnabled()) {
			return;
		}
		mTapped.add(position);
		mValues.add(mCaptcha.getImages().get(position).getValue());
		((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();

		// One image per hint: the last tap sends the answer.
		if (mValues.size() >= mCaptcha.getHints().size()) {
			mGridView.setEnabled(false);
			OLAccountManager.getInstance().verifyCaptcha(new ArrayList<Integer>(mValues));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stateChanged(OLAccountState state, Object data, OLAccountException error) {
		if (state == OLAccountState.WAITING_FOR_CAPTCHA) {
			showCaptcha((OLAccountCaptchaResult) data);
			if (error != null) {
				showDialog(DIALOG_ERROR_CAPTCHA);
			}
		} else if (state == OLAccountState.OK) {
			Intent intent = new Intent();
			intent.putExtra(OLAccountUserDataActivity.LOGIN_EXTRA, getIntent().getStringExtra(LOGIN_EXTRA));
			intent.putExtra(OLAccountUserDataActivity.PASSWORD_EXTRA, getIntent().getStringExtra(PASSWORD_EXTRA));
			setResult(OLAccountUserDataActivity.RESULT_AUTHENTICATE_NEW_ACCOUNT, intent);
			showDialog(DIALOG_NSRU_OK);
		}
	}

	/** {@inheritDoc}. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == DIALOG_ERROR_CAPTCHA) {
			builder.setTitle(R.string.ERROR_CAPTCHA_TITLE)
					.setMessage(R.string.ERROR_CAPTCHA)
					.setCancelable(true)
					.setPositiveButton(R.string.BTN_RETRY, null);
			dialog = builder.create();
		} else if (id == DIALOG_NSRU_OK) {
			builder.setTitle(R.string.HELP_NSRU_OK_TITLE)
					.setMessage(R.string.HELP_NSRU_OK)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The captcha images, decoded from their base64 data.
	 */
	private class CaptchaAdapter extends BaseAdapter {

		private final List<OLAccountCaptchaImage> mImages;

		CaptchaAdapter(List<OLAccountCaptchaImage> images) {
			mImages = images;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mImages.get(position).getValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.nsru_captcha_item, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.grid_item_image);
			byte[] data = Base64.decode(mImages.get(position).getData(), Base64.DEFAULT);
			image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			// A tapped image is dimmed.
			image.setAlpha(mTapped.contains(position) ? 0.3f : 1f);
			return view;
		}
	}
}
