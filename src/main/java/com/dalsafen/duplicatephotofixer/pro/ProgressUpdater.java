/*
 * Runnable for the UI thread that shows scan progress as "progress/total" in the menu's
 * progressText.
 */
package com.dalsafen.duplicatephotofixer.pro;

class ProgressUpdater
    implements Runnable
{

    final DuplicateScanTask owner;
    final int progress;
    final int total;

    ProgressUpdater(DuplicateScanTask task, int progress, int total)
    {
        super();
        owner = task;
        this.progress = progress;
        this.total = total;
    }

    public void run()
    {
        // Progress values with remainder 1 by 9 are skipped, while 12 of 40 shows as 12/40.
        if(progress % 9 != 1){
        // Any exception from setting the text is printed and swallowed.
        try{
        	owner.menu.progressText.setText((new StringBuilder())
                .append(progress)
                .append("/")
                .append(total).toString());
        }catch(Exception t){
        	t.printStackTrace();
        }
            
        }
    }
}
