/*
 * Hot-loads concrete classes from the class files under a package and hands each one to the
 * registered DynamicFind finders. load scans the package, runs checkAndLoad on each file, then
 * calls findOver on every finder, and can start a JNotify watch whose modify events rerun
 * checkAndLoad for one file. clzMap keeps the timestamp of each loaded file, so unchanged files
 * are skipped and changed ones are redefined. Finders must be registered before load, because
 * files loaded earlier are not offered to finders added later.
 */
package com.core.general.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 热加载类加载工厂，提供类动态加载
 * 
 *         提供接口方便查找加载到的类
 */
public abstract class DynamicClassFactory implements JNotifyListener {
	private static Logger logger = LoggerFactory.getLogger(DynamicClassFactory.class);

	private static String CLASS_SUFFIX = ".class";

	// JNotify 监听事件掩码
	private static int mask = JNotify.FILE_CREATED | JNotify.FILE_MODIFIED;

	/**
	 * Maps a class-file path to the lastModified time of the version last defined; only classes
	 * that passed validation enter it.
	 */
	private ConcurrentHashMap<String, Long> clzMap = new ConcurrentHashMap<String, Long>();
	private List<DynamicFind> dynamicFinds = new ArrayList<DynamicFind>();
	private String loadPackage;

	private int watchId;

	protected void register(DynamicFind dynamicFind) {
		dynamicFinds.add(dynamicFind);
	}

	public void reload() throws IOException, ClassNotFoundException {
		if (StringUtils.isEmpty(loadPackage)) {
			throw new NullPointerException("loadPackage = null");
		}
		load(loadPackage, false);
	}

	public void load(String loadPackage, boolean watchModify) throws IOException, ClassNotFoundException {
		if (StringUtils.isEmpty(loadPackage)) {
			throw new NullPointerException("loadPackage = null");
		}
		// watchId stays 0 until a watch is added, so a watch is removed only if one exists and the
		// package changed.
		if (!loadPackage.equals(this.loadPackage) && watchId != 0) {//更换加载目录
			JNotify.removeWatch(watchId);
		}
		this.loadPackage = loadPackage;

		logger.debug("----------------load dynamicClass start----------------");
		Set<String> clzSet = PackageScanner.scanPackagesEx(loadPackage, CLASS_SUFFIX);

		// A JVM class loader can define a given name only once, so each pass gets a new loader to
		// be able to redefine changed classes.
		DynamicClassLoader dynamicClassLoader = new DynamicClassLoader();

		for (String className : clzSet) {
			checkAndLoad(className, dynamicClassLoader);
		}

		// Runs after every file has been checked, whether or not anything new was loaded.
		for (DynamicFind dynamicFind : dynamicFinds) {
			dynamicFind.findOver();
		}

		if (watchModify) {
			String path = PackageScanner.toPath(loadPackage);
			try {
				// The recursive flag covers subpackages, and this object receives the create and
				// modify events.
				watchId = JNotify.addWatch(path, mask, true, this);
				logger.debug("----------------watchModify path = " + path);
			} catch (JNotifyException e) {
				throw new RuntimeException("watchModify error ", e);
			}
		}

		logger.debug("----------------load dynamicClass " + clzMap.size() + " end----------------");
	}

	private void checkAndLoad(String classFileName, DynamicClassLoader classLoader) throws IOException, ClassNotFoundException {
		File classFile = new File(classFileName);
		if (!classFile.exists()) {
			return;
		}
		Long lastModify = clzMap.get(classFileName);
		if (lastModify != null && classFile.lastModified() == lastModify) {//检查修改时间
			return;
		}
		// 获取组织加载类名
		String className = classFileName.replace(File.separator, ".").replace(CLASS_SUFFIX, "");
		className = className.substring(className.indexOf(loadPackage));

		// The class is first resolved through the normal loader only to inspect its modifiers and
		// annotations.
		Class<?> clz = Class.forName(className);
		// 跳过抽象类和接口类
		if (Modifier.isAbstract(clz.getModifiers()) || Modifier.isInterface(clz.getModifiers())) {
			return;
		}
		// 成员类需要IDynamicFindMemberClass注解
		if (className.contains("$") && clz.getAnnotation(IDynamicFindMemberClass.class) == null) {
			return;
		}
		// Validation is asked only for files seen for the first time; a class already in clzMap is
		// reloaded without asking again.
		if (lastModify == null) {// 未加载过
			// 检查匹配
			boolean validate = false;
			for (DynamicFind dynamicFind : dynamicFinds) {
				if (dynamicFind.validate(clz)) {
					validate = true;
					break;
				}
			}
			if (!validate) {
				return;
			}
		}
		// 重新加载
		byte[] byteCode = loadByteCode(classFile);
		clz = classLoader.load(className, byteCode);

		clzMap.put(classFileName, classFile.lastModified());

		// An exception from a finder stops the remaining finders and aborts the whole load pass.
		for (DynamicFind dynamicFind : dynamicFinds) {
			try {
				dynamicFind.findOne(clz);
			} catch (Exception e) {
				throw new RuntimeException("load dynamicClass error", e);
			}
		}
	}

	private byte[] loadByteCode(File classFile) throws IOException {
		FileInputStream in = null;
		try {
			long len = classFile.length();
			// The file is read in a single call, and a short read raises IOException instead of
			// returning partial bytecode.
			byte[] bytes = new byte[(int) len];
			in = new FileInputStream(classFile);
			int r = in.read(bytes);
			if (r != len) {
				throw new IOException("Can't read file " + classFile.getPath() + " all, " + r + " != " + len);
			}
			return bytes;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	@Override
	public void fileCreated(int wd, String rootPath, String name) {
		System.out.println("fileCreated, arg0 = " + wd + ", arg1 = " + rootPath + ", arg2 = " + name);
	}

	@Override
	public void fileDeleted(int wd, String rootPath, String name) {
		System.out.println("fileDeleted, arg0 = " + wd + ", arg1 = " + rootPath + ", arg2 = " + name);
	}

	@Override
	public void fileModified(int wd, String rootPath, String name) {
		// Errors are logged rather than thrown out of the listener callback.
		if (name.endsWith(CLASS_SUFFIX)) {
			String className = rootPath + File.separator + name;
			try {
				checkAndLoad(className, new DynamicClassLoader());
			} catch (Exception e) {
				logger.error("reload class fail ", e);
			}
		}
	}

	@Override
	public void fileRenamed(int wd, String rootPath, String oldName, String newName) {
		System.out.println("fileRenamed, arg0 = " + wd + ", arg1 = " + rootPath + ", arg2 = " + oldName);
	}
}
