/*
 * Callback for a LoopView wheel; it receives the view too, so one listener can serve several
 * wheels.
 */
package kankan.wheel.loopview;

/**
 * Told the index of the row that settles between the divider lines; LoopView calls it from
 * onDraw whenever that index changes.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index, LoopView view);
}
