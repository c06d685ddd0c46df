/*
 * Download error built from a message alone; extra stays null.
 */
package com.norraria.mDownload.error;

public class NoMemoryException extends DownloadException {

  private static final long serialVersionUID = 1L;

  public NoMemoryException(String detailMsg) {
    super(detailMsg);
  }
}
