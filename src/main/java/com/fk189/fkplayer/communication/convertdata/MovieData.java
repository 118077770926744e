/*
 * Exports a movie control. The base export prepares the folder and the model copy. The file
 * content is then exported through MovieContentModelData, which also receives the model's width
 * and height and the control's context. The produced JSON replaces the file content when that
 * export succeeds.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Movie;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.MovieModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.io.File;
import java.util.HashMap;

public class MovieData extends ObjectData {

    private Movie movie;

    public MovieData(Movie movie, Context context) {
        super(movie, context);

        this.movie = movie;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            // Content files go to tempPath/objectID, the folder that the base export created.
            String objectPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 导出影音内容数据
            MovieModel movieModel = (MovieModel)getModel();
            MovieContentModelData contentModelData = new MovieContentModelData();
            // A false result leaves the original file content in the model; a cancel or any other
            // exception goes to the handlers below.
            if (contentModelData.exportJson(
                    movieModel.getFileContent(), "", movieModel.getObjectID(), objectPath,
                    fileList, notConvert, map,
                    movieModel.getWidth(), movieModel.getHeight(), movie.getContext(),
                    cardInfo)) {
                movieModel.setFileContent(contentModelData.getJson());
            }
            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC MovieData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            // The original exception is dropped here; only its type changes.
            throw new ConvertException();
        }
    }

    @Override
    public FkObjectModel createModel() {
        FkObjectModel result = null;
        try {
            Gson gson = new Gson();
            // A Gson round trip of getModel3 gives a MovieModel separate from the control; the
            // result is null on failure.
            String jsonString = gson.toJson(movie.getModel3(), MovieModel.class);
            result = gson.fromJson(jsonString, MovieModel.class);
        }
        catch (Exception e) {}

        return result;
    }
}
