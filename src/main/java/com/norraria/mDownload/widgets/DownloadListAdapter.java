/*
 * Backs a list of downloads in which each row is a map keyed by the ViewHolder slot constants and
 * is identified by its packed download string (url). addItem rejects a url already present, reads
 * the partial-file status from FileUtil to build the starting progress text, and appends the row.
 * getView inflates a row, binds it through ViewHolder, applies the pause flag stored in DBManager
 * and attaches a DownloadBtnListener to each button. The listeners send continue, pause or delete
 * requests to the download service by intent and update the buttons and the stored pause flag; on
 * delete they also remove the row from the shared dataList.
 */
package com.norraria.mDownload.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norraria.mDownload.utils.FileExec;
import com.norraria.mDownload.utils.FileUtil;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.norraria.mobile4v4M.DBManager;
import com.norraria.mobile4v4M.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to build FileExec, and to start or stop the download service.
     */
    private Context mContext;

    // 리스트 아이템 저장용
    private ArrayList<HashMap<Integer, String>> dataList;

    public DownloadListAdapter(Context $context) {
        mContext = $context;
        dataList = new ArrayList<HashMap<Integer, String>>();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when an earlier row is removed.
        return position;
    }

    /**
     * 다운로드아이템 추가
     * @param url
     * @param pausedFlag true : 일시중지 상태, false : 다운로드 상태
     */
    public void addItem(String url, boolean pausedFlag){
        // A url already in the list is ignored, with no error and no redraw.
        if(useItem(url) == true){
            // Slot 5 of the packed string (the name) and slot 7 (the size in bytes) are read by
            // position, so the string must have the layout that setFTPurl writes.
            String savePath = TextUtils.getFileName(url);
            long fileSize = TextUtils.getFileSize(url);
            HashMap<Integer, String> fileInit = FileUtil.getDownFileStatus(url, savePath, fileSize);
            String persentStatus = fileInit.get(FileUtil.KEY_ISEXIST);
            // Starting text for a file with no saved progress: zero done, the formatted total, and
            // 0%.
            String processPercent = "0.0MB/" + StorageUtils.size(fileSize) + "(0%)";
            String percent = "0";
            if(persentStatus == "Y"){
                // Rebuilds the text as done/total(percent%) from the values FileUtil measured on
                // disk, and takes its percent for the bar.
                processPercent = fileInit.get(FileUtil.KEY_FILESIZE) + "/" + fileInit.get(FileUtil.KEY_TOTALSIZE) + "(" + fileInit.get(FileUtil.KEY_PERCENT) + "%)";
                percent = fileInit.get(FileUtil.KEY_PERCENT);
            }
            // The speed slot starts with a fixed waiting message, and isPaused is stored as "true"
            // or "false" so that setData can read it with Boolean.parseBoolean.
            HashMap<Integer, String> newItem = ViewHolder.getItemDataMap(url
                    , "\ub2e4\uc6b4\ub85c\ub4dc \ub300\uae30\uc911\uc785\ub2c8\ub2e4." // speed
                    , processPercent // progress
                    , percent // percent
                    , pausedFlag + "" // isPaused
                    , "" + savePath // name
                    , fileInit.get(FileUtil.KEY_FILEPATH_NAME)
            );

            dataList.add(newItem);
            // Triggers getView for the visible rows so that the new entry appears.
            notifyDataSetChanged();
        }
    }

    /**
     * 데이터 삭제
     * @param url 아이디 값
     */
    public void removeItem(String url){
        int i = 0;
        String str = "";
        // Compares each stored url with equals, removes a match, and redraws after each removal.
        while(dataList.size() > i){
            str = dataList.get(i).get(ViewHolder.KEY_URL);
            if(str.equals(url)){
                dataList.remove(i);
                notifyDataSetChanged();
            }
            i++;
        }
    }

    /**
     * 중복된값이 있는지 체크하여 bool 값을 반환한다.
     * @param url
     */
    public boolean useItem(String url){
        int i = 0;
        String str = "";
        boolean useFlag = true;
        // Scans the whole list and returns false if any stored url equals the argument, otherwise
        // true; an empty list gives true.
        while(dataList.size() > i){
            str = dataList.get(i).get(ViewHolder.KEY_URL);

            if(str.equals(url)){
                useFlag = false;
            }
            i++;
        }
        return useFlag;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if(rowView == null) {
            rowView = new View(mContext);
        }

        // Each call inflates a fresh row and builds a new ViewHolder, so no state carries over
        // from a recycled view.
        rowView = LayoutInflater.from(mContext).inflate(R.layout.download_list_item, null);

        HashMap<Integer, String> dataMap = dataList.get(position);
        String url = dataMap.get(ViewHolder.KEY_URL);
        rowView.setTag(url);

        // Holder 생성하고 데이터 넣어주기
        ViewHolder holder = new ViewHolder(rowView);

        holder.setData(dataMap);

        FileExec fileExec = new FileExec(mContext);
        String filepaths = dataList.get(position).get(ViewHolder.KEY_FILEPATH_NAME);

        boolean isPaused = false;

        // This runs after setData, so a pause flag stored in DBManager wins over the row's own
        // isPaused value.
        isPaused = DBManager.isPaused(url);

        if(isPaused){
            holder.onPause();
        }

        // The exec button gets a listener only for files that FileExec reports as movies; other
        // rows leave it without one.
        if(fileExec.getIsMovieFile(filepaths))
        {
            holder.execButton.setOnClickListener(new DownloadBtnListener(url, holder, position));
        }

        // Every listener gets the same url, holder and position, and onClick picks the action from
        // the id of the clicked view.
        holder.continueButton.setOnClickListener(new DownloadBtnListener(url, holder, position));
        holder.pauseButton.setOnClickListener(new DownloadBtnListener(url, holder, position));
        holder.deleteButton.setOnClickListener(new DownloadBtnListener(url, holder, position));

        return rowView;
    }

    private class DownloadBtnListener implements View.OnClickListener {

        private String url;
        private ViewHolder mViewHolder;

        /**
         * Captured at bind time and used to index dataList when the exec button is clicked.
         */
        private Integer position;

        public DownloadBtnListener(String url, ViewHolder mViewHolder, Integer position) {
            this.url = url;
            this.mViewHolder = mViewHolder;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {

            // The explicit action and package aim the intent at the app's download service. The
            // type extra selects the request (5 continue, 3 pause, 4 delete), and url names the
            // download.
            final Intent mIntent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
            mIntent.setPackage("com.norraria.mobile4v4M");

            switch(v.getId()){
                case R.id.file_exec :
                    FileExec fileExec = new FileExec(mContext);
                    String filepaths = dataList.get(position).get(ViewHolder.KEY_FILEPATH_NAME);
                    File filelength = new File(filepaths);
                    // 10,000,000 bytes. File.length() is 0 for a missing file, so a movie is
                    // launched only if it exists on disk and is over this size; at 9,999,999 bytes
                    // nothing happens.
                    long movelength = 10000000; //10메가 이상
                    long downfilelength = filelength.length(); //파일 사이즈 정보

                    if(fileExec.getIsMovieFile(filepaths) && downfilelength > movelength)
                    {
                        //파일(무비파일) 실행
                        fileExec.fileExec(dataList.get(position).get(ViewHolder.KEY_FILEPATH_NAME));
                    }
                    break;
                case R.id.btn_continue:
                    // 서비스에 이어받기 요청
                    mIntent.putExtra("type", 5);
                    mIntent.putExtra("url", url);

                    mContext.startService(mIntent);

                    // The buttons change at once, without waiting for the service, and the flag
                    // stored with setPause lets getView keep this state on redraw.
                    mViewHolder.continueButton.setVisibility(View.GONE);
                    mViewHolder.pauseButton.setVisibility(View.VISIBLE);
                    DBManager.setPause(url, false);

                    break;
                case R.id.btn_pause:
                    // 서비스에 정지요청
                    mIntent.putExtra("type", 3);
                    mIntent.putExtra("url", url);

                    mContext.startService(mIntent);

                    mViewHolder.continueButton.setVisibility(View.VISIBLE);
                    mViewHolder.pauseButton.setVisibility(View.GONE);
                    // 일시중지 표시로 변경
                    mViewHolder.setPauseMark();
                    // Stored so that getView shows the row as paused again after any redraw.
                    DBManager.setPause(url, true);
                    break;
                case R.id.btn_delete:
                    // 서비스 리스트에서 삭제
                    mIntent.putExtra("type", 4);
                    mIntent.putExtra("url", url);
                    mContext.startService(mIntent);

                    // 관리 리스트에서 삭제
                    removeItem(url);

                    // This happens only when the last row was removed. The stop request is posted
                    // on a Handler of the current thread, reuses the same intent, and runs 500 ms
                    // after the delete request.
                    if(dataList.size() == 0){
                        // 리스트에 아무것도 없으면 다운로드 서비스 종료.

                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.stopService(mIntent);
                            }
                        }, 500);
                    }
                    break;
            }
        }
    }
}
