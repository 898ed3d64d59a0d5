/*
 * Reports whether a ListView can scroll vertically, using the same rules as the grid detector.
 * Horizontal scrolling is always reported as false.
 */
package me.evvedor.scrolldetector.detector;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import me.evvedor.scrolldetector.ScrollDetector;

public class ListViewScrollDetector implements ScrollDetector<ListView> {

    @Override
    public boolean detectUpScrollable(ListView view) {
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
    public boolean detectDownScrollable(ListView view) {
        // Here emptiness is judged by the number of laid-out children rather than by the adapter,
        // so a list that has not been laid out yet gives false.
        int count = view.getChildCount();
        if(count==0){
            return false;
        }
        if(view.getFirstVisiblePosition() != 0){
            return true;
        }
        View top = view.getChildAt(0);
        return top.getTop()<0;
    }

    @Override
    public boolean detectLeftScrollable(ListView view) {
        return false;
    }

    @Override
    public boolean detectRightScrollable(ListView view) {
        return false;
    }
}
