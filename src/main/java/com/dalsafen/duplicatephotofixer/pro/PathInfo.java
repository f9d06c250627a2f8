/*
 * Holds a File together with a boolean flag, which is false until set.
 */
package com.dalsafen.duplicatephotofixer.pro;

import java.io.File;

public class PathInfo {

	private File file;
	private boolean flag = false;
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag(){
		return flag;
	}

}
