/*
 * Lazily created, process-wide cancel flag. cancel sets it, and throwIfCancelled turns it into
 * CommuCancelException at check points such as CancellableTask.checkCancel. Every check throws
 * until reset clears the flag.
 */
package app.commu.core;

import app.net.Logger;
import com.fk189.fkplayer.communication.CommuCancelException;

public class ConvertProcess {


    private static ConvertProcess instance = null;
    public static ConvertProcess getInstance() {

        if (instance == null) {
            instance = new ConvertProcess();
        }
        return instance;
    }

    boolean cancelled = false;

    public void cancel()
    {
        cancelled = true;
    }


    public void throwIfCancelled() throws CommuCancelException
    {
        if ( cancelled ) {
            Logger.logInfo("TTTTTTTTTTTTTTTTT ConvertProcess.HandleCancel");
            throw new CommuCancelException();
        }
    }

    public void reset() {
        cancelled = false;
    }
}
