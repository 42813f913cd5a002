/*
 * Feeds the navigation drawer's list: rows are inflated from drawer_list_item and each shows the
 * DrawerItem at its position. The list is held, not copied, so changes to it show once the adapter
 * is told its data changed.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.radio100fm.R;
import br.com.cyroto.rcappmundo.base.models.DrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: each shows its item's icon and title.
 */
public class DrawerAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<DrawerItem> itens;

	public DrawerAdapter(FragmentActivity activity, ArrayList<DrawerItem> itens) {
		this.inflater = LayoutInflater.from(activity);
		this.itens = itens;
	}

	public int getCount() {
		return itens.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return itens.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list's order does.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only fresh ones are inflated; every row then
		// gets its icon and title set anew.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		DrawerItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconResId());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		return convertView;
	}
}
