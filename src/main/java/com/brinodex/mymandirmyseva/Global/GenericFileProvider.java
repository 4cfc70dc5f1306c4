/*
 * Lets the app share its files through content URIs from a subclass.
 */
package com.brinodex.mymandirmyseva.Global;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
