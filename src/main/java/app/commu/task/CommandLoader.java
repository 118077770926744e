/*
 * Rebuilds a command list from a received session model by turning each of its command models into
 * an FpgaCommand through the subclass's createCommand.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandLoader {
    protected FpgaSessionModel session = null;
    protected List commands = null;

    public CommandLoader() {
        session = new FpgaSessionModel();
        commands = new ArrayList();
    }

    /**
     * Returning null skips that command model, because load drops nulls.
     */
    public abstract FpgaCommand createCommand(FpgaCmdModel cmd);

    public boolean load(FpgaSessionModel session) {
        // Replaces the session made by the constructor, and clearing first keeps repeated loads
        // from mixing their results.
        this.session = session;
        commands.clear();

        for (FpgaCmdModel cmdModel : session.getCmds()) {
            FpgaCommand command = createCommand(cmdModel);
            if (command != null)
                commands.add(command);
        }

        return true;
    }
}
