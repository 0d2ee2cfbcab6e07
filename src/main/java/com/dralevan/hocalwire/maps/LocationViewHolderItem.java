/*
 * Keeps one TextView and one ImageView together, readable within this package.
 */
package com.dralevan.hocalwire.maps;

import android.widget.ImageView;
import android.widget.TextView;

public class LocationViewHolderItem {
	
	TextView location;
	ImageView poweredByGoogle;

}
