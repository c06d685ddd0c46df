/*
 * Background task that deletes files and folders under currDirPath, either every listed entry or
 * only selected list positions, and removes the handled entries from the caller's filesItem list
 * as it goes. The context must be a NorrariaMainActivity. It is notified before the work starts,
 * asked to remove directories, and given an alert and a finish call afterwards. Entries that
 * DBManager reports as being downloaded are not deleted. isDelete and isOndown collect the outcome
 * that onPostExecute turns into an alert.
 */
package com.norraria.mobile4v4M;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norraria.mDownload.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/******************
 * <pre>
 * fileDeleteTask.java (대상 삭제)
 * </pre>
 *****************/
public class fileDeleteTask extends AsyncTask<Integer, Integer, Integer> {
	private Context mContext;
	ProgressDialog parambar;

	/**
	 * isAlldelete picks the mode. isOndown is set in selected mode when an entry was skipped,
	 * missing or threw. isDelete turns false when any delete call reports failure.
	 */
	boolean isAlldelete = true;
	boolean isOndown = false;
	boolean isDelete = true;

	String currDirPath;

	ArrayList<Files> filesItem;

	ArrayList<Integer> list_seletedFiles;

	public fileDeleteTask(Context context, ProgressDialog dialog,
			String currDirPath, ArrayList<Files> filesItem) {
		this.mContext = context;
		this.parambar = dialog;
		this.currDirPath = currDirPath;
		this.filesItem = filesItem;
		this.isAlldelete = true;
	}

	public fileDeleteTask(Context context, ProgressDialog dialog,
			String currDirPath, ArrayList<Files> filesItem,
			ArrayList<Integer> seletedFiles, boolean isAll) {
		this.mContext = context;
		this.parambar = dialog;
		this.currDirPath = currDirPath;
		this.list_seletedFiles = seletedFiles;
		this.filesItem = filesItem;
		this.isAlldelete = isAll;
	}

	@Override
	protected void onPreExecute() {

		((NorrariaMainActivity) mContext).deleteProgress();
	}

	@Override
	protected Integer doInBackground(Integer... params) 
	{
		if (isAlldelete)
			Alldelete();
		else
			seleteDelete();

		return null;
	}

	private void Alldelete() 
	{

		boolean isRootDir = true;
		
		if (currDirPath.equals(StorageUtils.FILE_ROOT))
		{
			isRootDir = true;
		} else 
		{
			isRootDir = false;
		}

		int j = 1;
		int filesSize = filesItem.size();

		
		if(filesSize == 0)
		{
			onCancelled();
			return;
		}
		
		String filename ="";

		// skip the root and up entries at the top of the list
		if (filesItem.get(0).getFileType() == "directoty_root") {
			if (filesItem.get(1).getFileType() == "directoty_up")
				j = 2;
		} else {
			j = filesItem.get(0).getFileType() == "directoty_up" ? 1 : 0;
		}

		// Works on position j rather than i. A handled entry is removed, so the next one slides
		// into j, while a skipped one is passed over by incrementing j.
		for (int i = j; i < filesSize; i++) 
		{
			filename = filesItem.get(j).getFileName();
			String deleteFilepath = currDirPath + "/" + filename;

			File delFile = new File(deleteFilepath);

			if (!delFile.exists())
			{
				j++;
				continue;
			}

			try 
			{
				if (delFile.isDirectory())
				{
					if (DBManager.isOnDowningFolder( deleteFilepath) == true)
					{
						j++;
						continue;
					}else
					{
						if(!((NorrariaMainActivity)mContext).DeleteDir(deleteFilepath))
							isDelete = false;
					}
				} else 
				{
					if (DBManager.isOnDowning(deleteFilepath, isRootDir))
					{
						j++;
						continue;
					}else 
					{
						if (delFile.delete() == false)
						{
							isDelete = false;
						}
					}
				}
			} catch (Exception e) 
			{
				
			}
		
			// Reached after a delete attempt whether it succeeded, failed or threw, so in each of
			// those cases the entry leaves the list.
			filesItem.remove(j);
		}

	}

	private void seleteDelete()
	{
		// Sorted ascending because j counts earlier removals: selected positions 2 and 5 first
		// remove index 2, then 5 + (-1) = 4, which holds the entry that was at 5.
		Collections.sort(list_seletedFiles);

		boolean isRootDir = true;
		
		if (currDirPath.equals(StorageUtils.FILE_ROOT))
		{
			isRootDir = true;
		} else 
		{
			isRootDir = false;
		}
		
		
		int i = 0;
		int j = 0;
		int cntBtm = 0;

		cntBtm = list_seletedFiles.size();

		String filepath = "";

		for (i = 0; i < cntBtm; i++) {
			filepath = filesItem.get(list_seletedFiles.get(i).intValue() + j).getFileName();

			File delFile = new File(currDirPath + "/" + filepath);

			if (delFile.exists()) 
			{
				try {
					String deleteFilepath = currDirPath + "/" + filepath;

					if (delFile.isDirectory())
					{
						if (DBManager.isOnDowningFolder( deleteFilepath))
						{
							isOndown = true;

						} else 
						{
							if (!((NorrariaMainActivity)mContext).DeleteDir(deleteFilepath))
								isDelete = false;
						}

					} else 
					{
						if (DBManager.isOnDowning(deleteFilepath, isRootDir))
						{
							isOndown = true;

						} else 
						{
							if (!delFile.delete())
								isDelete = false;
						}

					}

				} catch (Exception e) 
				{
					isOndown = true;
				}
			} else 
			{
				isOndown = true;
			}

			// each removal shifts the following indices down by one
			filesItem.remove(list_seletedFiles.get(i).intValue() + j);
			j--;
		}

	}

	@Override
	protected void onPostExecute(Integer result) {

		// Alert 0 only in selected mode after a skip; otherwise alert 1 only when a deletion
		// failed. deleteFinish is called in every case.
		if (isAlldelete || !isOndown)
		{
			if (!isDelete)
			{
				((NorrariaMainActivity) mContext).downingDeleteAlert(1);
			}
		} else 
		{
			((NorrariaMainActivity) mContext).downingDeleteAlert(0);
		}

		
		
		((NorrariaMainActivity) mContext).deleteFinish();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	
	@Override
	protected void onCancelled()
	{
		
	}

	/**
	 * Must be set before execute, since seleteDelete reads this list.
	 */
	public void setSeltlist(ArrayList<Integer> seltlist) {
		this.list_seletedFiles = seltlist;
	}
}
