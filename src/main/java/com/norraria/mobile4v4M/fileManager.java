/*
 * Deletes a file or a whole directory tree, either directly through deleteTarget or on a
 * background AsyncTask through deleteFile. The background path shows a non-cancelable progress
 * dialog until the deletion ends. BackgroundWork acts only for DELETE_TYPE: it creates the dialog
 * in onPreExecute, runs deleteTarget for each path, and dismisses the dialog in onPostExecute.
 */
package com.norraria.mobile4v4M;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/******************
 * <pre>
 * fileManager.java (파일 관리)
 * </pre>
 *****************/
public class fileManager {
	Context mContext;

	private static final int SEARCH_TYPE = 0;
	private static final int COPY_TYPE = 1;
	private static final int UNZIP_TYPE = 2;
	private static final int UNZIPTO_TYPE = 3;
	private static final int ZIP_TYPE = 4;
	private static final int DELETE_TYPE = 5;
	private static final int MANAGE_DIALOG = 6;

	public fileManager(Context context) {
		this.mContext = context;
	}

	public void deleteFile(String path) {
		new BackgroundWork(DELETE_TYPE).execute(new String[] { path });
	}

	/**
	 * Returns 0 or -1. A writable file returns 0 even if delete() fails. A directory returns 0
	 * when it was already empty or when its final delete succeeds. A missing path, an unreadable
	 * directory or a null listing gives -1.
	 */
	public int deleteTarget(String fileName) {

		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			if (file.canWrite()) {
				file.delete();
			} else
				return -1;
			return 0;
		} else if (file.exists() && file.isDirectory()) {
			if (file.canRead()) {
				String[] fileNames = file.list();
				// 디렉토리가 텅빈 경우
				if (fileNames != null && fileNames.length == 0) {
					file.delete();
					return 0;
				}
				// 디렉토리에 파일이 있는경우( 재귀적 방식으로 호출후 디렉토리는 삭제)
				else if (fileNames != null && fileNames.length > 0) {
					// Subdirectories recurse and their results are ignored, so a failure inside
					// shows only if the final delete of this directory fails.
					for (int i = 0; i < fileNames.length; i++) {
						File myFile = new File(
								file.getAbsolutePath()
										+ "/"
										+ fileNames[i]);
						if (myFile.isDirectory()) {
							deleteTarget(myFile.getAbsolutePath());
						} else if (myFile.isFile()) {
							myFile.delete();
						}
					}
				}
				// 최종적으로 현 폴더가 빈 상태에서 디렉토리 삭제.
				if (file.exists()) {					
						if(file.delete())
						{
							return 0;
						}				
				}

			}
		}
		return -1;
	}

	private class BackgroundWork extends AsyncTask<String, Void, ArrayList<String>> {
		private ProgressDialog pr_dialog;
		private int type;
		private String file_name;
		private int copy_rtn;

		private BackgroundWork(int t) {
			type = t;
		}

		@Override
		protected void onPreExecute() {

			if (type == DELETE_TYPE) {
				pr_dialog = ProgressDialog.show(
						mContext,
						"Deleting",
						"Deleting files...",
						true, false);
			} 
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {

			if (type == DELETE_TYPE) {
				for (String sFile : params) {
					deleteTarget(sFile);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result != null) {
				int iSize = result.size();
			}

			if (type == DELETE_TYPE) {
				// pr_dialog is non-null here because onPreExecute created it under the same type
				// check.
				pr_dialog.dismiss();
			} 
		}
	}

}
