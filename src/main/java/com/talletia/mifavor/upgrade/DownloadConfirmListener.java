/*
 * Acts on the answer to a download error dialog. A confirm exits the app for a forced update and
 * otherwise resets the downloader; a decline does nothing.
 */
package com.talletia.mifavor.upgrade;

class DownloadConfirmListener implements UpdateDialogs.ConfirmCallback {
    final UpdateDownloader downloader;
    DownloadConfirmListener(UpdateDownloader downloader){
        this.downloader = downloader;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if(confirm){
            if (downloader.updateInfo.isForceUpdate()) {
                downloader.manager.exitApp(downloader.context);
            } else {
                downloader.reset();
            }
        }
    }
}
