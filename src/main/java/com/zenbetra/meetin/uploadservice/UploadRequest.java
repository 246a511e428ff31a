/*
 * Collects a target URL, an ordered list of files and a header map; UploadService reads these
 * package-private fields directly on its upload thread.
 */
package com.zenbetra.meetin.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What UploadService sends: the files of a multipart POST to url, with its headers. uploadId
 * names the request in every broadcast about it.
 */
public class UploadRequest {
	final Context context;
	final String uploadId;
	final String url;
	/**
	 * Files are written into the body in the order they were added.
	 */
	final List<FileToUpload> files = new ArrayList<FileToUpload>();
	/**
	 * Insertion-ordered; adding a name again replaces its earlier value, and any Content-Type here
	 * is overridden by the multipart one.
	 */
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	public UploadRequest(Context context, String uploadId, String url) {
		this.context = context;
		this.uploadId = uploadId;
		this.url = url;
	}

	public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
		files.add(new FileToUpload(path, parameterName, fileName, contentType));
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	static class FileToUpload {
		/**
		 * path is read for both the size and the bytes; the other three fields go into the part's
		 * header.
		 */
		final String path;
		final String parameterName;
		final String fileName;
		final String contentType;

		FileToUpload(String path, String parameterName, String fileName, String contentType) {
			this.path = path;
			this.parameterName = parameterName;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
