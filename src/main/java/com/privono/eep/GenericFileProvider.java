/*
 * Adds nothing to FileProvider; all behavior is inherited.
 */
package com.privono.eep;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
