/*
 * A vertical wheel picker that draws visibleCount entries of items on a simulated cylinder and
 * highlights the row between two divider lines. Touch changes scrollOffset directly. On release, a
 * ScrollTask running every 10 ms on a one-thread scheduler moves scrollOffset to a row boundary
 * and posts codes to MessageHandler, which redraws on the handler's thread. onDraw turns
 * scrollOffset and initPosition into currentIndex, places each row on the arc, and tells the
 * OnItemSelectedListener when the centered item changes. Call setTextSize before setItems, and
 * setItems before setInitPosition.
 */
package kankan.wheel.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoopView extends View {

    /**
     * CLICK keeps the snapOffset that onTouchEvent derived from the tap; FLING and DAGGLE make
     * startAction recompute it to the nearest row boundary.
     */
    public enum ACTION {
        CLICK,
        FLING,
        DAGGLE
    }

    /**
     * Called on the first touch event, and again only after setListener clears listenerNotified.
     */
    public interface TouchListener {
        public void onTouched();
    }

    private GestureDetector gestureDetector;
    Context context;
    Paint dividerPaint;
    Handler handler;
    OnItemSelectedListener listener;
    Paint normalPaint;
    Paint selectedPaint;
    ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scrollFuture;
    private int selectedIndex;
    private TouchListener touchListener;
    boolean looped;
    int radius;
    int contentHeight;
    int diameter;
    int itemHeight;
    /**
     * Pixels scrolled away from initPosition, positive when the finger moves up, toward later
     * items. It is never reduced modulo the list length; onDraw takes remainders instead.
     */
    int scrollOffset;
    int initPosition;
    int currentIndex;
    int offsetItems;
    int visibleCount;
    int itemWidth;
    int maxItemWidth;
    int paddingLeft;
    int paddingRight;
    float itemSpacing;
    int normalColor;
    int selectedColor;
    int dividerColor;
    int textSize;
    int itemTextSize;
    int topLineY;
    int bottomLineY;
    private float scaleX;
    private int snapOffset = 0;
    private float lastTouchY;
    long lastTouchTime;
    private boolean isFirst = true;
    private boolean showPercent = false;
    private boolean listenerNotified = false;
    private int percentWidth;
    private int percentHeight;
    private Rect textBounds = new Rect();

    private String currentText = "";
    private int lastSelected = -1;

    public List<String> items = new ArrayList<String>();

    /**
     * Shrinks the paint so a text fits the view width, allowing about one text size per character.
     * With width 300 and textSize 40, texts of up to 7 characters keep size 40, while a
     * 10-character text gets ceil(300/10) = 30. It changes the shared paint, so onDraw calls it
     * before each drawText.
     */
    private void adjustTextSize(String text, boolean isSelected) {
        if (isSelected) {
            if (text != null && text.length() > getWidth() / textSize) {
                itemTextSize = (int) Math.ceil(getWidth() / (double) text.length());
                selectedPaint.setTextSize(itemTextSize);
            } else {
                itemTextSize = textSize;
                selectedPaint.setTextSize(textSize);
            }
        } else {
            if (text != null && text.length() > getWidth() / textSize) {
                itemTextSize = (int) Math.ceil(getWidth() / text.length());
                normalPaint.setTextSize(itemTextSize);
            } else {
                itemTextSize = textSize;
                normalPaint.setTextSize(textSize);
            }
        }

    }

    /**
     * Right edge of a text that getCenteredX centers, with the width scaled by scaleX; this value
     * is not clamped to the view.
     */
    private int getRightX(String str, Paint paint, Rect bounds) {
        paint.getTextBounds(str, 0, str.length(), bounds);
        int textWidth = (int) (bounds.width() * scaleX);
        return (getWidth() - textWidth) / 2 + textWidth;
    }

    /**
     * Text wider than the view gives a negative x, which is clamped to 0 so the text starts at the
     * left edge.
     */
    private int getCenteredX(String str, Paint paint, Rect bounds) {
        paint.getTextBounds(str, 0, str.length(), bounds);
        int textWidth = (int) (bounds.width() * scaleX);
        int x = (getWidth() - textWidth) / 2;
        return x >= 0 ? x : 0;
    }

    private void appendItems(List<String> list) {
        for (int i = 0; i < list.size(); i++) {

            String item = list.get(i);
            // the index suffix keeps equal texts distinct for indexOf
            items.add(item + "*!@#_$-%" + i);
        }
    }

    /**
     * All three constructors share this. initPaints reads the colors and scaleX assigned above it,
     * and setTextSize needs context and both paints, so the 0 text size assigned here becomes 16
     * dp by the end.
     */
    private void init(Context context) {
        this.context = context;
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new LoopGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        scaleX = 1.0F;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // the thread ends when idle, so a discarded view leaves none behind
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        scheduler = executor;
        paddingLeft = 0;
        paddingRight = 0;
        itemSpacing = 3.0F;
        looped = true;
        visibleCount = 7;
        itemTextSize = textSize = 0;
        normalColor = -5263441;
        selectedColor = -13553359;
        dividerColor = -3815995;
        scrollOffset = 0;
        // -1 means no position was chosen; computeLayout then picks a default.
        initPosition = -1;
        initPaints();
        setTextSize(16.0F);
    }

    private void initPaints() {
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);
        normalPaint.setTypeface(Typeface.MONOSPACE);
        normalPaint.setTextSize(textSize);
        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextScaleX(scaleX);
        selectedPaint.setTypeface(Typeface.MONOSPACE);
        selectedPaint.setTextSize(textSize);
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * setItems calls this after rebuilding the list. It resets currentIndex to initPosition but
     * leaves scrollOffset unchanged.
     */
    private void computeLayout() {
        if (items == null) {
            return;
        }

        measureItemBounds();
        //获取总高度
        contentHeight = (int) (itemHeight * itemSpacing * (visibleCount - 1));
        // With itemHeight 40, spacing 3 and 7 visible rows, contentHeight is 720 and is treated as
        // a half circumference. That gives diameter 1440/π ≈ 458 and radius ≈ 229, and the
        // dividers below fall at (458 − 120)/2 = 169 and (458 + 120)/2 = 289.
        diameter = (int) ((contentHeight * 2) / Math.PI);
        radius = (int) (contentHeight / Math.PI);

        itemWidth = maxItemWidth + paddingLeft + paddingRight;
        topLineY = (int) ((diameter - itemHeight * itemSpacing) / 2.0F);
        bottomLineY = (int) ((diameter + itemHeight * itemSpacing) / 2.0F);

        // A looped wheel starts in the middle, so 10 items give (10 + 1) / 2 = 5. A non-looped
        // wheel starts at 0, which means setNotLoop changes this default only if it is called
        // before setItems.
        if (initPosition == -1) {
            if (looped) {
                initPosition = (items.size() + 1) / 2;
            } else {
                initPosition = 0;
            }
        }

        currentIndex = initPosition;
    }

    /**
     * Only raises maxItemWidth and itemHeight, so values from an earlier, wider list or a larger
     * text size persist. The height comes from a fixed two-character sample, not from each item,
     * so all rows share one height. With an empty list, both values stay unchanged.
     */
    private void measureItemBounds() {
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            selectedPaint.getTextBounds(item, 0, item.length(), textBounds);
            int textwidth = textBounds.width();
            if (textwidth > maxItemWidth) {
                maxItemWidth = (int) (textwidth * scaleX);
            }

            selectedPaint.getTextBounds("星期", 0, 2, textBounds);

            int textHeight = textBounds.height();
            if (textHeight > itemHeight) {
                itemHeight = textHeight;
            }
        }

    }

    /**
     * Measures '%' at selectedPaint's current size, which adjustTextSize may just have changed, so
     * onDraw calls this right before drawing the sign.
     */
    private void measurePercent() {
        String percent = "%";
        selectedPaint.getTextBounds(percent, 0, percent.length(), textBounds);
        percentWidth = textBounds.width();
        selectedPaint.getTextBounds("星期", 0, 2, textBounds);
        percentHeight = textBounds.height();
    }


    /**
     * Runs before every new animation and on ACTION_DOWN, so a finger stops a moving wheel.
     * ScrollTask also calls it to stop itself once it is done.
     */
    public void cancelScroll() {
        if (scrollFuture != null && !scrollFuture.isCancelled()) {
            scrollFuture.cancel(true);
            scrollFuture = null;
        }
    }

    protected final void smoothScrollBy(float distance) {
        cancelScroll();
        scrollFuture = scheduler.scheduleWithFixedDelay(new FlingTask(this, distance), 0L, 10L, TimeUnit.MILLISECONDS);

    }

    /**
     * For FLING and DAGGLE this snaps to the nearest row. With rowHeight 120 and scrollOffset
     * -250, the positive remainder is (-10 + 120) % 120 = 110, which is more than half a row, so
     * snapOffset = 10 and the wheel stops at -240. A remainder of 40 would give -40 instead.
     */
    void startAction(ACTION action) {
        cancelScroll();
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            float rowHeight = this.itemHeight * itemSpacing;
            snapOffset = (int) ((scrollOffset % rowHeight + rowHeight) % rowHeight);
            if ((float) snapOffset > rowHeight / 2.0F) {
                snapOffset = (int) (rowHeight - (float) snapOffset);
            } else {
                snapOffset = -snapOffset;
            }
        }
        scrollFuture = scheduler.scheduleWithFixedDelay(new ScrollTask(this, snapOffset), 0L, 10L, TimeUnit.MILLISECONDS);
    }

    /**
     * Empty hook; MessageHandler calls it on code 3000 when a ScrollTask finishes.
     */
    protected final void onScrollEnd() {
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Falls back to 0 when selectedIndex is out of range, for example -1 from a failed indexOf.
     */
    public final int getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return selectedIndex;
        } else {
            return 0;
        }
    }

    /**
     * Runs on every invalidate from touch or MessageHandler. It also reports the selection, so the
     * listener fires from drawing rather than from touch handling.
     */
    protected void onDraw(Canvas canvas) {
        Log.i("HJLoopView", "onDraw=" );
        if (items == null || items.size() == 0) {
            return;
        }

        String[] drawItems = new String[visibleCount];
        // Until the first touch or setFirst(false), the wheel shows initPosition.
        if (isFirst == true) {
            currentIndex = initPosition;
        } else {
            // Counts whole rows scrolled, truncated toward zero. With rowHeight 120 and 10 items
            // at initPosition 5, scrollOffset -250 gives -2 and currentIndex 3, and 1300 gives 10
            // % 10 = 0, which is index 5 again. The % keeps the sum within one list length of
            // initPosition, so the single wrap below is enough.
            offsetItems = (int) ((float) scrollOffset / (itemSpacing * itemHeight));
            currentIndex = initPosition + offsetItems % items.size();
        }

        if (!looped) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > items.size() - 1) {
                currentIndex = items.size() - 1;
            }
        } else {
            if (currentIndex < 0) {
                currentIndex = items.size() + currentIndex;
            }
            if (currentIndex > items.size() - 1) {
                currentIndex = currentIndex - items.size();
            }
        }

        int rowOffset = (int) (scrollOffset % (itemSpacing * (float) itemHeight));

        for (int i = 0; i < visibleCount; i++) {
            // With 7 visible rows, i = 0..6 maps to currentIndex − 3..currentIndex + 3, so row 3
            // is the center. A non-looped wheel shows blanks past either end.
            int j = currentIndex - (visibleCount / 2 - i);
            if (looped) {
                while (j < 0) {
                    j = j + items.size();
                }
                while (j > items.size() - 1) {
                    j = j - items.size();
                }
                drawItems[i] = items.get(j);
            } else if (j < 0) {
                drawItems[i] = "";
            } else if (j > items.size() - 1) {
                drawItems[i] = "";
            } else {
                drawItems[i] = items.get(j);
            }

        }

        canvas.drawLine(0, topLineY, getWidth(), topLineY, dividerPaint);
        canvas.drawLine(0, bottomLineY, getWidth(), bottomLineY, dividerPaint);

        for (int i = 0; i < visibleCount; i++) {
            canvas.save();
            float rowHeight = (float) this.itemHeight * itemSpacing;
            // With rowOffset 0, row 0 sits at angle 0 and row 6 at π, and the angle test below
            // skips both, so 5 rows are drawn. Row 3 sits at π/2, facing the viewer.
            double radian = ((rowHeight * (float) i - (float) rowOffset) * Math.PI) / (float) contentHeight;
            float angle = (float) (90D - (radian / Math.PI) * 180D);
            if (angle >= 90F || angle <= -90F) {
                canvas.restore();
                continue;
            }
            // In the example, row 3 lands at 229 − 0 − 40/2 = 209. Since 209 ≥ 169 and 209 + 40 ≤
            // 289, it takes the centered branch. The sin scale flattens rows near either end of
            // the arc.
            int translateY = (int) (radius - Math.cos(radian) * radius - (Math.sin(radian) * (double) this.itemHeight) / 2D);
            canvas.translate(0.0F, translateY);
            canvas.scale(1.0F, (float) Math.sin(radian));
            // A row crossing the top divider is drawn twice, clipped at the line: normalPaint
            // above it and selectedPaint below it.
            if (translateY <= topLineY && (float) this.itemHeight + translateY >= (float) topLineY) {
                // first stage of entering
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), topLineY - translateY);
                if (drawItems[i] != null && !drawItems[i].equals("")) {
                    // Removes the suffix that appendItems added. The last '*' is the suffix's own,
                    // since only digits follow it, so item texts that contain '*' keep their text.
                    // Blank padding rows have no suffix and pass through as they are.
                    currentText = drawItems[i].substring(0, drawItems[i].lastIndexOf("*"));
                } else {
                    currentText = drawItems[i];
                }
                adjustTextSize(currentText, false);
                canvas.drawText(currentText, getCenteredX(currentText, normalPaint, textBounds), this.itemHeight, normalPaint);
                canvas.restore();

                canvas.save();
                canvas.clipRect(0, topLineY - translateY, getWidth(), (int) rowHeight);
                adjustTextSize(currentText, true);
                canvas.drawText(currentText, getCenteredX(currentText, selectedPaint, textBounds), this.itemHeight, selectedPaint);
                canvas.restore();

            } else if (translateY <= bottomLineY && (float) this.itemHeight + translateY >= (float) bottomLineY) {
                // second stage of leaving
                canvas.save();
                // Mirror of the top case: selectedPaint above the bottom divider and normalPaint
                // below it.
                canvas.clipRect(0, 0, getWidth(), bottomLineY - translateY);

                if (drawItems[i] != null && !drawItems[i].equals("")) {
                    currentText = drawItems[i].substring(0, drawItems[i].lastIndexOf("*"));
                } else {
                    currentText = drawItems[i];
                }

                adjustTextSize(currentText, true);
                canvas.drawText(currentText, getCenteredX(currentText, selectedPaint, textBounds), this.itemHeight, selectedPaint);
                canvas.restore();

                canvas.save();
                canvas.clipRect(0, bottomLineY - translateY, getWidth(), (int) rowHeight);
                adjustTextSize(currentText, false);
                canvas.drawText(currentText, getCenteredX(currentText, normalPaint, textBounds), this.itemHeight, normalPaint);
                canvas.restore();
            } else if (translateY >= topLineY && (float) this.itemHeight + translateY <= (float) bottomLineY) {

                canvas.clipRect(0, 0, getWidth(), (int) rowHeight);

                if (drawItems[i] != null && !drawItems[i].equals("")) {
                    currentText = drawItems[i].substring(0, drawItems[i].lastIndexOf("*"));
                } else {
                    currentText = drawItems[i];
                }

                adjustTextSize(currentText, true);
                canvas.drawText(currentText, getCenteredX(currentText, selectedPaint, textBounds), this.itemHeight, selectedPaint);

                if (showPercent) {
                    measurePercent();
                    // The sign is placed one '%' width to the right of the text's right edge.
                    canvas.drawText("%", getRightX(currentText, selectedPaint, textBounds) + percentWidth, this.itemHeight, selectedPaint);
                }

                // Maps the centered row back to its list index. The listener fires only when that
                // index differs from the last one reported, and it receives the value clamped by
                // getSelectedItem.
                selectedIndex = items.indexOf(drawItems[i]);
                if (lastSelected != selectedIndex && listener != null) {
                    lastSelected = getSelectedItem();
                    listener.onItemSelected(lastSelected, this);
                }

            } else {
                // outside the divider lines: normal paint
                canvas.clipRect(0, 0, getWidth(), (int) rowHeight);
                if (drawItems[i] != null && !drawItems[i].equals("")) {
                    currentText = drawItems[i].substring(0, drawItems[i].lastIndexOf("*"));
                } else {
                    currentText = drawItems[i];
                }
                adjustTextSize(currentText, false);
                canvas.drawText(currentText, getCenteredX(currentText, normalPaint, textBounds), this.itemHeight, normalPaint);
            }

            canvas.restore();
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    /**
     * Every event reaches gestureDetector first, and its result decides whether a release snaps.
     * The method always consumes the event and redraws.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        float rowHeight = this.itemHeight * itemSpacing;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isFirst = false;
                float offsetOfPreDis = lastTouchY - event.getRawY();
                lastTouchY = event.getRawY();
                scrollOffset = (int) (offsetOfPreDis + scrollOffset);
                if (!looped) {
                    // Keeps a non-looped wheel inside the list. With 5 items, initPosition 2 and
                    // rowHeight 120, scrollOffset stays within −240..240.
                    float top = -initPosition * rowHeight;
                    float bottom = (items.size() - 1 - initPosition) * rowHeight;
                    if (scrollOffset < top) scrollOffset = (int) top;
                    else if (scrollOffset > bottom) scrollOffset = (int) bottom;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isFirst = false;
                lastTouchTime = System.currentTimeMillis();
                cancelScroll();
                lastTouchY = event.getRawY();
                break;
            default:
                if (!eventConsumed) {
                    float yPos = event.getY();
                    // Inverts the arc to find the tapped row: y becomes an arc length from the
                    // top, which is then rounded to a row. With radius 229 and rowHeight 120, y =
                    // 400 gives acos(−0.747) × 229 ≈ 553, so pos = (553 + 60) / 120 = 5. That is
                    // two rows below center, so snapOffset is 240 minus the current remainder.
                    double touch = Math.acos((radius - yPos) / radius) * radius;
                    int pos = (int) ((touch + rowHeight / 2) / rowHeight);
                    float offset = (scrollOffset % rowHeight + rowHeight) % rowHeight;
                    snapOffset = (int) ((pos - (visibleCount / 2)) * rowHeight - offset);
                    // A press longer than 120 ms counts as a drag: startAction discards the tap
                    // target and snaps to the nearest row. A quicker press scrolls the tapped row
                    // to the center.
                    if (System.currentTimeMillis() - lastTouchTime > 120) {
                        startAction(ACTION.DAGGLE);
                    } else {
                        startAction(ACTION.CLICK);
                    }
                }
                break;
        }

        if (!listenerNotified && touchListener != null) {
            listenerNotified = true;
            touchListener.onTouched();
        }

        invalidate();
        return true;
    }

    /**
     * Passing true pins the display to initPosition until the next touch. In both cases
     * scrollOffset returns to 0, so the next scroll starts from initPosition.
     */
    public void setFirst(boolean first) {
        Log.i("HJLoopView", "setFirst()");
        isFirst = first;
        scrollOffset = 0;
    }

    /**
     * Negative values become 0. An index that is not below items.size() is ignored and the old
     * position kept, so with an empty list every positive index is dropped.
     */
    public final void setInitPosition(int index) {
        Log.i("HJLoopView", "setInitPosition()");
        if (index < 0) {
            initPosition = 0;
        } else {
            if (items != null && items.size() > index) {
                initPosition = index;
            }
        }
    }

    /**
     * A null list is ignored and the old items stay. The layout is measured with the paint's
     * current text size.
     */
    public final void setItems(List<String> list) {
        if (list != null) {
            items.clear();
            appendItems(list);
            computeLayout();
            invalidate();
        }
    }

    /**
     * Also re-arms the one-time TouchListener callback.
     */
    public final void setListener(OnItemSelectedListener listener) {
        listenerNotified = false;
        this.listener = listener;
    }

    public final void setNotLoop() {
        Log.i("HJLoopView", "setNotLoop()");
        looped = false;
    }

    public void setPercent(boolean percent) {
        Log.i("HJLoopView", "setPercent()");
        showPercent = percent;
    }

    /**
     * The size is in dp, so on a density-2 screen 16 becomes 32 px. Sizes of zero or less are
     * ignored. Row geometry is recalculated only by setItems, so call this first.
     */
    public final void setTextSize(float size) {
        Log.i("HJLoopView", "setTextSize()");
        if (size > 0.0F) {
            textSize = (int) (context.getResources().getDisplayMetrics().density * size);
            normalPaint.setTextSize(textSize);
            selectedPaint.setTextSize(textSize);
        }
    }

    public final void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Only left and right are kept, and they affect itemWidth only the next time computeLayout
     * runs. Top and bottom are ignored.
     */
    public void setViewPadding(int l, int t, int r, int b) {
        paddingLeft = l;
        paddingRight = r;
    }

    public LoopView(Context context) {
        super(context);
        init(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


}
