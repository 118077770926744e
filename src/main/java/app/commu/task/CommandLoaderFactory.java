/*
 * Picks a loader by session id, 4 or 18, loads the session into it, and returns null for any other
 * id or when loading fails.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaSessionModel;

public abstract class CommandLoaderFactory {
    public static CommandLoader create(FpgaSessionModel session) {
        CommandLoader result = null;
        if (session.getId() == 4)
            result = new RecvCardTaskResult();
        else if (session.getId() == 18)
            result = new RecvCardGroup();

        if (result != null)
            if (!result.load(session))
                result = null;

        return result;
    }
}
