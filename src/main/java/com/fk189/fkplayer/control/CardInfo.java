/*
 * Loads a card record by address from the database, or wraps a card that is already in hand, and
 * answers size questions about it. Each database-backed method gets the shared DatabaseManager,
 * opens it, reads through a CardDao and closes it in finally, so no call leaves the database open.
 * applyVideoSupport parses the card's video support string into minimum and maximum sizes. It
 * falls back to defaults when the card or the string is missing or malformed.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import app.database.CardDao;
import app.database.DatabaseManager;
import com.fk189.fkplayer.communication.convertdata.Size2;
import com.fk189.fkplayer.model.CardModel;
import app.util.StringUtils;

public class CardInfo {

    private Context context;
    /**
     * Stays null when the address lookup throws. getCard then returns null and applyVideoSupport
     * keeps its defaults.
     */
    private CardModel card = null;

    public CardInfo(Context context, int address) {
        this.context = context;
        loadCard(address);
    }

    public CardInfo(Context context, CardModel card) {
        this.context = context;
        this.card = card;
    }

    private void loadCard(int address) {
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            CardDao dao = new CardDao(dbm.getDatabase());
            card = dao.findByCardId(address);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbm != null) {
                dbm.close();
            }
        }
    }

    public CardModel getCard() {
        return card;
    }

    /**
     * Returns the largest stored cluster width. If opening the database or the query throws, the
     * exception is printed and 4096 is returned instead; the return inside try still runs finally,
     * so the database is closed either way.
     */
    public int getMaxWidth() {
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            CardDao dao = new CardDao(dbm.getDatabase());
            return dao.getMaxClusterWidth();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbm != null) {
                dbm.close();
            }
        }
        return 4096;
    }

    /**
     * Same pattern as getMaxWidth, for height, with the same 4096 fallback.
     */
    public int getMaxHeight() {
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            CardDao dao = new CardDao(dbm.getDatabase());
            return dao.getMaxClusterHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbm != null) {
                dbm.close();
            }
        }
        return 4096;
    }

    public boolean applyVideoSupport(Size2 minSize, Size2 maxSize) {
        boolean hasApplied = false;
        // defaults used when the card gives no video support sizes
        minSize.setWidth(64);
        minSize.setHeight(64);
        maxSize.setWidth(1920);
        maxSize.setHeight(1920);

        try {
            if (card == null) return hasApplied;
            if (StringUtils.isNullOrEmpty(card.getVideoSupport())) return hasApplied;
            // Expects "WxH,WxH": for "64x32,1024x768" min becomes 64 by 32 and max 1024 by 768.
            // Any further comma-separated entries are ignored.
            String[] list = card.getVideoSupport().split(",");
            if (list == null || list.length < 2) return hasApplied;
            if (StringUtils.isNullOrEmpty(list[0])) return hasApplied;
            if (StringUtils.isNullOrEmpty(list[1])) return hasApplied;

            String[] size1 = list[0].split("x");
            String[] size2 = list[1].split("x");
            if (size1 == null || size1.length < 2) return hasApplied;
            if (size2 == null || size2.length < 2) return hasApplied;

            int width = Integer.parseInt(size1[0]);
            int height = Integer.parseInt(size1[1]);
            // Min is written before max is parsed, so a bad max entry such as "64x32,abc" leaves
            // min at 64 by 32 and max at its default, and the method returns false.
            minSize.setWidth(width);
            minSize.setHeight(height);

            width = Integer.parseInt(size2[0]);
            height = Integer.parseInt(size2[1]);
            maxSize.setWidth(width);
            maxSize.setHeight(height);
            hasApplied = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return hasApplied;
    }
}
