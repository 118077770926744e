/*
 * Looks up one AirQuality row by its AQI value and copies its columns into an AirModel, reading
 * AQI as an int and each pollutant column as text before readBaseFields fills the inherited
 * fields.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.AirModel;

public class AirQualityDao extends BaseDao {
    private SQLiteDatabase database;

    public AirQualityDao(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    private void readAirQuality(Cursor cursor, AirModel air)
    {
        air.setAQI(cursor.getInt(cursor.getColumnIndex("AQI")));
        air.setPM25(cursor.getString(cursor.getColumnIndex("PM25")));
        air.setPM10(cursor.getString(cursor.getColumnIndex("PM10")));
        air.setNO2(cursor.getString(cursor.getColumnIndex("NO2")));
        air.setSO2(cursor.getString(cursor.getColumnIndex("SO2")));
        air.setO3(cursor.getString(cursor.getColumnIndex("O3")));
        air.setCO(cursor.getString(cursor.getColumnIndex("CO")));
        super.readBaseFields(cursor, air);
    }

    /**
     * Returns null when no database was given or no row matches. When several rows match, only the
     * first row the cursor yields is used. The int is bound as text, so 42 becomes "42".
     */
    public AirModel findByAqi(int aqi)
    {
        if(database == null)
            return null;

        Cursor cursor = database.rawQuery("select * from AirQuality where AQI=?", new String[] {"" + aqi});
        if(cursor == null)
            return null;

        AirModel air = null;
        if (cursor.moveToFirst()){
            air = new AirModel();
            readAirQuality(cursor, air);
            cursor.close();
        }
        else
        {
            cursor.close();
        }

        return air;
    }
}
