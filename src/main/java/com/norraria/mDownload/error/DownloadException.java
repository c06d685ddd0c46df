package com.norraria.mDownload.error;

/**
 * 다운로드 과정에서 발생된 예외 처리 관리
 * @brief 예외 처리 담당 클래스
 * 
 */
public class DownloadException extends Exception {


  private static final long serialVersionUID = 1L;

  /**
   * This is null when the one-argument constructor was used, so getExtra returns null.
   */
  private String mExtra;

  public DownloadException(String detailMsg) {
    super(detailMsg);
  }

  public DownloadException(String detailMsg, String extra) {
    super(detailMsg);
    mExtra = extra;
  }

  /**
   * @return String
   * @brief 예외에 담긴 추가 정보를 가져온다.
   */
  public String getExtra() {
    return mExtra;
  }
}
