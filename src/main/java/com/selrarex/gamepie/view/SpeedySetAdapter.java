/*
 * Lists apps with one on/off flag per row, stored in SharedPreferences under
 * IgnoredAppFile.FILENAME keyed by package name. The constructor loads every flag into a boolean
 * array parallel to the list, selectItem flips one flag, redraws the list and writes the new value
 * back, and getView colours each row and labels it speedy_set_ignore when its flag is set or
 * speedy_set_clean when it is not.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.storage.file.IgnoredAppFile;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import java.util.ArrayList;

public class SpeedySetAdapter extends BaseAdapter {

    private ArrayList<GamePie> mGameList;
    /**
     * Sized once from the list length at construction; if the list grows afterwards, getView or
     * selectItem for a new position throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] select;
    private Context mContext;

    public SpeedySetAdapter(Context c, ArrayList<GamePie> gameList) {
        mContext = c;
        mGameList = gameList;

        // Each flag is read by the entry's package name, so two entries with the same package
        // share one stored value.
        select = new boolean[mGameList.size()];
        for (int i = 0; i < mGameList.size(); i++) {
            select[i] = SharedPreferenceUtil.getBooleanParam(c, IgnoredAppFile.FILENAME, mGameList.get(i).packagename);
        }
    }

    @Override
    public int getCount() {
        return mGameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The in-memory flag is flipped and the list redrawn before the value is persisted, so calling
     * this twice on a row returns it to its original state both on screen and in storage.
     */
    public void selectItem(int position) {
        select[position] = !select[position];
        notifyDataSetChanged();
        SharedPreferenceUtil.saveBooleanParam(mContext, IgnoredAppFile.FILENAME, mGameList.get(position).packagename, select[position]);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GamePie pie = mGameList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.speedy_set_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.speedy_set_item_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.speedy_set_item_appname);
            holder.select = (TextView) convertView.findViewById(R.id.speedy_set_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the name colour, label text and label colour, so a recycled row never
        // keeps the previous item's state.
        if (select[position]) {
            holder.appName.setTextColor(mContext.getResources().getColor(R.drawable.speedy_set_item_select));
            holder.select.setText(R.string.speedy_set_ignore);
            holder.select.setTextColor(mContext.getResources().getColor(R.drawable.main_title_color));
        } else {
            holder.appName.setTextColor(mContext.getResources().getColor(R.drawable.speedy_set_item_unselect));
            holder.select.setText(R.string.speedy_set_clean);
            holder.select.setTextColor(mContext.getResources().getColor(R.drawable.speedy_set_item_unselect));
        }

        holder.icon.setBackgroundDrawable(pie.icon);
        holder.appName.setText(pie.name);

        return convertView;
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView appName;
        public TextView select;
    }

}
