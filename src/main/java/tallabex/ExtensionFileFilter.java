package tallabex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter {

	private String description;
	private String[] extensions;
	
	public ExtensionFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}
	
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith("." + ext.toLowerCase())) return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
	
}
