/*
 * Serializable subtype of FileData that adds nothing of its own.
 */
package com.sellelix.Common;

import com.sellelix.Data.FileData;

import java.io.Serializable;

public class ApplicationInfo extends FileData implements Serializable{
	
	public ApplicationInfo() {
		
	}
}
