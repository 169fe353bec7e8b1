/*
 * Builds a themed dialog from a layout resource chosen by the caller. Builder collects the layout,
 * an optional price and two picture buttons with their listeners. create inflates the layout,
 * fills or hides the remove_gold text, wires each button through setButton, and sets the layout as
 * the dialog's content. The layout must contain ImageViews with the ids positiveButton and
 * negativeButton. remove_gold is optional.
 */
package com.google.example.games.basegameutils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.ad.util.MResource;

/**
 * The remove-ads dialogs: a layout with a message, the price where one is asked for, and picture
 * buttons.
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id. create passes the one named CustomDialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int layoutRes;
		private int remove_gold;
		/**
		 * This defaults to false, so the price text stays hidden unless setRemove_gold is called
		 * with show set to true.
		 */
		private boolean showGold;
		/**
		 * Both button pictures default to 0, so a button whose setter is never called ends up
		 * hidden.
		 */
		private int positiveButtonRes;
		private int negativeButtonRes;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLayoutRes(int layoutRes) {
			this.layoutRes = layoutRes;
			return this;
		}

		/**
		 * The price goes into the layout's remove_gold text when show is true; otherwise that
		 * text is hidden.
		 */
		public Builder setRemove_gold(int remove_gold, boolean show) {
			this.remove_gold = remove_gold;
			this.showGold = show;
			return this;
		}

		/**
		 * The picture of the yes button and its listener. A picture of 0 hides the button.
		 */
		public Builder setPositiveButton(int drawableRes, DialogInterface.OnClickListener listener) {
			this.positiveButtonRes = drawableRes;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int drawableRes, DialogInterface.OnClickListener listener) {
			this.negativeButtonRes = drawableRes;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, MResource.getIdByName(context,
					"style", "CustomDialog"));
			View layout = LayoutInflater.from(context).inflate(layoutRes, null);
			TextView goldView = (TextView) layout.findViewById(MResource.getIdByName(context, "id",
					"remove_gold"));
			if (goldView != null) {
				if (showGold) {
					// remove_gold is passed as the format argument of the remove_price string. The
					// string must therefore hold a placeholder that matches an int.
					goldView.setText(context.getString(
							MResource.getIdByName(context, "string", "remove_price"), remove_gold));
				} else {
					goldView.setVisibility(View.GONE);
				}
			}
			// The listeners receive the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, the same
			// arguments a standard dialog button would pass.
			setButton(dialog, layout, "positiveButton", positiveButtonRes,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout, "negativeButton", negativeButtonRes,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, View layout, String id, int drawableRes,
				final DialogInterface.OnClickListener listener, final int which) {
			ImageView button = (ImageView) layout.findViewById(MResource.getIdByName(context, "id", id));
			// A zero picture hides the button and attaches no click handler, so its listener is
			// never called.
			if (drawableRes == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setImageResource(drawableRes);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking never dismisses the dialog by itself. The listener has to call
					// dismiss, and with a null listener the tap does nothing.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
