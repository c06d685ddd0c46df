/*
 * Classifies downloaded files and reports their state on disk. getDownFileStatus turns a URL into
 * a local path under StorageUtils.FILE_ROOT through TextUtils.getFTPurl, and fills a map keyed by
 * the KEY_ constants. getFileType sorts a name into one of the FILE_ category strings, using the
 * extension that getFileExe extracts.
 */
package com.norraria.mDownload.utils;

import java.io.File;
import java.util.HashMap;

public class FileUtil {

	public static final String FILE_DOCS = "movie_docs"; //문서
	public static final String FILE_ETC = "movie_etc"; //기타
	public static final String FILE_ZIP = "movie_zip"; //압축
	public static final String FILE_MOVIES = "movie_file"; //동영상
	public static final String FILE_IMAGE = "movie_img"; //이미지
	
	public static final String DIRECTORY = "directoty";
	public static final String DIRECTORY_UP = "directoty_up";
	public static final String DIRECTORY_ROOT = "directoty_root";
	
	
	/**
	 * Keys of the map from getDownFileStatus. KEY_FILEPATH_NAME is always present. KEY_ISEXIST,
	 * KEY_FILESIZE, KEY_TOTALSIZE and KEY_PERCENT are present only when the file exists, and
	 * KEY_FILE_IDENTY only when its length equals attSize.
	 */
	public static final int KEY_ISEXIST = 0x000000;
	public static final int KEY_FILESIZE = 0x000001;
	public static final int KEY_TOTALSIZE = 0x000002;
	public static final int KEY_PERCENT = 0x000003;
	public static final int KEY_FILEPATH_NAME = 0x000004;
	public static final int KEY_FILE_IDENTY = 0x000005;
	
	public FileUtil() {
		
	}

	/**
	 * 다운로드 된 파일의 상태를 리턴한다.
	 * @param url
	 * @param torrentCheck
	 * @param attSize
	 * @return
	 */
	public static HashMap<Integer , String> getDownFileStatus (String url , String torrentCheck , long attSize){

		HashMap<Integer, String> isExistAlready = new HashMap<Integer , String>();

		HashMap<String, String> dataMap = TextUtils.getFTPurl(url);
		String fileName = dataMap.get("Name");
		String fileFold = dataMap.get("Fold");

		// Plain concatenation: a missing Name or Fold entry, or a null FILE_ROOT, enters the path
		// as the text "null".
		String tFilePath = StorageUtils.FILE_ROOT + fileFold + fileName;
		File file = new File (tFilePath);

		isExistAlready.put(KEY_FILEPATH_NAME, tFilePath);
		//파일 원본이 존재하면
		if ( file.exists() ) {
			isExistAlready.put(KEY_ISEXIST, "Y");
			Long file_size = file.length();
			// Both sizes are stored already formatted by StorageUtils.size, for example 1572864
			// bytes as "1.5MB", so the map carries no raw byte counts.
			isExistAlready.put(KEY_FILESIZE, StorageUtils.size(file_size));
			isExistAlready.put(KEY_TOTALSIZE, StorageUtils.size(attSize));
			//다운로드 크기와 전체 크기가 같으면
			if (file_size == attSize) {
				isExistAlready.put(KEY_FILE_IDENTY, "Y"); //파일속성 체크
			}
			// Integer division truncates: 512 of 1000 bytes gives 51. An attSize of 0 gives 0, and a
			// file larger than attSize gives more than 100.
			long cent = attSize != 0 ? (file_size * 100) / attSize : 0;
			isExistAlready.put(KEY_PERCENT, String.valueOf(cent));

		}
		return isExistAlready;
	}


	/**
	 * Every branch below reassigns type, so the FILE_DOCS default is never returned as such. mp3
	 * and any unlisted extension end in FILE_ETC; txt and the office formats end in FILE_DOCS.
	 */
	public static String getFileType(String fileName) {
		String type = FILE_DOCS;
		String  ename = FileUtil.getFileExe(fileName);
		
		if (ename.equalsIgnoreCase ("mp3")) {
			type= FILE_ETC;
        }
        else if (ename.equalsIgnoreCase("mp4") || ename.equalsIgnoreCase("avi") || ename.equalsIgnoreCase("wmv") || 
        		ename.equalsIgnoreCase("mkv") || ename.equalsIgnoreCase("mpg") ||
        		ename.equalsIgnoreCase("mov") || ename.equalsIgnoreCase("flv") || ename.equalsIgnoreCase("3gp") ||  
        		ename.equalsIgnoreCase("asf") || ename.equalsIgnoreCase("swf") || ename.equalsIgnoreCase("aac")
				|| ename.equalsIgnoreCase("tp") || ename.equalsIgnoreCase("ts")
        		)
        {
        	type= FileUtil.FILE_MOVIES;
        }
        else if (ename.equalsIgnoreCase ("jpg") || ename.equalsIgnoreCase("jpeg") || ename.equalsIgnoreCase ("gif") || ename.equalsIgnoreCase ("png") ||
    			 ename.equalsIgnoreCase ("bmp")) {
        	type= FileUtil.FILE_IMAGE;
        }
        else if (ename.equalsIgnoreCase ("txt")) {
        	type= FILE_DOCS;
        }
        else if (ename.equalsIgnoreCase ("doc") || ename.equalsIgnoreCase ( "docx") 
                || ename.equalsIgnoreCase ("xls") || ename.equalsIgnoreCase ("xlsx") 
                || ename.equalsIgnoreCase ("ppt") || ename.equalsIgnoreCase ("pptx")) {
        	type= FILE_DOCS;
        }
        else if (ename.equalsIgnoreCase ("zip")) {
        	type= FILE_ZIP;
        }
        else {
        	type= FILE_ETC;
        }
		
		return type;
	}
	
	/**
	 * Returns the text after the last dot. That is the whole name when there is no dot and an
	 * empty string when the name ends with one; "a.tar.gz" gives "gz".
	 */
	public static String getFileExe(String fileName) {
		return fileName.substring(fileName.lastIndexOf(".")+1);
	}
	
	
}
