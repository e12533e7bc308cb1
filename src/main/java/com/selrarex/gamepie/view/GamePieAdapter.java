/*
 * Supplies the grid cells for a list of GamePie entries, reusing inflated cells through a
 * ViewHolder kept in each view's tag. Each cell gets a touch listener that shrinks it on press,
 * restores it when the press ends or the finger moves more than 5 pixels, and on release clears
 * the entry's isshow flag, redraws the grid, launches the entry's package on a LaunchThread and
 * calls GameManage.showSuccessToast. LaunchThread resolves the package's launch intent and, only
 * if one exists, starts that activity, starts BackGroundService with the package name and calls
 * GameManage.updateIsShow.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.service.BackGroundService;

import java.util.ArrayList;

public class GamePieAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor with the caller's own list reference, so edits
     * on either side are seen by both.
     */
    private ArrayList<GamePie> mGameList = new ArrayList<GamePie>();
    private Context mContext;
    
    public GamePieAdapter(Context c, ArrayList<GamePie> gameList) {
        mContext = c;
        mGameList = gameList;
    }

    /**
     * Adds to the shared list without notifying observers; call notifyDataSetChanged afterwards or
     * the grid will not show the new entry.
     */
    public void addGamePie(GamePie pie) {
        mGameList.add(pie);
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
        // The id is just the position, so ids shift when entries are inserted before an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous touch listener below can capture the entry bound at this
        // position.
        final GamePie pie = mGameList.get(position);
        
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating without a parent means the item root's XML layout params are not applied
            // against the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.game_pie_grid_item, null);
            
            holder = new ViewHolder();
            holder.iconBg = (ImageView)convertView.findViewById(R.id.game_grid_item_bg);
            holder.icon = (ImageView)convertView.findViewById(R.id.game_grid_item_icon);
            holder.name = (TextView)convertView.findViewById(R.id.game_grid_item_name);
            holder.title = (ImageView)convertView.findViewById(R.id.game_grid_item_title);
            // The holder rides in the tag so a recycled view can skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copy of the cell so the listener can animate it.
        final View v = convertView;
        // A new listener is set on every bind and replaces the old one on a recycled view, so
        // isPress, x, y and the captured pie always belong to the current position.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            // isPress prevents a second shrink while already pressed and a restore when none is
            // pending.
            boolean isPress = false;
            float x = 0, y = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!isPress) {
                            // The down point is kept so ACTION_MOVE can measure how far the finger
                            // drifted.
                            x = motionEvent.getX();
                            y = motionEvent.getY();
                            Animation smallAnim = AnimationUtils.loadAnimation(mContext, R.anim.item_big_to_small);
                            v.startAnimation(smallAnim);
                            isPress = true;
                        }
                        break;
                    // The restore animation runs only if the press was not already cancelled, but
                    // the launch steps below run on every ACTION_UP, including after a move past
                    // the threshold.
                    case MotionEvent.ACTION_UP:
                        if(isPress) {
                            Animation bigAnim = AnimationUtils.loadAnimation(mContext, R.anim.item_small_to_big);
                            v.startAnimation(bigAnim);
                            isPress = false;
                        }

                        // With isshow false, the title badge is hidden on the redraw that
                        // notifyDataSetInvalidated triggers.
                        pie.isshow = false;
                        notifyDataSetInvalidated();
                        // The package lookup and launch run on a separate thread rather than
                        // inside the touch callback.
                        new LaunchThread(pie.packagename).start();
                        GameManage gameManage = new GameManage(mContext);
                        gameManage.showSuccessToast();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at x=100; a move to x=106 gives 6 > 5 and cancels the
                        // press, while x=105 does not.
                        if(isPress && (Math.abs(motionEvent.getX()-x) > 5 || Math.abs(motionEvent.getY()-y) > 5)) {
                            Animation bigAnim = AnimationUtils.loadAnimation(mContext, R.anim.item_small_to_big);
                            v.startAnimation(bigAnim);
                            isPress = false;
                        }
                        break;
                    // Catches ACTION_CANCEL and any other action, restoring the cell if it is
                    // still shrunk.
                    default:
                        if(isPress) {
                            Animation bigAnim = AnimationUtils.loadAnimation(mContext, R.anim.item_small_to_big);
                            v.startAnimation(bigAnim);
                            isPress = false;
                        }
                        break;
                }
                // Consuming every event keeps the whole gesture in this listener, so the cell's
                // own onTouchEvent does not run.
                return true;
            }
        });

        holder.icon.setBackgroundDrawable(pie.icon);
        holder.name.setText(pie.name);
        // Both visibility states are set explicitly because a recycled cell keeps whatever
        // visibility its previous item left.
        if (pie.isshow) {
            holder.title.setVisibility(View.VISIBLE);
        }
        if (!pie.isshow) {
            holder.title.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    static class ViewHolder {
        public ImageView iconBg;
        public ImageView icon;
        public TextView name;
        public ImageView title;
    }
    /**
     * Inner (non-static) class so run() can use the adapter's mContext.
     */
    class LaunchThread extends Thread {

        private String packagename;
        public LaunchThread(String packagename) {
            this.packagename = packagename;
        }
        @Override
        public void run() {
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // in which case nothing further happens.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packagename);
            if (intent != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may
                // not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // The package name is passed to BackGroundService as the "packagename" extra.
                Intent iService = new Intent(mContext, BackGroundService.class);
                iService.putExtra("packagename", packagename);
                mContext.startService(iService);
                GameManage gameManage = new GameManage(mContext);
                gameManage.updateIsShow(packagename);
            }
        }
    }
}
