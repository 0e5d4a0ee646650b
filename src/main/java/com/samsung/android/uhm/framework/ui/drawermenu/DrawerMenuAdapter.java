/*
 * Supplies the rows of the drawer menu from a list of SpinnerMenuItem entries, each row showing an
 * app icon, the item's display name and its connection status text. The selected item takes its
 * icon from the one set through setSelectedAppIcon; every other item's icon is queried from the
 * app registry by package name. Selected rows also get the selected text color, and the row id is
 * simply the list position.
 */
package com.samsung.android.uhm.framework.ui.drawermenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference from the constructor, so a caller's later edits to this list show up on
     * the next redraw.
     */
    private ArrayList<SpinnerMenuItem> mMenuList;
    /**
     * Stays null until setSelectedAppIcon is called; while null, the selected row keeps the image
     * from the row layout.
     */
    private Drawable mSelectedAppIcon = null;

    private static String TAG = "DrawerMenuAdapter";

    public DrawerMenuAdapter(Context c, ArrayList<SpinnerMenuItem> menuList) {
        mContext = c;
        mMenuList = menuList;
    }

    public int getCount() {
        return mMenuList.size();
    }

    public Object getItem(int position) {
        return mMenuList.get(position);
    }

    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when entries are inserted or removed
        // before it.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * convertView is never reused, so each call inflates a new row and, for unselected items,
     * queries the registry again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.drawer_menu_view, null);

        Drawable appIcon;
        if (mMenuList.get(position).isSelected()) {
            appIcon = mSelectedAppIcon;
        } else {
            appIcon = getAppIcon(mMenuList.get(position));
        }

        // A null icon leaves the row's default image in place rather than clearing it.
        if (appIcon != null) {
            ImageView drawerMenuAppIcon = (ImageView) l.findViewById(R.id.app_icon);
            drawerMenuAppIcon.setImageDrawable(appIcon);
        }

        TextView title = (TextView) l.findViewById(R.id.drawer_menu_layout);
        TextView status = (TextView) l.findViewById(R.id.status);

        title.setText(mMenuList.get(position).getDisplayName());
        int connectState = mMenuList.get(position).getDeviceStatus();
        Log.i(TAG, "position = " + position + ", device connectState:" + connectState
                + ", deviceId:" + mMenuList.get(position).getDeviceId());
        status.setText(getStatus(connectState));
        // Only selected rows set a text color; the others keep whatever color the layout defines.
        if (mMenuList.get(position).isSelected()) {
            title.setTextColor(mContext.getResources().getColor(R.color.drawer_selected_text_color));
            status.setTextColor(mContext.getResources().getColor(R.color.drawer_selected_text_color));
        }

        return l;
    }

    // Maps the device status (0 unpaired, 1 disconnected, 2 connected) to its display text.
    private String getStatus(int status) {
        String statusString;
        switch (status) {
            case 0:
                statusString = mContext.getString(R.string.main_bt_unpaired);
                break;
            case 1:
                statusString = mContext.getString(R.string.main_disconnected);
                break;
            case 2:
                statusString = mContext.getString(R.string.main_connected);
                break;
            default:
                // Any other value, such as 3 or -1, shows the unknown text.
                statusString = mContext.getString(R.string.notification_call_unknown);
                break;
        }
        return statusString;
    }

    private Drawable getAppIcon(SpinnerMenuItem m) {
        // A new registry manager is created for each icon lookup.
        RegistryDbManagerWithProvider registryDbManager = new RegistryDbManagerWithProvider();
        return registryDbManager.queryAppRegistryImageData(m.getPackageName(), mContext);
    }

    public void setSelectedAppIcon(Drawable appIcon) {
        mSelectedAppIcon = appIcon;
    }
}
