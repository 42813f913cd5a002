/*
 * Static helpers with no state of their own: ViewHelper adjusts views' touch areas, backgrounds,
 * alpha and focus behaviour, and InternetHelper asks the system whether a network is connected.
 */
package br.com.cyroto.rcappmundo.base.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class Tools {

	public static class ViewHelper {

		/**
		 * Widens the view's touch area by the given dp on each side, through its parent.
		 */
		public static void increaseHitRectBy(final int dp, final View view) {
			// Without a parent there is nothing to hold the touch delegate, so the call does
			// nothing.
			final View parent = (View) view.getParent();
			if (parent == null) {
				return;
			}
			// Posted so the hit rect is read after the parent has laid the view out; read earlier
			// it could still be empty.
			parent.post(new Runnable() {
				@Override
				public void run() {
					// For example 10 dp at density 2.0 gives 20 px, and inset(-20, -20) then grows
					// the rect by 20 px on every side.
					int px = (int) (dp * view.getResources().getDisplayMetrics().density);
					Rect rect = new Rect();
					view.getHitRect(rect);
					rect.inset(-px, -px);
					// A parent holds one touch delegate, so widening a second child of the same
					// parent replaces the first.
					parent.setTouchDelegate(new TouchDelegate(rect, view));
				}
			});
		}

		public static void setAlphaForView(View view, float alpha) {
			view.setAlpha(alpha);
		}

		/**
		 * Applies the app's layout colour; without one the view keeps its own background.
		 */
		public static void changeBackgroundColor(View view) {
			BitmapDrawable color = RCAppApplication.getInstance().getLayoutColor();
			if (color != null) {
				setBackground(new BitmapDrawable(view.getResources(), color.getBitmap()), view);
			}
		}

		/**
		 * A null drawable keeps the view's own background.
		 */
		public static void setBackground(BitmapDrawable drawable, View view) {
			if (drawable != null && view != null) {
				view.setBackground(drawable);
			}
		}

		/**
		 * Empties the field whenever it gains focus.
		 */
		public static void makeEditTextClearOnFocus(final EditText editText) {
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						editText.setText("");
					}
				}
			});
		}
	}

	public static class InternetHelper {

		public static boolean isConnected(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}
}
