/*
 * Contract for asking whether a view of type T can still scroll in any of four directions.
 */
package me.evvedor.scrolldetector;

import android.view.View;

public interface ScrollDetector<T extends View> {

    public boolean detectUpScrollable(T view);

    public boolean detectDownScrollable(T view);

    public boolean detectLeftScrollable(T view);

    public boolean detectRightScrollable(T view);

}
