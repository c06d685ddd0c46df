/*
 * Download error that carries a message only; getExtra returns null.
 */
package com.norraria.mDownload.error;

public class FileAlreadyExistException extends DownloadException {

  private static final long serialVersionUID = 1L;

  public FileAlreadyExistException(String detailMsg) {
    super(detailMsg);
  }
}
