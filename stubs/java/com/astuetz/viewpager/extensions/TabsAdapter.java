/*
 * Stand-in for the TabsAdapter interface of the android-viewpagerextensions library, written for
 * this app: a tab strip asks it for the view of each tab.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {

	View getView(int position);
}
