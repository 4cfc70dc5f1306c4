// Stand-in for Menu of the com.yydcdut sdlv library (no registry serves it): the buttons a
// SlideAndDragListView row shows when it is swiped, for the rows of one adapter view type.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    /** Returned by OnMenuItemClickListener: the row slides back over its menu. */
    public static final int ITEM_NOTHING = 0;

    final boolean slideOver;
    final int viewType;
    final List<MenuItem> items = new ArrayList<>();

    /**
     * slideOver lets the row follow the finger past the menu's width (it settles back on release);
     * viewType is the adapter view type whose rows get this menu.
     */
    public Menu(boolean slideOver, int viewType) {
        this.slideOver = slideOver;
        this.viewType = viewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
