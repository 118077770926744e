/*
 * Collects detected receive cards without duplicates, keyed by network number, card number, type,
 * hardware version and software version. The map enforces uniqueness, and the list keeps insertion
 * order for getRecvCardModels. dropRecvCardInSender later removes from both every card whose type
 * has bit 0x8000 clear.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.model.RecvCardModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetectRecvCardResult implements Serializable {
    HashMap<String, RecvCardModel> recvCardModelHashMap = new HashMap<>();
    ArrayList<RecvCardModel> recvCardModels = new ArrayList<>();

    public DetectRecvCardResult() {
    }

    public void addRecvCard(RecvCardModel recvCardModel) {
        // Net 1, card 2, type 32769, hardware 3 and software 4 give the key "1_2_32769_3_4".
        String keyValue = String.format("%d_%d_%d_%d_%d",
                recvCardModel.getNetNo(),
                recvCardModel.getCardNo(),
                recvCardModel.getCardType(),
                recvCardModel.getHardVer(),
                recvCardModel.getSoftVer()
        );

        // For a duplicate key, the first card added is kept and later ones are ignored.
        if (!recvCardModelHashMap.containsKey(keyValue)) {
            recvCardModelHashMap.put(keyValue, recvCardModel);
            recvCardModels.add(recvCardModel);
        }
    }

    public void dropRecvCardInSender() {
        // Matches are collected first and removed afterwards, because removing from recvCardModels
        // inside the for-each loop would throw ConcurrentModificationException.
        List<RecvCardModel> dropList = new ArrayList<>();

        for (RecvCardModel recvCardModel : recvCardModels) {
            // Type 0x8001 has the bit set and stays; type 0x0001 has it clear and is dropped.
            if ((recvCardModel.getCardType() & 0x8000) == 0)
                dropList.add(recvCardModel);
        }

        for (RecvCardModel recvCardModel : dropList) {
            recvCardModels.remove(recvCardModel);
            // The key must be built exactly as in addRecvCard, or the map entry would survive
            // while the list entry is gone.
            String keyValue = String.format("%d_%d_%d_%d_%d",
                    recvCardModel.getNetNo(),
                    recvCardModel.getCardNo(),
                    recvCardModel.getCardType(),
                    recvCardModel.getHardVer(),
                    recvCardModel.getSoftVer()
            );

            recvCardModelHashMap.remove(keyValue);
        }
    }

    public ArrayList<RecvCardModel> getRecvCardModels() {
        // Returns the live list, not a copy, so callers that change it also change this object's
        // state without updating the map.
        return recvCardModels;
    }
}
