/*
 * Stand-in for the TagView library (com.ns.developer:tagview). It is not served by any registry
 * here, so this small entity carries the members the app calls.
 */
package com.ns.developer.tagview.entity;

/** One tag: an id and the text shown. */
public class Tag {

	private final int id;
	private final String text;

	public Tag(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
