/*
 * Keeps download tasks, identified by URL, in four collections (held for network approval, queued,
 * downloading, paused) and moves them between these while reporting each change to the app's main
 * activity through package-local broadcasts whose "type" extra names the event. The manager is
 * itself a thread: run() takes tasks off the queue under the manager's lock, replaces any
 * downloading task with the same URL and executes the new one. Many public methods synchronize on
 * that same lock to move tasks between lists. Callbacks built in newDownloadTask report progress,
 * completion and errors back into completeTask and pauseAllTask. DBManager's static store holds
 * each unfinished URL and its pause flag, which checkUncompleteTasks reads when startManage runs.
 */
package com.norraria.mDownload.services;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norraria.mDownload.utils.NetworkUtils;
import com.norraria.mDownload.utils.NotiUtil;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.norraria.mobile4v4M.DBManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager  extends  Thread{
	
	/**
	 * Upper bound checked by addTask(String) against getTotalTaskCount, which counts queued,
	 * downloading and paused tasks but not waiting ones.
	 */
	private static final int MAX_TASK_COUNT = 100;
	/**
	 * TaskQueue.poll leaves tasks queued while the downloading list holds this many.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 100;
    /**
     * Loop condition of run(); close() clears it.
     */
    private  Boolean       isRunning = false;
    private Context 		mContext;
	/**
	 * Tasks held because NetworkStatus returned 1; waitToStart moves them to the queue and
	 * markPauseAllTask moves them to the paused list.
	 */
	private List<DownloadTask> 	mWaitingTasks;
	/**
	 * Tasks that run() has executed; they leave through completeTask or pauseTask.
	 */
	private List<DownloadTask> 	mDownloadingTasks;
	
	/**
	 * pauseTask adds a newly built DownloadTask for the URL here, not the cancelled object, so
	 * continueTask later queues that fresh task.
	 */
	private List<DownloadTask> 	mPausingTasks;
	private TaskQueue 		mTaskQueue;
	DBManager 				 dbmanager;
	public  interface OnChangeDownManagerListener {
		void OnDownAllComplete();
		void OnNetworkChk();
	}
	/**
	 * AllComplete calls this without a null check, so it must be set before any path reaches
	 * AllComplete.
	 */
	private OnChangeDownManagerListener onChangeDownManagerListener = null;

	/**
	 * Copied into each DownloadTask when newDownloadTask builds it, so changing it affects only
	 * tasks created afterwards.
	 */
	boolean isNONWifiDownAble = false;
	private boolean isNetAlertSend= false;
	
	public DownloadManager(Context context) {
		mContext = context;
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<DownloadTask>();
		mPausingTasks = new ArrayList<DownloadTask>();
		mWaitingTasks = new ArrayList<DownloadTask>();
		dbmanager=new DBManager(context);
	}
	
	/**
	 * start() may be called only once per Thread object, so this must run before the thread has
	 * ever been started; the stored URLs are then re-added while the thread is alive.
	 */
	public void startManage() {
		isRunning = true;
        start();
        checkUncompleteTasks();
    }
	
	/**
	 * Starts the thread without reading the DB; addTask and waitToStart call it when the thread is
	 * not alive.
	 */
	public void addStartManage() {
		isRunning = true;
        start();
    }
	
	
	/**
	 * pauseAllTask needs the manager's lock, which run() releases only while poll waits, so this
	 * call proceeds once run() is waiting, and the interrupt then ends that wait.
	 */
	public void close() {
		isRunning = false;	
		
		pauseAllTask();
		// Ends run(): the waiting poll returns null.
		this.interrupt();
	}
	
	public  boolean isRunning() {
		return  isRunning;
	}
	
	
	@Override
	public void run() {
		super.run();
	
		while(isRunning) {
			// The lists and the queue are only touched under the manager's lock, which poll
			// releases while it waits.
			synchronized (this) {
				
				// poll blocks until a task exists and fewer than MAX_DOWNLOAD_THREAD_COUNT tasks are
				// downloading. It returns null once close() has interrupted this thread.
				DownloadTask mAddTask = mTaskQueue.poll();
				// Leaving the loop ends the thread; a later addTask finds it not alive.
				if(mAddTask == null) break;
				
				boolean isTask = true;
				DownloadTask mChkTask=null;
				// The scan does not stop at a match, so mChkTask ends as the last downloading task
				// with the same URL.
				int mCount= mDownloadingTasks.size();
				for( int i=0;i<mCount;i++ ) {
					
					DownloadTask fTask = mDownloadingTasks.get(i);
					// 같은 url 로 다운로드 중 인 task 존재시 isTask false
					if( fTask!=null && fTask.getUrl().equals( mAddTask.getUrl() )) {
						mChkTask=mDownloadingTasks.get(i);
						isTask= false;
					}
				}
				
				if(isTask) {
					mDownloadingTasks.add(mAddTask);
					mAddTask.execute();		
				}else {
					// 기존 task 를 취소하고 새 task 로 교체한다.
					mChkTask.onCancelled();
					// The replaced task is dropped without completeTask, so no type 1 broadcast is
					// sent and its DB record is not removed.
					mDownloadingTasks.remove(mChkTask);
					mDownloadingTasks.add(mAddTask);
					mAddTask.execute();	
				}
			}
			
		}
	}
	
	

	/**
	 * Checks run in order: duplicate URL (silent return), storage present, storage writable, task
	 * limit, free space for the size TextUtils reports; each refusal after the first shows a toast
	 * and adds nothing.
	 */
	public void addTask( String downUrl ) {

		if(findTask(downUrl) ) return ;
		
		if(!StorageUtils.isSDCardPresent()) {
			Toast.makeText( mContext, "외장메모리가 없습니다.", Toast.LENGTH_LONG).show();
			return;
		}
		if(!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText( mContext, "SD---isSdCardWrittenable--", Toast.LENGTH_LONG).show();
			return;
		}

		// Example: 60 queued + 30 downloading + 10 paused = 100 refuses the URL, while any number
		// of waiting tasks is ignored here.
		if(getTotalTaskCount() >=MAX_TASK_COUNT) {
			Toast.makeText( mContext, "한번에 파일을 "+MAX_TASK_COUNT+"개이상 다운로드할 수 없습니다.", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!StorageUtils.getAvailableStore( TextUtils.getFileSize( downUrl ) )) {
			
			String mMessage = "저장 공간이 부족하여 <" + TextUtils.getFileName(downUrl) + "> 을 다운로드 취소합니다. 저장공간을 확보하여 다시 다운로드 하세요.";
			Toast.makeText( mContext, mMessage, android.widget.Toast.LENGTH_LONG ).show();
			
			return ;
		}
		
		DownloadTask mTask;
		
		try {
			mTask = newDownloadTask( downUrl );
			addTask(mTask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}
	
	private void addTask( DownloadTask mTask  ) {

		// The type 14 broadcast goes out before the network check, so it is sent for waiting tasks
		// too.
		broadcastAddTask( mTask.getUrl() );
		// For any status other than 0 or 1 the task joins no list.
		int Apn= NetworkUtils.NetworkStatus( mContext );		
		
		// 1: 대기목록에 넣고 네트워크 알림, 0: 바로 다운로드 큐에 넣는다
		if( Apn==1 ) {			
			mWaitingTasks.add(mTask);					
			networkAlertMasg( Apn );					
		}else if( Apn==0 ){			
			mTaskQueue.offer( mTask );			
		}
		//killed situation
		if(!this.isAlive()) {
			addStartManage();
		}
	}
	
	/**
	 * Sends type 21 when Apn is -1; otherwise sends type 20 with isLteDownAlls false.
	 */
	public synchronized void networkAlertMasg(int Apn) {
		
		Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");//NorrariaMainActivity 로 다 던져준다
		sendIntent.setPackage(mContext.getPackageName());
		
		
		if( Apn == -1 ){
			
			sendIntent.putExtra("type", 21);			 
		}else {
			
			sendIntent.putExtra("type", 20);
			sendIntent.putExtra("isLteDownAlls", false );
		}

		mContext.sendBroadcast(sendIntent);
	}
	
	private void broadcastAddTask( String url ) {
		broadcastAddTask( url, false );
	}
	
	/**
	 * Type 14 broadcast carrying the URL and whether the listener should show it paused.
	 */
	private void broadcastAddTask( String url, boolean isPause ) {
		
		Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.putExtra("type", 14);	
		sendIntent.putExtra("url", url);
		sendIntent.putExtra("is_paused", isPause);
		
		mContext.sendBroadcast(sendIntent);
	}
	
	/**
	 * Re-announces every known task, for example after the activity is recreated; with nothing
	 * downloading, queued or paused it reports completion instead.
	 */
	public synchronized void reBroadcastAddAllTask() {
		
		int mDownCount = mDownloadingTasks.size();
		int mQtaskSize = mTaskQueue.size();
		int mPtaskSize = mPausingTasks.size();
		
		// Waiting tasks are not counted, so a manager holding only waiting tasks still calls
		// AllComplete.
		if(mDownCount == 0 && mQtaskSize == 0 && mPtaskSize==0){
			AllComplete();// 받아볼게 없어도 끝 처리해주기 위해
			return;
		}
		
		DownloadTask mTask;
		for( int i=0;i<mDownCount;i++ ) {
			mTask=mDownloadingTasks.get(i); 
			String mSessId= mTask.getUrl();
			// Downloading tasks have their DB pause flag cleared; is_paused comes from the task's
			// isInterrupt.
			DBManager.setPause(mSessId, false);
			broadcastAddTask( mSessId, mTask.isInterrupt() );			
		}	
		
		for( int i=0;i<mQtaskSize;i++ ) {
			broadcastAddTask( mTaskQueue.get(i).getUrl() );
		}

		for( int i=0;i<mPtaskSize;i++ ) {
			String mSessId= mPausingTasks.get(i).getUrl();
			broadcastAddTask( mSessId, true );
		}
	
	}
	
	/**
	 * Checks only downloading and queued tasks, unlike findTask, which also checks paused and
	 * waiting ones.
	 */
	public synchronized boolean hasTask(String url) {
		
		int mDownCount = mDownloadingTasks.size();
		for( int i=0;i<mDownCount;i++ ) {
			if( mDownloadingTasks.get(i).getUrl().equals(url) ) {
				return true;
			}
		}
		
		int mWaitCount = mTaskQueue.size();
		for( int i=0;i<mWaitCount;i++ ) {
			if( mTaskQueue.get(i).getUrl().equals(url) ) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasPauseTask(String url) {
		
		int mPausingCount = mPausingTasks.size();
		for( int i=0;i<mPausingCount;i++ ) {
			if( mPausingTasks.get(i).getUrl().equals(url) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queued and waiting tasks do not count toward this answer.
	 */
	public boolean isRunAbleTask() {
		if(mDownloadingTasks.size() >0) return true;
		if(mPausingTasks.size() > 0) return true;
		
		return false;
	}
	public void askDowning() {
		
		Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.putExtra("type", 32);
		
		if(isRunAbleTask()){
			
			sendIntent.putExtra("isdowning", true);
		}
		else{
			
			sendIntent.putExtra("isdowning", false);
		}
		
		mContext.sendBroadcast(sendIntent);
	}
	
	/**
	 * Positions number downloading tasks first, then queued ones; with 3 downloading, position 5
	 * returns queue index 2, and a position past the queue's end returns null.
	 */
	public DownloadTask getTask(int position) {
	
		int mDownLen= mDownloadingTasks.size();
		if( position>=mDownLen ) return mTaskQueue.get(position-mDownLen);
		else return mDownloadingTasks.get(position);

	}
	
	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}
	
	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}
	
	public int getPausingTaskCount() {
		return mPausingTasks.size();
	}
	
	public int getTotalTaskCount() {
		return getQueueTaskCount()+ getDownloadingTaskCount()+ getPausingTaskCount();
	}
	
	
	/**
	 * For each stored URL, addTask rebuilds the task through the same checks as a new download,
	 * and URLs marked paused are then moved to the paused list.
	 */
	public void checkUncompleteTasks() {
		
		List<String> arrUrls=DBManager.selectAll();
		int mSize=arrUrls.size();
		
		if( mSize>=0 ){
            String mSessId;
			for( int i=0;i<mSize;i++ ){
				
				mSessId=arrUrls.get(i);
				addTask(mSessId);
				
				if(DBManager.isPaused(mSessId) ) {					
					// If addTask refused the URL, getTask returns null and pauseTask ignores it,
					// so only the paused broadcast is sent.
					pauseTask(getTask(mSessId));
					broadcastAddTask( mSessId, true );
				}
			}
		}else{
			
			if( mSize<=0 ) AllComplete();
		}
	}
	
	/**
	 * Only downloading tasks are paused; queued or waiting tasks with this URL are left as they
	 * are.
	 */
	public synchronized void pauseTask( String url ) {
		DownloadTask mTask;
		for(int i=0;i<mDownloadingTasks.size();i++) {
			mTask=mDownloadingTasks.get(i);
			if(mTask!=null && mTask.getUrl().equals(url)){
				pauseTask(mTask);
			}
		}
	}
	
	/**
	 * Queued tasks move to the paused list as they are, downloading tasks are cancelled and
	 * replaced through pauseTask, waiting tasks stay put, and the DB marks every stored download
	 * paused.
	 */
	public synchronized void pauseAllTask() 
	{
		DownloadTask mTask;
		for(int i=0;i<mTaskQueue.size();i++) 
		{
			mTask=mTaskQueue.get(i);
			mTaskQueue.remove(mTask);
			mPausingTasks.add(mTask);
			// remove shifts later elements down, so the index steps back to read the new element
			// at the same position.
			i--;
		}
		
		int mSize=mDownloadingTasks.size();
		for(int i=0;i<mSize;i++) 
		{
			mTask=mDownloadingTasks.get(i);
			if( mTask!=null )  
			{
				
				pauseTask(mTask);	
				
				// 일시중지 상태를 알린다
				Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
				sendIntent.setPackage(mContext.getPackageName());
				
				sendIntent.putExtra("type", 16);
				sendIntent.putExtra("url", mTask.getUrl() );
				
				mContext.sendBroadcast(sendIntent);
				// pauseTask removed this task from the downloading list, so the index and the
				// bound both step back by one.
				i--;
				mSize--;
			}
		}
		
		setDownExceptionPrcsInit();	
		
		Intent mangrIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
		mangrIntent.setPackage(mContext.getPackageName());
		mangrIntent.putExtra("type", 13);
		mContext.sendBroadcast(mangrIntent);
		
		// DB 에도 일시중지 상태로 저장한다.
		DBManager.setAllSetPause(true);
	}
	
	public synchronized void markPauseAllTask(){//전체일때는 현재 다운로드 되고 있는것은 그대로 두고 대기만 넣는다.
		
		DownloadTask mTask;
		
		int mqsize= mWaitingTasks.size();
		for( int i=0; i<mqsize; i++ ){
			
			mTask=mWaitingTasks.get(i);
			if(mTask!=null){
				
				// Stores the task and its pause flag in the DB so checkUncompleteTasks restores it
				// as paused.
				DBManager.insertDownFileDB(mTask.urlHashMap);
				DBManager.setPause(mTask.getUrl(), true);
				mWaitingTasks.remove(mTask);
				
				mPausingTasks.add(mTask);
				
				i--;
				mqsize--;
			}
			
		}
		
		// Sends type 16 for every paused task, including ones paused before this call.
		for(int i=0; i< mPausingTasks.size(); i++){
			
			mTask=mPausingTasks.get(i);
			
			if(mTask !=null){
				
				Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
				sendIntent.setPackage(mContext.getPackageName());
			
				sendIntent.putExtra("type", 16);
				sendIntent.putExtra("url", mTask.getUrl() );
			
				mContext.sendBroadcast(sendIntent);
			}
		}
	}	

    //다운로드 중일때 삭제 예외처리
	public synchronized void deleteTask( String url ) {
		
		// A downloading task is cancelled and finished through completeTask, which removes its DB
		// record and sends type 1.
		int len = mDownloadingTasks.size();
		
		DownloadTask mTask;
		
		for(int i=0;i<len;i++) 
		{
			mTask = mDownloadingTasks.get(i);			
			
			if( mTask != null && mTask.getUrl().equals(url) )  
			{				
				mTask.onCancelled();				
				completeTask( mTask, false );
				// Returning here means the queue, waiting and paused lists are not searched for
				// this URL.
				return;
			}
		}
		
		int qlen = mTaskQueue.size();
		
		for(int i=0;i<qlen;i++) 
		{
			mTask = mTaskQueue.get(i);
			
			if( mTask != null && mTask.getUrl().equals(url) )  
			{
				// Queued tasks are dropped with no DB change and no broadcast.
				mTaskQueue.remove(mTask);
			}
		}
		
		for(int i=0;i<mWaitingTasks.size();i++) 
		{
			mTask = mWaitingTasks.get(i);
			
			if( mTask != null && mTask.getUrl().equals(url) )  
			{
				mWaitingTasks.remove(mTask);
			}
		}
		
		for(int i=0;i<mPausingTasks.size();i++) 
		{
			mTask = mPausingTasks.get(i);
			
			if( mTask != null && mTask.getUrl().equals(url) )  
			{
				// completeTask runs before the removal so its contains check finds the task,
				// removes its DB record and sends type 1.
				completeTask( mTask, false );
				mPausingTasks.remove(mTask);
			}
		}
	}
	

	/**
	 * Cancels and removes every task in all four lists; waiting tasks are discarded without DB
	 * changes.
	 */
	public synchronized void AlldeleteTask(  ) {
		
		
		DownloadTask mTask;
		
		// completeTask removes index 0 from the downloading list, which is what lets this loop
		// end.
		while(mDownloadingTasks.size() >0){
			
			mTask = mDownloadingTasks.get(0);
			
			mTask.onCancelled();				
			completeTask( mTask, false );
		}
		
		while(mTaskQueue.size() > 0){
			
			mTask = mTaskQueue.get(0);
			
			// A queued task is in neither list completeTask checks, so that call only runs its
			// all-done check.
			completeTask( mTask, false );	
			mTaskQueue.remove(mTask);
		}
		
		
		while(mPausingTasks.size() > 0){
			
			mTask = mPausingTasks.get(0);
			
			completeTask( mTask, false );	
			mPausingTasks.remove(mTask);
		}
		
		mWaitingTasks.clear();
	}
	
	/**
	 * addTask relies on this check across all four lists to reject a URL already known in any
	 * state.
	 */
	public synchronized boolean findTask( String url ) {
		
		int mDownLen=mDownloadingTasks.size();
		DownloadTask mTask;
		
		for( int i=0;i<mDownLen;i++ ) {
			mTask= mDownloadingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  true;
		}
		
		int mWaitLen= mTaskQueue.size();
		for( int i=0;i<mWaitLen;i++ ) {
			mTask= mTaskQueue.get(i);
			if( url.equals(mTask.getUrl()) ) return  true;
		}
		
		int mPnLen= mPausingTasks.size();
		for( int i=0;i<mPnLen;i++ ) {
			mTask= mPausingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  true;
		}
		
		int mwTaskLen= mWaitingTasks.size();
		for( int i=0;i<mwTaskLen;i++ ) {
			mTask= mWaitingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  true;
		}
		
		return false;
	}

	/**
	 * Searches downloading, queued, paused and waiting tasks in that order, returning the first
	 * match or null.
	 */
	public synchronized DownloadTask getTask( String url ) {
		
		int mDownLen=mDownloadingTasks.size();
		DownloadTask mTask;
		
		for( int i=0;i<mDownLen;i++ ) {
			mTask= mDownloadingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  mTask;
		}
		
		int mWaitLen= mTaskQueue.size();
		for( int i=0;i<mWaitLen;i++ ) {
			mTask= mTaskQueue.get(i);
			if( url.equals(mTask.getUrl()) ) return  mTask;
		}
		
		int mPnLen= mPausingTasks.size();
		for( int i=0;i<mPnLen;i++ ) {
			mTask= mPausingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  mTask;
		}
		
		int mwTaskLen= mWaitingTasks.size();
		for( int i=0;i<mwTaskLen;i++ ) {
			mTask= mWaitingTasks.get(i);
			if( url.equals(mTask.getUrl()) ) return  mTask;
		}
		
		return null;
	}
	
	/**
	 * Each matching paused task goes back to the queue, and a type 17 broadcast is sent for it.
	 */
	public synchronized void continueTask( String Url ) {
		
			DownloadTask mTask;
			for(int i=0;i<mPausingTasks.size();i++) 
			{
				mTask = mPausingTasks.get(i);			
				
				if( mTask != null && mTask.getUrl().equals(Url) )  
				{
					continueTask(mTask);
					setProcessbarContine( mTask );
				}
			}
	}
	
	
	
	public synchronized void allContinueTask(  ) {
		
        DownloadTask mTask;		
		
		for(int i=0;i<mPausingTasks.size();i++) 
		{			
			mTask = mPausingTasks.get(i);			
			if( mTask != null )  
			{
				setProcessbarContine( mTask );
				continueTask(mTask);
				// continueTask removed the task from the paused list, so the index steps back.
				i--;
			}
		}		
	}
	
	/**
	 * Moves every waiting task to the queue and restarts the thread if it is not alive.
	 */
	public synchronized void waitToStart() {
		DownloadTask mTask;
		
		for( int i=0; i<mWaitingTasks.size(); i++ ){
			mTask= mWaitingTasks.get(i);
			if( mTask!=null ){
				mWaitingTasks.remove(mTask);
				mTaskQueue.offer(mTask);
				i--;
			}
		}
		
		if(!this.isAlive()) 
		{
			addStartManage();
		}
		
	}
	
	/**
	 * Type 17 broadcast telling the listener the task's progress display resumes.
	 */
	private synchronized void setProcessbarContine( DownloadTask mTask ) {

		Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.putExtra("type", 17);
		sendIntent.putExtra("url", mTask.getUrl() );
		
		mContext.sendBroadcast(sendIntent);
	}
	
	/**
	 * Cancels the task, removes it from the downloading, queued and waiting lists, and stores a
	 * new task for the same URL as paused; if building that task throws, the URL is left in no
	 * list.
	 */
	public synchronized void pauseTask(DownloadTask mTask) {
		
		if( mTask!=null ){
			
			mTask.onCancelled();
			
			String url = mTask.getUrl();
			
			try {
				mDownloadingTasks.remove(mTask);
				mTaskQueue.remove(mTask);
				mWaitingTasks.remove(mTask);
				DownloadTask mPausedTast= newDownloadTask(url);
				mPausingTasks.add(mPausedTast);
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		}
	}
	

	/**
	 * The task is queued whether or not it was in the paused list.
	 */
	public synchronized void continueTask(DownloadTask mTask) 
	{
		if( mTask!=null ){
			
			mPausingTasks.remove(mTask);
			mTaskQueue.offer(mTask);
		}
	}
	
	
	/**
	 * Removes a downloading task's DB record and list entry and sends type 1; for a paused task it
	 * removes the DB record and sends type 1 but leaves the list entry for the caller to remove.
	 */
	public synchronized void completeTask( DownloadTask mTask, boolean isPopicon ) 
	{
		if(mDownloadingTasks.contains(mTask)) {

            DBManager.removeDownData( mTask.getUrl() );
			mDownloadingTasks.remove(mTask);

			Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
			sendIntent.setPackage(mContext.getPackageName());
			sendIntent.putExtra("type", 1);
			sendIntent.putExtra("url", mTask.getUrl() );
			sendIntent.putExtra("file_name", mTask.fileName );

						
			mContext.sendBroadcast(sendIntent);
		}
		
		if(mPausingTasks.contains(mTask)) {

            DBManager.removeDownData( mTask.getUrl() );

			Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
			sendIntent.setPackage(mContext.getPackageName());
			sendIntent.putExtra("type", 1);
			sendIntent.putExtra("url", mTask.getUrl() );
			sendIntent.putExtra("file_name", mTask.fileName );
			
			mContext.sendBroadcast(sendIntent);
		}

		// Queued and waiting tasks are not considered, so completion can be reported while tasks
		// still wait in the queue.
		if( mDownloadingTasks.size() == 0 && mPausingTasks.size() == 0) {
			
			if( isPopicon ) {
				NotiUtil mNotiUtil= new NotiUtil(mContext);
				mNotiUtil.myNotification("다운로드가 완료되었습니다.");
			}
			AllComplete();
		}
	}
	
	private void AllComplete(){		
			
		onChangeDownManagerListener.OnDownAllComplete();
	}
	
	/**
	 * Each task gets its own listener, and that listener's callbacks drive the manager's state and
	 * broadcasts.
	 */
	private DownloadTask newDownloadTask( final String url ) throws MalformedURLException {
		
		DownloadTaskListener mTaskListener = new DownloadTaskListener()	{

			@Override
			public void updateProcess( DownloadTask mTask ) {
				
				Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
				sendIntent.setPackage(mContext.getPackageName());
				
				// Example: with a percent of 40, process_progress reads downloaded/total as
				// formatted by StorageUtils.size, followed by " (40%)".
				String mDowndSize= StorageUtils.size(mTask.getDownloadSize());
				String mTotalSize= StorageUtils.size(mTask.getTotalSize());
				String mSpeed= StorageUtils.getSpeed(mTask.getDownloadSpeed());
				sendIntent.putExtra("type", 0);
				sendIntent.putExtra("process_speed", mSpeed );
				sendIntent.putExtra("process_progress", mDowndSize + "/" + mTotalSize +" (" + mTask.getDownloadPercent() + "%)" );
				sendIntent.putExtra("perncent", mTask.getDownloadPercent()+"" );
				sendIntent.putExtra("url", mTask.getUrl() );
				sendIntent.putExtra("file_name", mTask.fileName );
				mContext.sendBroadcast(sendIntent);
			}

			@Override
			public void preDownload( DownloadTask mTask ) {
				
				// Stores the record that completeTask later removes with removeDownData.
				DBManager.insertDownFileDB(mTask.urlHashMap);
			}
			
			@Override
			public void taskPause( DownloadTask Task ) {
				
			}
			
			@Override
			public void allDownloadTaskPause() {
				// A task can ask for every download to be paused, not just itself.
				pauseAllTask();
			}
			
			@Override
			public void finishDownload(DownloadTask mTask) {
				
				// Passing true means the completion notification appears only when this finish
				// leaves nothing downloading or paused.
				completeTask( mTask, true); 
			}
			
			@Override
			public void errorDownload(DownloadTask mTask, Throwable error) {
				
				// A null error leaves the task in its list.
				if(error != null ){
					
					// 실행권한이 없어 생기는 에러를 처리한다.
					if(error.getMessage() != null && error.getMessage().contains("EPERM (Operation not permitted)")){
						
						Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
						sendIntent.setPackage(mContext.getPackageName());
						sendIntent.putExtra("type", 13);
						sendIntent.putExtra("error_code", "EPERM (Operation not permitted)");					
						mContext.sendBroadcast(sendIntent);
						
					}
					else
						Toast.makeText( mContext, "Error: "+error.getMessage(), Toast.LENGTH_LONG).show();
					
					// The failed task leaves the lists, so its URL can be added again.
					completeTask( mTask, false );
				}
			}
		};		

		return new DownloadTask( mContext, url, mTaskListener, isNONWifiDownAble ) ;
	}
	
	private void setDownExceptionPrcsInit(){
		
		isNetAlertSend= false;
	}
	
	/**
	 * Queue of tasks waiting for run(), backed by a LinkedList so callers can also read and remove
	 * by index; the manager's methods and run() use it under the manager's lock.
	 */
	private class TaskQueue 
	{
		private Queue<DownloadTask> taskQueue;
		
		public TaskQueue() 
		{
			taskQueue = new LinkedList<DownloadTask>();
		}
		
		public void offer(DownloadTask task) 
		{
			taskQueue.offer(task);
		}
		
		/**
		 * Called with the manager's lock held. Waits one second between checks, with the lock
		 * released, instead of waiting on a signal. Returns null when the thread is interrupted.
		 */
		public DownloadTask poll() 
		{
			
			while(true) // check queue task and try wait
			{
				if( mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT )
				{
					DownloadTask task = taskQueue.poll();
					if( task != null )
					{
						return task;
					}
				}
				
				try {
					DownloadManager.this.wait(1000);
				} catch (InterruptedException e) {return null;}
			}
		}
		
		public DownloadTask get(int i) 
		{
			// Returns null past the end, which deleteTask's null check handles after removals
			// shorten the queue.
			if( i >= size() ) return null;
			return ((LinkedList<DownloadTask>) taskQueue).get(i);
		}
		public int size() 
		{
			return taskQueue.size();
		}	
		
		/**
		 * Removes by index through get, so an index past the end removes nothing and returns
		 * false.
		 */
		public boolean remove(int i) 
		{
			return taskQueue.remove(get(i));
		}
		
		public boolean remove(DownloadTask task) 
		{
			return taskQueue.remove(task);
		}
	}
	
	public boolean getNonWifiDownAble(){
		return isNONWifiDownAble;
	}
	
	/**
	 * Affects only tasks created afterwards, since newDownloadTask copies the value into each
	 * task.
	 */
	public void setNonWifiDownAble(boolean isAble){
		isNONWifiDownAble=isAble;
	}
	
	public void setOnChangeDownManagerListener( OnChangeDownManagerListener listener ){
		onChangeDownManagerListener=listener;
	}
}
