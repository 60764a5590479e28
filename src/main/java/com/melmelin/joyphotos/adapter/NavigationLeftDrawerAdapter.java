/*
 * Fills the navigation drawer with one row per NavigationDrawerData entry plus a final row showing
 * the app version. Each entry row shows the string resource from first_list. The entry with id 3
 * shows second_list instead when the stored user name is not "guest" and the stored password is
 * non-empty. For example, with 4 entries getCount returns 5, positions 0 to 3 are menu rows, and
 * position 4 is the version row.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.NavigationDrawerData;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.List;

/**
 * NavigationLeftDrawerAdapter
 */
public class NavigationLeftDrawerAdapter extends BaseAdapter {

    private Context mContext;
    private List<NavigationDrawerData> mNavigationDrawerList;

    /**
     * init do initial job
     *
     * @param context
     */

    public NavigationLeftDrawerAdapter(Context context, List<NavigationDrawerData> mNavigationDrawerList) {
        this.mContext = context;
        this.mNavigationDrawerList = mNavigationDrawerList;
    }

    /**
     * Only valid for 0 to size-1; the version row's position has no entry (NavigationMain ignores its taps).
     */
    public NavigationDrawerData getNavigationDrawerData(int position) {
        // Throws IndexOutOfBoundsException for the version row's position, which equals the list
        // size.
        return mNavigationDrawerList.get(position);
    }

    @Override
    public int getCount() {
        return mNavigationDrawerList.size() + 1;//extra one for version
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the drawer entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Every row, including the version row, uses the same layout and holder, so recycled
            // views can move between both kinds.
            convertView = View.inflate(mContext, R.layout.navigation_drawer_list_item, null);
            holder = new ViewHolder();
            holder.navigationDrawerListTextView = (TextView) convertView.findViewById(R.id.navigationDrawerListTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last position, equal to the list size, is the version row.
        if (position == mNavigationDrawerList.size()) {
            // set version
            String versionName = "";
            try {
                // Reads this app's own package info; if it is not found, versionName stays empty
                // and the row shows just "v".
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // version no found
                e.printStackTrace();
            }
            // A versionName of "1.2" is shown as "v1.2".
            holder.navigationDrawerListTextView.setText("v" + versionName);
        } else {
            try {
                if (mNavigationDrawerList.get(position).getId() != 3) {//non login/out id
                    // getFirst_list and getSecond_list return resource ids that getString resolves
                    // to text.
                    holder.navigationDrawerListTextView.setText(mContext.getString(mNavigationDrawerList.get(position).getFirst_list()));
                } else {//login/out id
                    // A "guest" user always gets first_list, whatever password is stored.
                    if (AppGlobalVariable.getInstance().getUserName().equals("guest")) {// is not login return
                        holder.navigationDrawerListTextView.setText(mContext.getString(mNavigationDrawerList.get(position).getFirst_list()));
                    } else {
                        // A non-guest name with an empty password also falls back to first_list.
                        if (AppGlobalVariable.getInstance().getUserPassword().length() > 0) {// is login // index = 1(second_list index)
                            holder.navigationDrawerListTextView.setText(mContext.getString(mNavigationDrawerList.get(position).getSecond_list()));
                        } else {// is not login return
                            holder.navigationDrawerListTextView.setText(mContext.getString(mNavigationDrawerList.get(position).getFirst_list()));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        public TextView navigationDrawerListTextView;
    }

}
