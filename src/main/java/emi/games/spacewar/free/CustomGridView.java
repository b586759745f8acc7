/*
 * Feeds a GridView from a list of GridItem: each cell is a 96 x 96 ImageView of the item's
 * resource, and its click listener writes that resource into MainActivity's current avatar or
 * weapon pick and sets it as the matching preview's background.
 */
package emi.games.spacewar.free;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter of the avatar and weapon grids: each cell shows its item's image, and a tap stores that
 * resource as the current pick of MainActivity and shows it beside the grid.
 */
public class CustomGridView extends BaseAdapter {
    private final MainActivity context;
    private final ArrayList<GridItem> items;

    public CustomGridView(MainActivity context, ArrayList<GridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to ImageView, which holds because this adapter only ever returns
        // ImageViews.
        ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
        iv.setLayoutParams(new GridView.LayoutParams(96, 96));
        final int iResource = items.get(position).iResource;
        iv.setImageResource(iResource);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reference, not its content, picks the target: only MainActivity's own
                // player list updates the avatar, and any other list, even a copy of that one,
                // updates the weapon.
                if (items == context.arrayGridItemPlayer) {
                    context.iResourcePlayer = iResource;
                    context.ivCurrentPlayer.setBackgroundResource(iResource);
                } else {
                    context.iResourceWeapon = iResource;
                    context.ivCurrentWeapon.setBackgroundResource(iResource);
                }
            }
        });
        return iv;
    }
}
