/*
 * Adapts the list it is given, held by reference, to grid cells inflated from item_app. Position N
 * shows item N, so callers can index the same list when handling clicks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldatia.babypicsphotoeditor.R;

import java.util.ArrayList;

/**
 * A cell per app of the more-apps list: its icon, loaded from iconUrl, and its name.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;

    /**
     * The list is not copied, so changes to it show only after the grid is notified.
     */
    public AppGridAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is rebound in full: its name is set again, and a new Glide load replaces
        // any icon request still pending on that view.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        AppItem app = apps.get(position);
        ((TextView) cell.findViewById(R.id.app_name)).setText(app.getName());
        Glide.with(context).load(app.getIconUrl()).into((ImageView) cell.findViewById(R.id.app_icon));
        return cell;
    }
}
