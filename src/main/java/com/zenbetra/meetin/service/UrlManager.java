/*
 * Builds the request URLs and the default HTTP headers shared by the app's network code. Endpoint
 * paths are joined to one of several base addresses, each read once from a system property with a
 * built-in default. Only the REST base can change later, through setRestServerAddress. getUrl
 * reads that base at call time, while getPublicUrl always uses the fixed public base. The header
 * map is created lazily on first use and then changed in place by setToken, setDToken and setUid,
 * so every caller sees one shared map.
 */
package com.zenbetra.meetin.service;

import android.content.pm.PackageManager;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UrlManager {

	public static final String MAC_SALT = "<MAC_SALT>";
	public static final String END_CHARACTER = "\r\n";
	public static final String RELETIVE_PATH = "rest/user/";
	/**
	 * System properties are read once, when the class loads; changing them afterwards does not
	 * affect these constants.
	 */
	public static final String PUBLIC_REST_SERVER_ADDRESS = System.getProperty("meetin.rest", "http://app.rendezvous.example");
	/**
	 * Starts equal to the public address. getUrl builds from this copy, so authenticated endpoints
	 * follow setRestServerAddress while the getPublicUrl endpoints do not.
	 */
	private static String REST_SERVER_ADDRESS = PUBLIC_REST_SERVER_ADDRESS;
	
	public static final String HEADER_ACCEPT_ENCODING ="gzip";
	public static final String HEADER_CONNECTION = "Connection";
	public static final String HEADER_UID = "uid";
	public static final String HEADER_LANG = "lang";
	public static final String HEADER_TOKEN = "token";
	public static final String HEADER_DTOKEN = "dtoken";
	public static final String HEADER_OS = "os";
	public static final String HEADER_VERSION = "version";
	/**
	 * web server
	 */
	public static final String HTML5_SERVER_ADDRESS = System.getProperty("meetin.html5", "http://m.rendezvous.example");
	public static final String HOME_ADDRESS = "http://rendezvous.example";
	public static final String PIC_SERVER_ADDRESS = System.getProperty("meetin.pic", "http://pic.rendezvous.example");
	public static final String UPLOADIMAGE_SERVER_ADDRESS = System.getProperty("meetin.upload", "http://upload.rendezvous.example");
	/**
	 * tcp server
	 */

	public static final String TCP_SERVER_ADDRESS = System.getProperty("meetin.tcp", "192.168.1.10:10002");
	/**
	 * Sent as the lang header, but copied into the map only when the map is first built.
	 */
	private static String LANG = "CN";
	private static Map<String, String> MIHEADER;


	public static String getRestServerAddress() {
		return REST_SERVER_ADDRESS;
	}
	
	public static void setRestServerAddress(String server_address){
		REST_SERVER_ADDRESS = server_address;
	}
	
	/**
	 * Builds the map only on the first call, reading token and uid from shared preferences at that
	 * moment. Later changes must therefore go through the setters. The version code falls back to
	 * 0 if the package lookup fails, and a stored uid of -1 means no uid header is added. The
	 * returned map is the live shared instance, not a copy.
	 */
	public static Map<String, String> getDefaultHttpHeader() {
		if (MIHEADER == null) {
			MIHEADER = new ConcurrentHashMap<String, String>();
			MIHEADER.put(UrlManager.HEADER_ACCEPT_ENCODING, "close");
			MIHEADER.put(UrlManager.HEADER_CONNECTION, UrlManager.HEADER_ACCEPT_ENCODING);
			MIHEADER.put(HEADER_LANG, LANG);
			MIHEADER.put(HEADER_OS, "1");
			int versionCode = 0;
			try {
				versionCode = MeetInApplication.getContext().getPackageManager().getPackageInfo(MeetInApplication.getContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			MIHEADER.put(HEADER_VERSION, String.valueOf(versionCode));
			String token = MeetInSharedPreferences.getToken(MeetInApplication.getContext());
			// This check matters because ConcurrentHashMap rejects null values.
			if(token != null){
				MIHEADER.put(HEADER_TOKEN, token);
			}
			int uid = MeetInSharedPreferences.getUid(MeetInApplication.getContext());
			if(uid != -1){
				MIHEADER.put(HEADER_UID, String.valueOf(uid));
			}
		}
		return MIHEADER;
	}
	
	/**
	 * Writes into the shared header map, creating the map first if needed. The argument must be
	 * non-null, since ConcurrentHashMap refuses a null value.
	 */
	public static void setToken(String token){
		UrlManager.getDefaultHttpHeader().put(UrlManager.HEADER_TOKEN, token);
	}
	public static void setDToken(String dtoken){
		UrlManager.getDefaultHttpHeader().put(UrlManager.HEADER_DTOKEN, dtoken);
	}
	public static void setUid(String uid){
		UrlManager.getDefaultHttpHeader().put(UrlManager.HEADER_UID, uid);
	}
	
	/**
	 * Upload paths go to the upload server base; for example, the head URL is that base followed
	 * by /rest/upload/picture/head.
	 */
	public static String getUploadHeadUrl() {
		return getUploadImageUrl("rest/upload/picture/head", null);
	}
	public static String getUploadProfileUrl() {
		return getUploadImageUrl("rest/upload/picture/profile", null);
	}

	public static String getUploadMessagePicUrl() {
		return getUploadImageUrl("rest/upload/picture/message", null);
	}

	/**
	 * Endpoints built with getUrl follow the changeable REST base, while those built with
	 * getPublicUrl always use the public base.
	 */
	public static String getMyProfileUrl(){
		return getUrl("rest/user/profile", null);
	}
	public static String getAddPictureUrl(){
		return getPublicUrl("rest/user/addPictrue", null);
	}
	public static String getDeleteProfileUrl(){
		return getPublicUrl("rest/user/delPictrue", null);
	}
	public static String getReportUrl(){
		return getUrl("rest/flyin/report", null);
	}
	public static String getBlockUrl(){
		return getUrl("rest/flyin/block", null);
	}
	
	public static String getOtherProfileUrl(String otherID){
		return getUrl("rest/user/profile/"+otherID, null);
	}

	
	/**
	 * For example, configVersion 5 gives the public base followed by
	 * /rest/user/route?configVersion=5.
	 */
	public static String getRouteUrl(String configVersion){
		RequestParams params = new RequestParams();
		params.add("configVersion", configVersion);
		return getPublicUrl("rest/user/route", params);
	}
	public static String getSendRegSms(){
		return getPublicUrl("rest/user/sendRegSms", null);
	}
	
	/**
	 * Both coordinates go through RequestParams. lat 1.5 and lng 2.0 give school?lat=1.5&lng=2.0
	 * or the same pair in the reverse order, because the map's iteration order decides.
	 */
	public static String getNearbySchool(double lat, double lng){
		RequestParams params = new RequestParams();
		params.add("lat", lat);
		params.add("lng", lng);
		return getPublicUrl("rest/user/school", params);
	}
	
	public static String getQuerySchool(String key){
		RequestParams params = new RequestParams();
		params.add("q", key);
		return getPublicUrl("rest/user/school", params);
	}
	
	public static String getCheckRegSms(){
		return getPublicUrl("rest/user/checkRegSms", null);
	}
	public static String getFlyUrl(){
		return getUrl("rest/flyin/fly", null);
	}
	public static String getEditUser(){
		return getUrl("rest/user/editProfile",null);
	}
	/**
	 * For example, uId 7 and idx 2 give the public base followed by /rest/user/flyins/7/2.
	 */
	public static String getUserFly(int uId,int idx){
		return getPublicUrl("rest/user/flyins/"+uId+"/"+idx,null);
	}
	public static String getLike2Url(){
		return getUrl("rest/flyin/like2",null);
	}
	public static String getLikeUrl(){
		return getUrl("rest/flyin/like",null);
	}
	public static String getUnLikeUrl(){
		return getUrl("rest/flyin/unlike",null);
	}
	public static String getUnLike2Url(){
		return getUrl("rest/flyin/unlike2",null);
	}
	public static String getWXRegUrl(){
		return getUrl("rest/user/regWeixin",null);
	}
	
	/**
	 * Collects query parameters for the URL builders. An entry with a null name or a null value is
	 * dropped silently, and a repeated name keeps the last value.
	 */
	private static class RequestParams {
		private final HashMap<String, Object> parameters = new HashMap<String, Object>();
		public RequestParams() {}
		
		public void add(String name, Object value) {
            if (name != null && value != null) {
                parameters.put(name, value);
            }
        }
		/**
		 * Joins name=value pairs with &, URL-encoding only the text of each value, and the first
		 * pair gets no leading &. The order follows HashMap iteration rather than insertion, and
		 * an empty map yields an empty string.
		 */
		@Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            final Set<String> keys = parameters.keySet();
            boolean viaParamsDefined = false;
            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                final String key = iterator.next();
                if (!viaParamsDefined) {
                    viaParamsDefined = true;
                } else {
                    builder.append("&");
                }
                builder.append(key).append("=").append(URLEncoder.encode(parameters.get(key).toString()));
            }
            return builder.toString();
        }
	}
	
	/**
	 * Joins the current REST base, a slash and the path. The ?query part is added only when the
	 * parameters produce a non-empty string, so an empty RequestParams leaves no trailing ?.
	 */
	private static String getUrl(String relativePath, RequestParams params){
		StringBuilder builder = new StringBuilder(REST_SERVER_ADDRESS);
		builder.append("/").append(relativePath);
		if (params != null) {
            String paramString = params == null ? "" : params.toString();
            if (paramString.length() != 0) {
                builder.append("?").append(paramString);
            }
        }
		return builder.toString();
	}
	/**
	 * Same joining as getUrl, but on the fixed public base.
	 */
	private static String getPublicUrl(String relativePath, RequestParams params){
		StringBuilder builder = new StringBuilder(PUBLIC_REST_SERVER_ADDRESS);
		builder.append("/").append(relativePath);
		if (params != null) {
            String paramString = params == null ? "" : params.toString();
            if (paramString.length() != 0) {
                builder.append("?").append(paramString);
            }
        }
		return builder.toString();
	}
	/**
	 * Same joining as getUrl, but on the upload server base.
	 */
	private static String getUploadImageUrl(String relativePath, RequestParams params){
		StringBuilder builder = new StringBuilder(UPLOADIMAGE_SERVER_ADDRESS);
		builder.append("/").append(relativePath);
		if (params != null) {
            String paramString = params == null ? "" : params.toString();
            if (paramString.length() != 0) {
                builder.append("?").append(paramString);
            }
        }
		return builder.toString();
	}
	
	/**
	 * For example, eventID 12, version 3 and picIndex 0 give the picture base followed by
	 * /meetin/thumb/12/3/0.jpg. The large and content variants differ only in the folder name.
	 */
	public static String getEventThumbUrl(int eventID, int version, int picIndex) {
		StringBuilder builder = new StringBuilder(PIC_SERVER_ADDRESS);
		builder.append("/meetin/thumb/").append(eventID).append("/").append(version) .append("/").append(picIndex ).append(".jpg");
		return builder.toString();
	}
	public static String getEventLargePic(int eventID, int version, int picIndex) {
		StringBuilder builder = new StringBuilder(PIC_SERVER_ADDRESS);
		builder.append("/meetin/pic/").append(eventID).append("/").append(version) .append("/").append(picIndex ).append(".jpg");
		return builder.toString();
	}
	
	public static String getEventContentPic(int eventID, int version, int picIndex) {
		StringBuilder builder = new StringBuilder(PIC_SERVER_ADDRESS);
		builder.append("/meetin/contents/").append(eventID).append("/").append(version) .append("/").append(picIndex ).append(".jpg");
		return builder.toString();
	}
	
	/**
	 * These pages go to the HTML5 base; for example, id 8 gives /meetin/8, and the location page
	 * gives /m/flyin/locations/8.
	 */
	public static String getEventDetailPageUrl(int id) {
		return HTML5_SERVER_ADDRESS + "/meetin/" + id;
	}
	
	public static String getLocationPageUrl(int id) {
		return HTML5_SERVER_ADDRESS + "/" + "m/flyin/locations/"+id;
	}
	/**
	 * Starts at 10000 and is replaced at runtime through setPING_INTERVAL; it plays no part in
	 * building URLs.
	 */
	private static int PING_INTERVAL = 10000;
	public static int getPING_INTERVAL() {
		return PING_INTERVAL;
	}
	public static void setPING_INTERVAL(int pingInterval) {
		UrlManager.PING_INTERVAL = pingInterval;
	}

}
