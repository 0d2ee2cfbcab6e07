package com.dralevan.hocalwire.common;

import android.support.v4.content.FileProvider;

/**
 * GenericFileProvider to generate content url for all type of files.
 *
 */
public class GenericFileProvider extends FileProvider {
}
