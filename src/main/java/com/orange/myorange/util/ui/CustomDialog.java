/*
 * Builder collects the parts, and create returns a new CustomDialog on each call. create inflates
 * the custom layout and hides the title bar, message, content frame and button bar when there is
 * nothing to show in them. It wires up to two buttons through bindButton. Each button calls its
 * listener with the dialog and the platform button constant, then dismisses unless automatic
 * dismissal was turned off before create.
 */
package com.orange.myorange.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.myorange.R;

/**
 * Dialog in the app's own look: a title bar with an optional icon, a message or any content
 * view, and up to two buttons. Built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Must run before setContentView, which create calls later; it leaves the layout's own bar
		// as the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Collects the dialog's parts. create() may be called several times; each call builds a new
	 * dialog from the values set so far.
	 */
	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		/**
		 * 0 means no icon.
		 */
		private int iconId = 0;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private View contentView;
		/**
		 * Both default to true and are read when create runs.
		 */
		private boolean cancelable = true;
		private boolean dismissAutomatic = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			// getText keeps any styling of the string resource.
			this.title = context.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.message = context.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			// Resolves the text at once and passes it to the String overload.
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** With false, a button click only calls its listener and leaves the dialog open. */
		public Builder setDismissAutomatic(boolean dismissAutomatic) {
			this.dismissAutomatic = dismissAutomatic;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			ImageView iconView = (ImageView) layout.findViewById(R.id.custom_dialog_icon);
			// The bar hides only when there is neither a title nor an icon; an icon alone still
			// shows an empty title text.
			if (TextUtils.isEmpty(title) && iconId == 0) {
				layout.findViewById(R.id.custom_dialog_title_bar).setVisibility(View.GONE);
			} else {
				titleView.setText(title);
				if (iconId != 0) {
					iconView.setImageResource(iconId);
					iconView.setVisibility(View.VISIBLE);
				}
			}

			TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
			// Only a non-null message is shown; an empty string still makes the view visible.
			if (message != null) {
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}

			FrameLayout contentFrame = (FrameLayout) layout.findViewById(R.id.custom_dialog_content);
			if (contentView != null) {
				// a content view given to an earlier create() still sits in that dialog
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				// Example: calling create twice moves this view from the first dialog's frame into
				// the second's.
				contentFrame.addView(contentView);
				contentFrame.setVisibility(View.VISIBLE);
			}

			// The right-hand call always runs with |=, so both buttons are either bound or hidden,
			// and hasButton stays true once any is bound.
			boolean hasButton = false;
			hasButton |= bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			hasButton |= bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// With no button at all, the whole bar is hidden, not just the buttons.
			if (!hasButton) {
				layout.findViewById(R.id.custom_dialog_buttons).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			// A cancelable dialog can be closed with back, which calls neither listener.
			dialog.setCancelable(cancelable);
			return dialog;
		}

		private boolean bindButton(final CustomDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button; an empty string still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return false;
			}
			// Copied when the button is bound, so a later setDismissAutomatic affects only dialogs
			// created afterwards.
			final boolean dismiss = dismissAutomatic;
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the button only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal comes after the listener, so the listener runs while the dialog is
					// still showing.
					if (dismiss) {
						dialog.dismiss();
					}
				}
			});
			return true;
		}
	}
}
