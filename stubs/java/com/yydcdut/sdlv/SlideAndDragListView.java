// Stand-in for SlideAndDragListView of the com.yydcdut sdlv library (no registry serves it): a
// ListView whose rows (of the Menu's view type) slide left under a horizontal swipe to show the
// Menu's buttons, and which, after a long press on a row, moves that row with the finger, telling
// an OnDragDropListener each step so the caller reorders its data.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        /** A long press picked up the row at position. */
        void onDragViewStart(int position);

        /** The held row moved from fromPosition to toPosition; the data should move alike. */
        void onDragDropViewMoved(int fromPosition, int toPosition);

        /** The held row was let go at position. */
        void onDragViewDown(int position);
    }

    public interface OnMenuItemClickListener {
        /**
         * buttonPosition counts the row's menu buttons from 0; returns Menu.ITEM_NOTHING.
         */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    // What the current gesture does: NONE (not decided), LIST (the ListView's own tap or scroll),
    // SWIPE, DRAG, or SKIP (a touch that only closed an open menu).
    private static final int NONE = 0, LIST = 1, SWIPE = 2, DRAG = 3, SKIP = 4;

    private final int touchSlop;
    private Menu menu;
    private OnDragDropListener onDragDropListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int notDragFooterCount;

    private int mode = NONE;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int openPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener onDragDropListener) {
        this.onDragDropListener = onDragDropListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** The last count rows can neither be picked up nor have a row dropped among them. */
    public void setNotDragFooterCount(int count) {
        notDragFooterCount = count;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mode = NONE;
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            if (openPosition != INVALID_POSITION) {
                if (downPosition == openPosition && downX >= getWidth() - menuWidth()) {
                    mode = LIST; // a press on a menu button, clicked through the row's views
                    return super.dispatchTouchEvent(ev);
                }
                closeMenu();
                mode = SKIP;
                return true;
            }
            if (onDragDropListener != null && downPosition != INVALID_POSITION && downPosition < getCount() - notDragFooterCount) {
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
            }
            return super.dispatchTouchEvent(ev);
        }
        if (mode == SKIP) {
            return true;
        } else if (mode == SWIPE) {
            swipe(ev);
            return true;
        } else if (mode == DRAG) {
            drag(ev);
            return true;
        } else if (mode == NONE) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            if (action != MotionEvent.ACTION_MOVE || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                removeCallbacks(startDrag);
                mode = LIST;
                // Only a leftward swipe opens a menu in this stub, whatever direction each item
                // was given; the real library also has left-side menus, opened by a rightward
                // swipe.
                if (action == MotionEvent.ACTION_MOVE && dx < 0 && Math.abs(dx) > Math.abs(dy) && hasMenu(downPosition) && rowAt(downPosition) != null) {
                    mode = SWIPE;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    rowAt(downPosition).getChildAt(0).setVisibility(VISIBLE);
                    swipe(ev);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void swipe(MotionEvent ev) {
        FrameLayout row = rowAt(downPosition);
        if (row == null) {
            return;
        }
        int width = menuWidth();
        float x = Math.min(0, ev.getX() - downX);
        if (!menu.slideOver) {
            x = Math.max(x, -width);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            row.getChildAt(1).setTranslationX(x);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Let go past half the menu's width, the menu stays open; otherwise the row slides back.
            boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP && -x > width / 2f;
            openPosition = open ? downPosition : INVALID_POSITION;
            slide(row, open ? -width : 0);
        }
    }

    private void startDrag() {
        mode = DRAG;
        dragPosition = downPosition;
        // The ListView's own handling of this touch (tap, scroll) ends here.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        onDragDropListener.onDragViewStart(dragPosition);
        invalidateViews();
    }

    private void drag(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int y = (int) ev.getY();
            int target = pointToPosition(getWidth() / 2, y);
            if (target != INVALID_POSITION && target != dragPosition && target < getCount() - notDragFooterCount) {
                onDragDropListener.onDragDropViewMoved(dragPosition, target);
                dragPosition = target;
                invalidateViews();
            }
            // Near the top or bottom edge the list scrolls on, bringing more rows under the finger.
            int edge = getHeight() / 8;
            if (y < edge) {
                smoothScrollBy(-edge / 2, 100);
            } else if (y > getHeight() - edge) {
                smoothScrollBy(edge / 2, 100);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int position = dragPosition;
            dragPosition = INVALID_POSITION;
            mode = NONE;
            onDragDropListener.onDragViewDown(position);
            invalidateViews();
        }
    }

    private void onMenuButtonClick(View button, int buttonPosition, int direction) {
        int position = getPositionForView(button);
        if (onMenuItemClickListener != null) {
            // The listener's return value is ignored in this stub, and the menu always closes
            // after a click; the real library reads that value to choose what happens to the row,
            // such as sliding it back or deleting it.
            onMenuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        }
        closeMenu();
    }

    private void closeMenu() {
        FrameLayout row = openPosition == INVALID_POSITION ? null : rowAt(openPosition);
        openPosition = INVALID_POSITION;
        if (row != null) {
            slide(row, 0);
        }
    }

    // Moves the row's own view to x; the menu behind it is hidden once the row covers it again.
    private void slide(FrameLayout row, float x) {
        View menuView = row.getChildAt(0);
        row.getChildAt(1).animate().translationX(x).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                menuView.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
            }
        });
    }

    private boolean hasMenu(int position) {
        return menu != null && position != INVALID_POSITION && getAdapter().getItemViewType(position) == menu.viewType;
    }

    private FrameLayout rowAt(int position) {
        return (FrameLayout) getChildAt(position - getFirstVisiblePosition());
    }

    private int buttonWidth(MenuItem item) {
        return item.width;
    }

    private int menuWidth() {
        int width = 0;
        for (MenuItem item : menu.items) {
            width += buttonWidth(item);
        }
        return width;
    }

    /**
     * Puts each row of the caller's adapter in a frame over its menu buttons (hidden until a swipe),
     * passing everything else through.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = (FrameLayout) convertView;
            if (row == null) {
                row = new FrameLayout(getContext());
                LinearLayout menuView = new LinearLayout(getContext());
                if (hasMenu(position)) {
                    for (int i = 0; i < menu.items.size(); i++) {
                        MenuItem item = menu.items.get(i);
                        TextView button = new TextView(getContext());
                        button.setGravity(Gravity.CENTER);
                        button.setBackground(item.background);
                        button.setText(item.text);
                        button.setTextColor(item.textColor);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                        int buttonPosition = i;
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMenuButtonClick(v, buttonPosition, item.direction);
                            }
                        });
                        menuView.addView(button, new LinearLayout.LayoutParams(buttonWidth(item), ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                row.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            }
            View old = row.getChildCount() > 1 ? row.getChildAt(1) : null;
            View item = adapter.getView(position, old, row);
            if (item != old) {
                if (old != null) {
                    row.removeView(old);
                }
                row.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            boolean open = position == openPosition;
            item.animate().cancel();
            item.setTranslationX(open ? -menuWidth() : 0);
            row.getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
            // The row held in a drag shows faded.
            row.setAlpha(position == dragPosition ? 0.5f : 1f);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
