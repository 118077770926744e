/*
 * Groups export models by object type into per-type lists. Each list is paired with a JSON list
 * file name and a Gson list Type, so a caller can iterate getEntries and handle each group. The
 * constructor builds the entries from three parallel arrays. addModel then files each model into
 * the entry for its type, or into the type-18 catch-all entry when its type has no entry of its
 * own.
 */
package com.fk189.fkplayer.communication.convertdata;

import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.model.AnimationModel;
import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.CoolModel;
import com.fk189.fkplayer.model.DateModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HdmiInModel;
import com.fk189.fkplayer.model.HtmlModel;
import com.fk189.fkplayer.model.HumidityModel;
import com.fk189.fkplayer.model.MovieModel;
import com.fk189.fkplayer.model.PictureModel;
import com.fk189.fkplayer.model.SubtitleModel;
import com.fk189.fkplayer.model.TableModel;
import com.fk189.fkplayer.model.TemperatureModel;
import com.fk189.fkplayer.model.TextModel;
import com.fk189.fkplayer.model.TimeModel;
import com.fk189.fkplayer.model.WeatherModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectModelGroup {

    /**
     * One group: items collects models of objectType, and listFileName and listType travel with
     * that list for whoever serializes it.
     */
    public class ModelEntry {
        public int objectType;
        public String listFileName;
        public Type listType;
        public List items = new ArrayList();
    }

    /**
     * entries keeps the constructor's order for getEntries. entriesByType holds the same entry
     * objects for lookup by type, so an item added through one is seen through the other.
     */
    ArrayList entries = new ArrayList();
    Hashtable entriesByType = new Hashtable();

    public ObjectModelGroup() {
        // The three arrays are matched by index; for example, type 7 pairs with addClockList.json
        // and List<ClockModel>. Types 13 and 15 have no entry.
        int[] objectTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 17, 18};
        String[] listFileNames = {"addMovieList.json",
                "addPictureList.json",
                "addAnimationList.json",
                "addSubtitleList.json",
                "addTextList.json",
                "addCoolList.json",
                "addClockList.json",
                "addDateList.json",
                "addTableList.json",
                "addTimeList.json",
                "addTemperatureList.json",
                "addHumidityList.json",
                "addWeatherList.json",
                "addHdmiInList.json",
                "addHtmlList.json",
                "addFkObjectList.json"};

        Type[] types = {
                new TypeToken<List<MovieModel>>() {
                }.getType(),
                new TypeToken<List<PictureModel>>() {
                }.getType(),
                new TypeToken<List<AnimationModel>>() {
                }.getType(),
                new TypeToken<List<SubtitleModel>>() {
                }.getType(),
                new TypeToken<List<TextModel>>() {
                }.getType(),
                new TypeToken<List<CoolModel>>() {
                }.getType(),
                new TypeToken<List<ClockModel>>() {
                }.getType(),
                new TypeToken<List<DateModel>>() {
                }.getType(),
                new TypeToken<List<TableModel>>() {
                }.getType(),
                new TypeToken<List<TimeModel>>() {
                }.getType(),
                new TypeToken<List<TemperatureModel>>() {
                }.getType(),
                new TypeToken<List<HumidityModel>>() {
                }.getType(),
                new TypeToken<List<WeatherModel>>() {
                }.getType(),
                new TypeToken<List<HdmiInModel>>() {
                }.getType(),
                new TypeToken<List<HtmlModel>>() {
                }.getType(),
                new TypeToken<List<FkObjectModel>>() {
                }.getType()
        };

        // 创建转换文件列表
        for (int i = 0; i < types.length; i++) {
            // The loop runs to types.length, so objectTypes and listFileNames need at least as
            // many elements, or the indexing throws.
            ModelEntry entry = new ModelEntry();
            entry.objectType = objectTypes[i];
            entry.listFileName = listFileNames[i];
            entry.listType = types[i];
            entries.add(entry);
            entriesByType.put(new Integer(objectTypes[i]), entry);
        }
    }

    public void addModel(FkObjectModel model) throws ConvertException {
        try {
            Integer key = new Integer(model.getObjectType());
            if (entriesByType.containsKey(key)) {
                ((ModelEntry) entriesByType.get(key)).items.add(model);
            } else {
                // An unmatched type, such as 13 or 15, lands in the type-18 entry, the one paired
                // with addFkObjectList.json and List<FkObjectModel>.
                ModelEntry entry = (ModelEntry) entriesByType.get((new Integer(18)));
                if (entry != null)
                    entry.items.add(model);
            }
        } catch (Exception e) {
            // A null model fails on getObjectType and is reported as a ConvertException.
            throw new ConvertException();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see items that are added later.
     */
    public ArrayList getEntries() {
        return this.entries;
    }
}
