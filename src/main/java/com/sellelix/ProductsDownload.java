/*
 * Empty activity; it declares no behaviour of its own beyond Activity.
 */
package com.sellelix;

import android.app.Activity;

public class ProductsDownload extends Activity
{
}
