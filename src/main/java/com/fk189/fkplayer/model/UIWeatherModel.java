/*
 * Holds the measured layout of one weather display: for each shown piece of text it keeps the text
 * or texts, their pixel widths, one shared height and a Point for each placement. Every field is
 * public and mutable, and the class has no methods, so callers fill in and read the values
 * directly. Sizes start at 0, strings at "", lists empty and Points at (0,0) until a caller sets
 * them.
 */
package com.fk189.fkplayer.model;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UIWeatherModel implements Serializable {

    /**
     * The address and the other single-line items below (humidity, air quality, advice entries)
     * each keep one width, one height and one Point, not lists.
     */
    public int addressWidth = 0;
    public int addressHeight = 0;
    public Point addressPosition = new Point();

    /**
     * The weather text, width and position lists are read together by index. Nothing here keeps
     * their lengths equal, so any code that adds to one must add to the others in the same order.
     */
    public List<String> weatherList = new ArrayList<>();
    public List<Integer> weatherWidthList = new ArrayList<>();
    public int weatherHeight = 0;
    public List<Point> weatherPositionList = new ArrayList<>();

    /**
     * Stays 0 unless a caller stores the largest entry of weatherWidthList here; no code in this
     * class derives it.
     */
    public int maxWeatherWidth = 0;
    public int weatherBitmapHeight = 0;
    public List<Point> weatherBitmapPositionList = new ArrayList<>();

    /**
     * The date, nongli, temperature and wind direction groups follow the same parallel-list
     * pattern as the weather group, each with a single shared height.
     */
    public List<String> dateList = new ArrayList<>();
    public List<Integer> dateWidthList = new ArrayList<>();
    public int dateHeight = 0;
    public List<Point> datePositionList = new ArrayList<>();

    public int maxDateWidth = 0;
    public List<String> nongliList = new ArrayList<>();
    public List<Integer> nongliWidthList = new ArrayList<>();
    public int nongliHeight = 0;
    public List<Point> nongliPositionList = new ArrayList<>();

    public int maxNongliWidth = 0;
    public List<String> temperatureList = new ArrayList<>();
    public List<Integer> temperatureWidthList = new ArrayList<>();
    public int temperatureHeight = 0;
    public List<Point> temperaturePositionList = new ArrayList<>();

    public int maxTemperatureWidth = 0;
    public List<String> windDirectionList = new ArrayList<>();
    public List<Integer> windDirectionWidthList = new ArrayList<>();
    public int windDirectionHeight = 0;
    public List<Point> windDirectionPositionList = new ArrayList<>();

    public int maxWindDirectionWidth = 0;
    public int humidityWidth = 0;
    public int humidityHeight = 0;
    public Point humidityPosition = new Point();

    public int airQualityWidth = 0;
    public int airQualityHeight = 0;
    public Point airQualityPosition = new Point();

    public String airOther = "";
    public int airOtherWidth = 0;
    public int airOtherHeight = 0;
    public Point airOtherPosition = new Point();

    public String filling = "";
    public int fillingWidth = 0;
    public int fillingHeight = 0;
    public Point fillingPosition = new Point();

    public int dressingAdviceWidth = 0;
    public int dressingAdviceHeight = 0;
    public Point dressingAdvicePosition = new Point();

    public int ultravioletRaysWidth = 0;
    public int ultravioletRaysHeight = 0;
    public Point ultravioletRaysPosition = new Point();

    public int carWashingAdviceWidth = 0;
    public int carWashingAdviceHeight = 0;
    public Point carWashingAdvicePosition = new Point();

    public int travelAdviceWidth = 0;
    public int travelAdviceHeight = 0;
    public Point travelAdvicePosition = new Point();

    public int exerciseAdviceBWidth = 0;
    public int exerciseAdviceHeight = 0;
    public Point exerciseAdvicePosition = new Point();

    /**
     * A list of Points with no matching width or height fields.
     */
    public List<Point> linePositionList = new ArrayList<>();

    /**
     * These overall bounds are plain fields that start at 0; no code in this class computes them
     * from the item sizes.
     */
    public int minHeight = 0;
    public int maxWidth = 0;
    public int maxHeight = 0;

}
