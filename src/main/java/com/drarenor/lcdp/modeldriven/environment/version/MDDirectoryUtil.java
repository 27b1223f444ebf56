/*
 * Manages a library directory on disk, creating it when it is absent and deleting the files whose
 * names match a wildcard pattern. After deleting, it logs which matching names remain.
 */
package com.drarenor.lcdp.modeldriven.environment.version;

import java.io.File;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MDDirectoryUtil {

	private static final Logger log = LoggerFactory.getLogger(MDDirectoryUtil.class);

	public static void checkOrMakeDir(String lcdpLibDirFull) {
		File lcdpLibFile = new File(lcdpLibDirFull);
		if (!lcdpLibFile.exists()) {
			// mkdirs also creates any missing parent directories.
			lcdpLibFile.mkdirs();
			log.info("created dir:" + lcdpLibFile.getAbsolutePath());
		}
	}

	/**
	 * 清除lcdp-lib目录下符合匹配规则的文件
	 */
	public static void cleanFiles(String lcdpLibDirFull, String matchPattern) {
		File lcdpLibDir = new File(lcdpLibDirFull);
		if (lcdpLibDir.exists()) {
			// A null directory filter limits listFiles to the top level, so "*.jar" removes a.jar
			// inside the directory but leaves jars in subdirectories.
			Collection<File> listFiles = FileUtils.listFiles(lcdpLibDir, new WildcardFileFilter(matchPattern), null);

			listFiles.stream().forEach(file -> file.delete());

			// Listing a second time shows the matching files that could not be deleted.
			Collection<File> remainListFiles = FileUtils.listFiles(lcdpLibDir, new WildcardFileFilter(matchPattern),
					null);
			log.info("remain files:{}", remainListFiles.stream().map(file -> file.getName()).collect(Collectors.toList()));
		}
	}

}
