/*
 * Empty subclass; all behaviour comes from the androidx FileProvider it extends.
 */
package com.fenrolin.manyou.base;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
