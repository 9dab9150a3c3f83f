/*
 * Holds a single storage name in a public field and has no behaviour.
 */
package com.ralnefen.staros.bean;

public class FileItem {
	public String storageName;
}
