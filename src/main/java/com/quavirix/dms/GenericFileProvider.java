/*
 * Empty FileProvider subclass; all content URI file sharing comes from FileProvider.
 */
package com.quavirix.dms;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
