/*
 * Shows a fixed ten-entry navigation list in which one row, selectedRow, is drawn highlighted.
 * onActivityCreated builds the entries, fills the adapter and attaches the click listener, so
 * clicks work only after it has run. A click sends the row position to
 * HomeActivity.setMenuFragment and moves the highlight there. selectRow lets other code move the
 * highlight directly.
 */
package com.bralaro.app.firsttouch;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuListFragment extends ListFragment implements
		TextView.OnEditorActionListener {


	/**
	 * Draws one row per MenuItem, reusing convertView when the list passes one in.
	 */
	public class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates without a parent, so the layout's root params are not applied against
				// the list.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.menu_cell, null);
			}

			RelativeLayout iv_cells = (RelativeLayout) convertView
					.findViewById(R.id.iv_cells);
			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			title.setText(getItem(position).title);

			// Rows are recycled, so both branches must set the colors; otherwise a reused view
			// would keep the previous row's highlight.
			if (position == selectedRow) {
				iv_cells.setBackgroundColor(Color.parseColor("#696969"));
				title.setTextColor(Color.parseColor("#ffffff"));

			} else {
				iv_cells.setBackgroundColor(0x00000000);
				title.setTextColor(Color.parseColor("#000000"));
			}

			return convertView;
		}
	}

	ArrayList<MenuItem> menuItems;
	MenuAdapter adapter;
	View.OnClickListener mCerrarSesion;
	/**
	 * Index into the order built by setMenuItems, so the default 3 highlights the entry titled by
	 * label_drills until a click or selectRow changes it.
	 */
	private int selectedRow = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// menuItems must be filled before the loop below copies it into the adapter.
		setMenuItems();
		adapter = new MenuAdapter(getActivity());
		adapter.notifyDataSetChanged();
		for (int i = 0; i < menuItems.size(); i++) {
			adapter.add(menuItems.get(i));
		}
		setListAdapter(adapter);
		getListView().setOnItemClickListener(onItemClickListener);
		// Finishes the hosting activity when clicked; it is only stored here, for whatever view it
		// is later attached to.
		mCerrarSesion = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuListFragment.this.getActivity().finish();
			}
		};

	}

	private void setMenuItems() {
		menuItems = new ArrayList<MenuItem>();
		// The loop index becomes the list position that HomeActivity receives on click, so
		// reordering these cases changes which screen each row opens.
		for (int i = 0; i < 10; i++) {
			MenuItem menuItem = new MenuItem();
			switch (i) {
			case 0:
				menuItem.title = getString(R.string.label_tour);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 1:
				menuItem.title = getString(R.string.label_stats);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 2:
				menuItem.title = getString(R.string.label_what_to_do_menu);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 3:
				menuItem.title = getString(R.string.label_drills);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 4:
				menuItem.title = getString(R.string.label_training_drill);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 5:
				menuItem.title = getString(R.string.label_train_to_excel);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 6:
				menuItem.title = getString(R.string.label_profile);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 7:
				menuItem.title = getString(R.string.label_web_report);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 8:
				menuItem.title = getString(R.string.label_license);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			case 9:
				menuItem.title = getString(R.string.action_settings);
				menuItem.iconRes = R.drawable.ic_launcher;
				break;
			}

			menuItems.add(menuItem);
		}
	}

	/**
	 * Casts the host to HomeActivity, so hosting this fragment in any other activity throws
	 * ClassCastException on the first click.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			((HomeActivity) getActivity()).setMenuFragment(position, false);
			selectedRow = position;
			// Redraws the visible rows so that getView applies the new selectedRow.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action unhandled, so the default handling still runs.
		return false;
	}

	public void selectRow(int row){
		selectedRow = row;
		
		// Before onActivityCreated the adapter is null; the row is still stored and is used once
		// the adapter draws.
		if(adapter!= null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds one entry; getView reads only title, so iconRes is never shown.
	 */
	private class MenuItem {
		public int iconRes;
		public String title;

		public MenuItem() {

		}

		public MenuItem(String title, int iconRes) {
			this.title = title;
			this.iconRes = iconRes;
		}
	}

}
