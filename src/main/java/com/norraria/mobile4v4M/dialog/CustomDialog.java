/*
 * Builds an AlertDialog whose buttons act on a given WebView and on the dialog's context. The
 * context must be the Activity itself, because the close button casts it to Activity in order to
 * finish it. The message and button labels come from string resources.
 */
package com.norraria.mobile4v4M.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.R;

/**
 * 운세 페이지에서 뒤로 가기를 눌렀을 때의 종료 확인 창.
 * "메인으로"는 그 WebView 에 메인 페이지를 로드하고, "종료"는 앱(화면)을 닫는다.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Context context, final WebView webView) {
        super(context);
        setMessage(context.getString(R.string.fortune_exit_message));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.fortune_exit_main),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        webView.loadUrl(Const.MOBILEHOME);
                        // The load starts first, so the new page comes up as the dialog goes away.
                        dialog.dismiss();
                    }
                });
        setButton(BUTTON_POSITIVE, context.getString(R.string.fortune_exit_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before finish keeps the dialog from outliving the Activity
                        // window it is attached to.
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
    }
}
