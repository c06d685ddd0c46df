/*
 * Shared string keys. IntentData names an intent extra. Json names the field keys that
 * GridFileInfo reads and writes when it builds the grid JSON or parses the decoded payload map.
 * Changing a value here changes both the JSON produced and the JSON expected.
 */
package kr.co.belrator.lib.grid;

public abstract class Constants
{
	public abstract class IntentData
	{
		public static final String ParamContent = "content";
	}
	
	public abstract class Json
	{
		/**
		 * makeGridJson writes exactly the keys Site through User_params, plus TrackURI and
		 * Tracklocalfilename. setJson also requires Title.
		 */
		public static final String Site			= "site";
		public static final String Hash			= "hash";
		public static final String Index		= "index";
		public static final String Filesize		= "filesize";
		public static final String Server		= "server";
		public static final String ServerFilename  = "serverfilename";
		public static final String LocalFilename   = "localfilename";
		
		public static final String User_name	= "user_name";
		public static final String User_pwd		= "user_pwd";
		public static final String User_params = "user_params";
		
		public static final String TrackURI = "track";
		public static final String Tracklocalfilename	= "tracklocalfilename";
		
		public static final String Title = "title";		

		public static final String MobileUrl = "mobile_url";
		public static final String StreamingUrl = "streaming_url";
		
		public static final String CastUrl = "cast_url";
		
		public static final String IsPreview = "preview";
		public static final String Version 		= "version";
		public static final String IsForceUpdate = "isupdate";
		
		public static final String NotGrid      = "not_grid";
		
		public static final String SubtitlePath = "subtitle";
	}
	
	
}
