/*
 * Reports whether a GridView can scroll vertically, judged from the adapter, the visible positions
 * and the child edges. Horizontal scrolling is always reported as false.
 */
package me.evvedor.scrolldetector.detector;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import me.evvedor.scrolldetector.ScrollDetector;

public class GridViewScrollDetector implements ScrollDetector<GridView> {

    @Override
    public boolean detectUpScrollable(GridView view) {
        ListAdapter adapter = view.getAdapter();
        if(adapter == null || adapter.getCount() == 0){
            return false;
        }
        if(adapter.getCount()-1 == view.getLastVisiblePosition()){
            View last = view.getChildAt(view.getChildCount()-1);
            return last.getBottom()>view.getHeight();
        }
        return true;
    }

    @Override
    public boolean detectDownScrollable(GridView view) {
        ListAdapter adapter = view.getAdapter();
        if(adapter==null || adapter.getCount() == 0){
            return false;
        }
        if(view.getFirstVisiblePosition() != 0){
            return true;
        }
        View top = view.getChildAt(0);
        return top.getTop()<0;
    }

    @Override
    public boolean detectLeftScrollable(GridView view) {
        return false;
    }

    @Override
    public boolean detectRightScrollable(GridView view) {
        return false;
    }
}
