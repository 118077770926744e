/*
 * Reads the acknowledgement session's answers as receiver cards, with the same frame decoding as
 * RecvCardTaskResult.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;
import com.fk189.fkplayer.model.RecvCardModel;

import java.util.List;

/**
 * Answer to the acknowledgement session (id 18, AckSession): the receiver cards that answered,
 * in the frame layout RecvCardTaskResult reads.
 */
public class RecvCardGroup extends CommandLoader {

    @Override
    public FpgaCommand createCommand(FpgaCmdModel cmd) {
        return new FpgaCommand(cmd);
    }

    public List<RecvCardModel> getCards() {
        // Reuses the package-private RecvCardTaskResult.parseCards, so both answers must keep one
        // frame layout.
        return RecvCardTaskResult.parseCards(commands);
    }
}
