/*
 * Lets subclasses abort work by throwing CommuCancelException once the shared ConvertProcess
 * singleton is cancelled.
 */
package app.commu.core;

import com.fk189.fkplayer.communication.CommuCancelException;

public abstract class CancellableTask {

    public void checkCancel() throws CommuCancelException
    {
        ConvertProcess.getInstance().throwIfCancelled();

    }
}
