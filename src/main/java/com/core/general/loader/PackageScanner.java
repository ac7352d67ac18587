package com.core.general.loader;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the files of a package in its folders on the class path.
 */
public class PackageScanner {

	/**
	 * The absolute paths of the files ending in suffix in the package's folders, sub-packages
	 * included.
	 */
	public static Set<String> scanPackagesEx(String packageName, String suffix) throws IOException {
		Set<String> files = new HashSet<String>();
		Enumeration<URL> urls = PackageScanner.class.getClassLoader().getResources(packageName.replace('.', '/'));
		while (urls.hasMoreElements()) {
			File folder = toFile(urls.nextElement());
			if (folder != null) {
				scanFolder(folder, suffix, files);
			}
		}
		return files;
	}

	/**
	 * The package's folder on the class path, or null when it has none.
	 */
	public static String toPath(String packageName) {
		File folder = toFile(PackageScanner.class.getClassLoader().getResource(packageName.replace('.', '/')));
		return folder == null ? null : folder.getAbsolutePath();
	}

	private static File toFile(URL url) {
		if (url == null || !"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		}
	}

	private static void scanFolder(File folder, String suffix, Set<String> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				scanFolder(child, suffix, files);
			} else if (child.getName().endsWith(suffix)) {
				files.add(child.getAbsolutePath());
			}
		}
	}
}
