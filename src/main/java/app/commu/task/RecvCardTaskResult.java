/*
 * Loads a receiver-card query's returned commands as FpgaCommand objects and decodes every frame
 * body into a RecvCardModel. parseCards walks all payloads of all commands in order and drops
 * bodies that are too short. The static helpers are shared with RecvCardGroup.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;
import com.fk189.fkplayer.model.RecvCardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a receiver-card query (session id 4): one RecvCardModel per answer frame.
 * An answer frame is a CommandFrame (cmd, seq, card no, len as u16, u32 param, net no byte, 0,
 * u16 0) whose body holds hardVer, softVer, programVer, cardType (u16 each), pktCnt, errPktCnt,
 * runTime (u32 each), tempe, hum (u16 each), all little-endian.
 */
public class RecvCardTaskResult extends CommandLoader {

    @Override
    public FpgaCommand createCommand(FpgaCmdModel cmd) {
        return new FpgaCommand(cmd);
    }

    public List<RecvCardModel> getRecvCards() {
        return parseCards(commands);
    }

    /**
     * Every element must be an FpgaCommand; any other type throws ClassCastException at the cast.
     */
    static List<RecvCardModel> parseCards(List commands) {
        List<RecvCardModel> cards = new ArrayList<>();
        for (Object o : commands) {
            for (ReceivedPayload p : ((FpgaCommand) o).getPayloads()) {
                RecvCardModel card = parseCard(p.getPayload());
                if (card != null) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    static RecvCardModel parseCard(byte[] b) {
        // 16 bytes is the command header. Anything shorter cannot even hold the card number and
        // net number, so it is skipped.
        if (b == null || b.length < 16) {
            return null;
        }
        RecvCardModel card = new RecvCardModel();
        card.setCardNo(u16(b, 4));
        card.setNetNo(b[12] & 0xFF);
        // A header-only body (16 to 39 bytes) still yields a card, with only cardNo and netNo set.
        // The 24-byte body is 4 u16 fields, 3 u32 fields and 2 u16 fields, ending at offset 40.
        if (b.length >= 16 + 24) {
            card.setHardVer(u16(b, 16));
            card.setSoftVer(u16(b, 18));
            card.setProgramVer(u16(b, 20));
            card.setCardType(u16(b, 22));
            card.setPktCnt(u32(b, 24));
            card.setErrPktCnt(u32(b, 28));
            // The cast keeps the low 32 bits, so a run time of 2^31 or more comes out negative.
            card.setRunTime((int) u32(b, 32));
            card.setTempe(u16(b, 36));
            card.setHum(u16(b, 38));
        }
        return card;
    }

    static int u16(byte[] b, int i) {
        // The shift binds tighter than '|', so this is low byte | high byte << 8; bytes 0x34 0x12
        // give 0x1234 = 4660.
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    static long u32(byte[] b, int i) {
        // Two little-endian halves. Bytes 01 00 00 80 give 0x0001 | 0x8000 << 16 = 2147483649, and
        // the long keeps it positive.
        return (u16(b, i) | (long) u16(b, i + 2) << 16) & 0xFFFFFFFFL;
    }
}
