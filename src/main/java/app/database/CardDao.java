/*
 * Maps rows of the CardInfo table onto CardModel objects and answers size queries across all
 * cards. findByCardId runs a parameterized query and keeps only the first row of the ordered
 * result. It fills a new model through readModel, which reads the card-specific columns before
 * handing the shared ones to BaseDao.readBaseFields. The two size methods run a MAX aggregate and
 * return 4096 when no cursor or no row comes back. Each query method closes its cursor on both the
 * found and not-found paths.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.CardModel;

public class CardDao extends BaseDao {
    /**
     * Handle supplied by the caller. findByCardId returns null while it is null.
     */
    private SQLiteDatabase db;

    public CardDao(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * Columns are looked up by name, so the query must return every column named here.
     * getColumnIndex gives -1 for an absent column.
     */
    private void readModel(Cursor cursor, final CardModel model) {
        model.setCardID(cursor.getInt(cursor.getColumnIndex("CardID")));
        model.setCardName(cursor.getString(cursor.getColumnIndex("CardName")));
        // CardType is read as text and must parse as a decimal in -128..127. Any other value, or
        // NULL, makes Byte.parseByte throw NumberFormatException.
        model.setCardType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("CardType"))));
        model.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
        model.setSerial(cursor.getString(cursor.getColumnIndex("Serial")));

        model.setSingleWidth(cursor.getInt(cursor.getColumnIndex("SingleWidth")));
        model.setSingleHeight(cursor.getInt(cursor.getColumnIndex("SingleHeight")));
        model.setSingleMaxWidth(cursor.getInt(cursor.getColumnIndex("SingleMaxWidth")));
        model.setSingleMaxHeight(cursor.getInt(cursor.getColumnIndex("SingleMaxHeight")));
        model.setSingleMaxTotalDot(cursor.getInt(cursor.getColumnIndex("SingleMaxTotalDot")));
        model.setClusterWidth(cursor.getInt(cursor.getColumnIndex("ClusterWidth")));
        model.setClusterHeight(cursor.getInt(cursor.getColumnIndex("ClusterHeight")));
        model.setClusterMaxWidth(cursor.getInt(cursor.getColumnIndex("ClusterMaxWidth")));
        model.setClusterMaxHeight(cursor.getInt(cursor.getColumnIndex("ClusterMaxHeight")));
        model.setMaxEMMC(cursor.getInt(cursor.getColumnIndex("MaxEMMC")));
        model.setCanUsedEMMC(cursor.getInt(cursor.getColumnIndex("CanUsedEMMC")));
        model.setMemoryDDR3(cursor.getInt(cursor.getColumnIndex("MemoryDDR3")));
        // Narrowing to byte keeps only the low 8 bits, so a stored 200 becomes -56.
        model.setT75((byte)cursor.getShort(cursor.getColumnIndex("T75")));
        model.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));

        model.setFpgaInfo(cursor.getString(cursor.getColumnIndex("FpgaInfo"))); // FPGA的信息
        model.setUnsupportMime(cursor.getString(cursor.getColumnIndex("UnsupportMime"))); // 不支持的MIME

        // 读取通用字段
        super.readBaseFields(cursor, model);

        model.setSensor0(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor0"))));
        model.setSensor1(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor1"))));
        model.setSensor2(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor2"))));
        model.setSensor3(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor3"))));
        model.setSensor4(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor4"))));
        model.setSensor5(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor5"))));
        model.setSensor6(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor6"))));
        model.setSensor7(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Sensor7"))));
    }

    public CardModel findByCardId(int id) {
        CardModel card = null;
        Cursor cursor;

        if(db == null)
            return null;

        // Several rows may share a CardID. Sorting by Version descending, then OrderBy ascending,
        // and taking the first row picks the highest Version, with the lowest OrderBy breaking
        // ties.
        cursor = db.rawQuery("select * from CardInfo where CardID=? order by Version DESC,OrderBy ASC", new String[]{id + ""});
        if(cursor == null)
            return null;

        if(cursor.moveToFirst()) {
            card = new CardModel();
            readModel(cursor, card);

            cursor.close();
        } else {
            cursor.close();
        }

        return card;
    }

    public int getMaxClusterHeight() {
        int height;
        // An aggregate without GROUP BY yields one row even on an empty table, where the value is
        // NULL. The 4096 below is used only when no cursor or no row is returned.
        Cursor cursor = db.rawQuery("SELECT MAX(ClusterHeight) as ClusterMaxHeight FROM CardInfo", null);
        if(cursor == null)
            return 4096;

        if(cursor.moveToFirst()) {
            height = cursor.getInt(cursor.getColumnIndex("ClusterMaxHeight"));
            cursor.close();
        } else {
            height = 4096;
            cursor.close();
        }

        return height;
    }

    public int getMaxClusterWidth() {
        int width;
        // Same steps as getMaxClusterHeight, applied to ClusterWidth under the alias
        // ClusterMaxWidth.
        Cursor cursor = db.rawQuery("SELECT MAX(ClusterWidth) as ClusterMaxWidth FROM CardInfo", null);
        if(cursor == null)
            return 4096;

        if(cursor.moveToFirst()) {
            width = cursor.getInt(cursor.getColumnIndex("ClusterMaxWidth"));
            cursor.close();
        } else {
            width = 4096;
            cursor.close();
        }
        return width;
    }
}
