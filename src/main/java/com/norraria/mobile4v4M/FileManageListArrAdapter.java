/*
 * Binds each Files entry to a recycled row view with an icon chosen from its type, its name, its
 * info text and a checkbox. The checkbox state is not stored here: it is read from
 * NorrariaMainActivity by position on every bind. A click only reports the position back, and the
 * checkbox shows the activity's record the next time the row is bound.
 */
package com.norraria.mobile4v4M;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraria.mDownload.utils.FileUtil;

import java.util.ArrayList;

/**
 * 파일관리 리스트 어댑터. 종류별 아이콘, 이름, 정보, 선택 체크박스.
 * 선택 상태는 메인 화면의 setFileSelt/getFileSelt 가 filesItem 의 위치로 보관한다.
 */
public class FileManageListArrAdapter extends ArrayAdapter<Files> {

    private Context mContext;
    private int layout;
    /**
     * The same list given to ArrayAdapter, read directly by position in getView.
     */
    private ArrayList<Files> items;

    public FileManageListArrAdapter(Context context, int layout, ArrayList<Files> items) {
        super(context, layout, items);
        this.mContext = context;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is. Every view in it is set again below, so nothing from
        // its previous item remains.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        Files item = items.get(position);

        ((ImageView) row.findViewById(R.id.file_icon)).setImageResource(getIcon(item.getFileType()));
        ((TextView) row.findViewById(R.id.file_name)).setText(item.getFileName());
        ((TextView) row.findViewById(R.id.file_info)).setText(item.getFileInfo());

        CheckBox check = (CheckBox) row.findViewById(R.id.file_check);
        // 상위 폴더(..) 줄은 선택 대상이 아니다.
        if (FileUtil.DIRECTORY_UP.equals(item.getFileType())) {
            // INVISIBLE rather than GONE keeps this row laid out like the others.
            check.setVisibility(View.INVISIBLE);
            // The listener must be cleared, or a recycled row would still call setFileSelt with
            // the position of its earlier item.
            check.setOnClickListener(null);
        } else {
            check.setVisibility(View.VISIBLE);
            // Set from the activity on every bind, because a recycled checkbox still shows the
            // previous item's state.
            check.setChecked(((NorrariaMainActivity) mContext).getFileSelt(position));
            // Each bind replaces the listener with one capturing the current final position.
            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((NorrariaMainActivity) mContext).setFileSelt(position);
                }
            });
        }
        return row;
    }

    private int getIcon(String type) {
        // The constant is compared against the type, so a null type falls through to the generic
        // icon without an exception.
        if (FileUtil.DIRECTORY.equals(type)) {
            return R.drawable.file_icon_folder;
        } else if (FileUtil.DIRECTORY_UP.equals(type)) {
            return R.drawable.file_icon_up;
        } else if (FileUtil.FILE_MOVIES.equals(type)) {
            return R.drawable.file_icon_movie;
        } else if (FileUtil.FILE_IMAGE.equals(type)) {
            return R.drawable.file_icon_img;
        } else if (FileUtil.FILE_DOCS.equals(type)) {
            return R.drawable.file_icon_docs;
        } else if (FileUtil.FILE_ZIP.equals(type)) {
            return R.drawable.file_icon_zip;
        }
        return R.drawable.file_icon_etc;
    }
}
