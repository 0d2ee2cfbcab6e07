/*
 * Caches one comment row's views and the id of the comment it currently shows.
 */
package com.dralevan.hocalwire.view;

import android.widget.LinearLayout;
import android.widget.TextView;

public  class CommentsViewHolder {
		LinearLayout medias;
		TextView description;
		CircularImageView logo;
		TextView name;
		TextView date;
		TextView delete;
		TextView report;
		String  id;
		}
