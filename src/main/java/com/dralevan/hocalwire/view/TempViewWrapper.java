/*
 * Groups a DonutProgress indicator with a related view and a type string; tag is not set by the
 * constructor.
 */
package com.dralevan.hocalwire.view;

import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;

public class TempViewWrapper{

	String tag;
	DonutProgress progress;
	View view;
	String type;
	
	public TempViewWrapper(DonutProgress progress, View view, String type) {
		super();
		this.progress = progress;
		this.view = view;
		this.type = type;
	}
}
