/*
 * Binds a list of saved accounts to the rows of a drop-down and turns taps into handler messages,
 * so the list's owner, not the adapter, decides what to do. The row layout and its views are
 * looked up by resource name at run time. getCount and getView read the shared list on every call,
 * so a change to it shows after the adapter's data-change notice.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;

import java.util.ArrayList;

/**
 * The second login's drop-down list of accounts: each row shows an account's nick name; a tap on
 * it sends POPU_SELECT_ITEM, a tap on its delete icon POPU_DELETE_ITEM, with the account in obj,
 * to the handler. It shows the list it was given, which its owner changes in place.
 */
public class GaeaGameLoginListAdapter extends BaseAdapter {
	private final Context context;
	private final Handler handler;
	private final ArrayList<GaeaGamePerson> persons;

	/**
	 * Keeps a row's two views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_nick;
		ImageView iv_delete;
	}

	public GaeaGameLoginListAdapter(Context context, Handler handler, ArrayList<GaeaGamePerson> persons) {
		this.context = context;
		this.handler = handler;
		this.persons = persons;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an account's id shifts when an account before it is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; a recycled row already carries its
		// holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(GaeaGameRhelperUtil.getLayoutResIDByName(context,
					"com_gaeagame_logintwice_droplist_item"), parent, false);
			holder = new ViewHolder();
			holder.tv_nick = (TextView) convertView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
					"tv_lg_xl_item"));
			holder.iv_delete = (ImageView) convertView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
					"im_lg_xl_delete"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners capture this row's account; both listeners are set again on every
		// bind, so a recycled row never reports the account it showed before.
		final GaeaGamePerson person = persons.get(position);
		holder.tv_nick.setText(person.getNick_name());
		holder.tv_nick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(GaeaGameLoginCenterTwice.POPU_SELECT_ITEM, person).sendToTarget();
			}
		});
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(GaeaGameLoginCenterTwice.POPU_DELETE_ITEM, person).sendToTarget();
			}
		});
		return convertView;
	}
}
