/*
 * Holds the views of one download row and writes row data into them. The constructor looks each
 * view up once; if it is given a null view, hasInited stays false and each other instance method
 * does nothing. getItemDataMap builds the Integer-keyed map the adapter stores, and setData reads
 * that map back into the texts, the two progress bars and the pause or continue state. onPause,
 * setContinue, setPauseMark and setOnDown switch which button and which progress bar is shown: the
 * main bar while downloading, the ready bar while paused.
 */
package com.norraria.mDownload.widgets;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norraria.mDownload.utils.NetworkUtils;

import java.util.HashMap;

import com.norraria.mobile4v4M.R;

/**
 * Adapter 에서 사용되는 ViewHolder 에 대한 관리 클래스
 */
public class ViewHolder {
    public TextView titleText;
    public TextView speedText;
    public TextView processText;
    public ProgressBar progressBar;
    public ProgressBar progressBar_ready;
    public Button pauseButton;
    public Button deleteButton;
    public Button continueButton;
    public Button execButton;

    /**
     * Slot keys of the row map; getItemDataMap, setData and the adapter all use these same
     * numbers.
     */
    public static final int KEY_URL = 0;
    public static final int KEY_SPEED = 1;
    public static final int KEY_PROGRESS = 2;
    public static final int KEY_PERCENT = 3;
    public static final int KEY_IS_PAUSED = 4;
    public static final int KEY_FILENAME = 5;
    public static final int KEY_FILEPATH_NAME = 6;


    private boolean hasInited = false;
    public ViewHolder(View convertView) {
        if(convertView != null) {
            titleText = (TextView)convertView.findViewById(R.id.title);

            speedText = (TextView)convertView.findViewById(com.norraria.mobile4v4M.R.id.speed);
            processText = (TextView)convertView.findViewById(com.norraria.mobile4v4M.R.id.procespercent);

            progressBar = (ProgressBar)convertView.findViewById(com.norraria.mobile4v4M.R.id.progress_bar);
            progressBar_ready = (ProgressBar)convertView.findViewById(com.norraria.mobile4v4M.R.id.progress_bar_ready);

            pauseButton = (Button)convertView.findViewById(com.norraria.mobile4v4M.R.id.btn_pause);
            deleteButton = (Button)convertView.findViewById(com.norraria.mobile4v4M.R.id.btn_delete);
            continueButton = (Button)convertView.findViewById(com.norraria.mobile4v4M.R.id.btn_continue);
            execButton = (Button)convertView.findViewById(com.norraria.mobile4v4M.R.id.file_exec);
            // Set only after all lookups have run on a non-null view; every instance method checks
            // it first.
            hasInited = true;
        }
    }


    /**
     * Puts each argument under its slot, null values included; getView and setData read them back
     * by the same keys.
     */
    public static HashMap<Integer, String> getItemDataMap(String url, String speed, String progress, String percent, String isPaused
            , String fileName, String filepath){
        HashMap<Integer, String> dataMap = new HashMap<Integer, String>();
        dataMap.put(KEY_URL, url);
        dataMap.put(KEY_SPEED, speed);
        dataMap.put(KEY_PROGRESS, progress);
        dataMap.put(KEY_PERCENT, percent);
        dataMap.put(KEY_IS_PAUSED, isPaused);
        dataMap.put(KEY_FILENAME, fileName);
        dataMap.put(KEY_FILEPATH_NAME, filepath);

        return dataMap;
    }

    public void setData(HashMap<Integer, String> data){

        if(hasInited == true){
            // A url containing "::http" has "/" appended to its title.
            if(data.get(KEY_URL).contains("::http") == true){
                titleText.setText(NetworkUtils.getFileNameFromUrl(data.get(KEY_FILENAME)) + "/");
            }
            else{
                titleText.setText(NetworkUtils.getFileNameFromUrl(data.get(KEY_FILENAME)));
            }

            speedText.setText(data.get(KEY_SPEED));
            processText.setText(data.get(KEY_PROGRESS));

            String percent = data.get(KEY_PERCENT);
            // android.text.TextUtils is imported here, not the app's class. A non-empty percent
            // must parse as an int, or NumberFormatException is thrown. The ready bar, shown in
            // place of the progress bar while paused, gets the same percent.
            if(TextUtils.isEmpty(percent)){
                progressBar.setProgress(0);
            }else{
                progressBar.setProgress(Integer.parseInt(percent));
                progressBar_ready.setProgress(Integer.parseInt(percent));
            }


            // Anything other than "true" (ignoring case), including null, reads as false and shows
            // the continue state.
            boolean isPaused = Boolean.parseBoolean(data.get(KEY_IS_PAUSED));
            if(isPaused){
                this.onPause();
            }
            else {
                this.setContinue();
            }
        }
    }

    /**
     * 일시중지 상태 전환
     */
    public void onPause(){
        if(hasInited == true){
            // The pause button is hidden and the continue button shown, the reverse of
            // setContinue.
            pauseButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);

            this.setPauseMark();
        }
    }

    /**
     * 이어받기 상태 전환
     */
    public void setContinue(){
        if(hasInited == true){
            pauseButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            // Only the buttons and the speed colour change here; the bars stay as they are until
            // setOnDown swaps them back.
            speedText.setTextColor(Color.GRAY);
        }
    }

    public void setPauseMark(){
        if(hasInited == true){
            // The speed line is replaced by a fixed status message in red, and the ready bar takes
            // the main bar's place.
            speedText.setText("\ub2e4\uc6b4\ub85c\ub4dc \uc911\uc9c0 \uc0c1\ud0dc\uc785\ub2c8\ub2e4."); // pause
            speedText.setTextColor(Color.RED);

            progressBar_ready.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setOnDown(){
        if(hasInited == true){

            // Reverses the bar swap made by setPauseMark.
            progressBar_ready.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public void setData(String url, String speed, String progress, String percent, String fileName){
        // Defaults isPaused to "false".
        setData(url, speed, progress, percent, fileName, "false");
    }

    //일시중지가 아닌 상태의 문구변경
    public void setData(String url, String speed, String progress, String percent, String fileName, String isPaused){
        if(hasInited == true){
            // The map is local and only its percent slot is read below; the file path is passed as
            // null.
            HashMap<Integer, String> dataMap = ViewHolder.getItemDataMap(url, speed, progress, percent, isPaused, fileName, null);
            // Same "::http" rule as the map version, but the file name is shown as given.
            if(url.contains("::http") == true){
                titleText.setText(fileName + "/");
            }
            else{
                titleText.setText(fileName);
            }

            processText.setText(progress); // set Progress

            speedText.setText(speed); // set Speed

            // set Percent
            if(TextUtils.isEmpty(percent)){
                progressBar.setProgress(0);
            }else{
                progressBar.setProgress(Integer.parseInt(dataMap.get(KEY_PERCENT)));
            }
        }
    }

}
