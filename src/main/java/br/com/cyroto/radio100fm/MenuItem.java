/*
 * Abstract menu entry bound to one frame view that holds highlight, arrow and button children; the
 * constructor sets the icon, enlarges the tap area, dims the button and routes clicks to
 * onItemClick, which subclasses supply, while setHighlight switches between lit and dimmed looks.
 */
package br.com.cyroto.radio100fm;

import android.view.View;
import android.widget.Button;

import br.com.cyroto.rcappmundo.base.util.Tools;

abstract class MenuItem {
	private final int iconResId;

	private View highlight;
	private View arrow;
	private Button button;

	public MenuItem(View menuItem, int iconResId) {
		this.iconResId = iconResId;
		highlight = menuItem.findViewById(R.id.menu_highlight);
		arrow = menuItem.findViewById(R.id.menu_arrow_up);
		button = (Button) menuItem.findViewById(R.id.menu_button);
		button.setBackgroundResource(iconResId);
		// The action field's initializer runs before this constructor body, so the listener is
		// already set here.
		button.setOnClickListener(action);
		

    	Tools.ViewHelper.increaseHitRectBy(15, button);


		Tools.ViewHelper.setAlphaForView(button, 0.6f);
		Tools.ViewHelper.setAlphaForView(highlight, 0.1f);
	}

	/**
	 * Off restores exactly the alphas the constructor set, 0.6 for the button and 0.1 for the
	 * highlight.
	 */
	public void setHighlight(boolean doHighlight) {
		if (doHighlight) {
			highlight.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);

			Tools.ViewHelper.setAlphaForView(button, 1.0f);
		} else {
			highlight.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			Tools.ViewHelper.setAlphaForView(button, 0.6f);
			Tools.ViewHelper.setAlphaForView(highlight, 0.1f);

		}
	}

	public int getIconResId() {
		return iconResId;
	}

	private View.OnClickListener action = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onItemClick(v);
		}
	};

	public abstract void onItemClick(View v);
}
