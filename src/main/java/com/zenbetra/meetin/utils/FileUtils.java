/*
 * Gives the image loader's disk cache file names derived from the image URIs.
 */
package com.zenbetra.meetin.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class FileUtils {

	/**
	 * Names a cached image by the MD5 of its URI and keeps the URI's file extension, so
	 * ".../head/7.jpg" is cached as "&lt;md5&gt;.jpg".
	 */
	public static class ExtendedMd5FileNameGenerator implements FileNameGenerator {
		@Override
		public String generate(String imageUri) {
			// With no slash the whole URI is searched for a dot; with no dot the name is the hash
			// alone.
			String name = imageUri.substring(imageUri.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			return CipherUtil.string2MD5(imageUri) + (dot >= 0 ? name.substring(dot) : "");
		}
	}
}
