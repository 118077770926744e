/*
 * Opens the app's local SQLite file and lays down its whole schema, 32 tables, each through a
 * create-if-not-exists statement in onCreate, so running that method again only adds the tables a
 * file lacks. getInstance builds one shared helper from the application context and opens the file
 * writable, which lets SQLiteOpenHelper run onCreate or onUpgrade as the stored version demands.
 * It then runs onCreate once more by hand and closes that connection. onUpgrade takes the same
 * path, so a version change adds missing tables but leaves the columns of existing tables as they
 * are. Most content tables share a four-part key of DisplayID, ProgramID, PartitionID and
 * ObjectID.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper compares the version passed to super with the one stored in the file. A new
 * file gets onCreate, a lower stored version gets onUpgrade, and a higher stored version reaches
 * the default onDowngrade, which throws. The helper holds no connection until getWritableDatabase
 * or getReadableDatabase is called, and callers sharing one instance share whatever connection it
 * has open.
 */
public class PlayerDbHelper extends SQLiteOpenHelper {
    /**
     * Process-wide cache, set on the first getInstance call and never reset anywhere in this
     * class, so it lives as long as the process. It holds a helper built on the application
     * context, not on the caller's own context. Because the constructor is public, code that calls
     * new directly gets a separate helper that does not share this instance's connection.
     */
    private static PlayerDbHelper instance;

    /**
     * Passing the name "fkplayer.db" places the file in the app's database directory. The null
     * factory selects the default cursor type, and 1 is the schema version compared against the
     * file. Construction alone opens nothing on disk. Raising the version number is what routes an
     * existing file into onUpgrade the next time it is opened.
     */
    public PlayerDbHelper(Context context) {
        super(context, "fkplayer.db", null, 1);
    }

    /**
     * Returns the one shared helper, creating and preparing it on first use. Only the first call's
     * context matters; later calls ignore the argument and return the cached object. The first
     * call does real disk work, opening the file and running every create statement, so it blocks
     * the calling thread for that time. Example: the first call builds the helper, creates any
     * missing tables, closes the connection and returns it. A second call from another component
     * gets the same object back with no database work.
     */
    public static PlayerDbHelper getInstance(Context context){
        // The null check is the only guard, so once instance is set nothing in this block runs
        // again for the rest of the process.
        if (instance == null){
            // The application context is used because the helper is kept in a static field.
            // Storing an Activity's context there would keep that Activity reachable after it
            // finishes.
            instance = new PlayerDbHelper(context.getApplicationContext());

            // getWritableDatabase creates the file if it is absent. Before returning, it runs
            // onCreate for a new file, or onUpgrade when the stored version is lower than 1. If
            // the file cannot be opened for writing it throws SQLiteException, and by then
            // instance has already been assigned, so the steps below are skipped for that object.
            SQLiteDatabase db = instance.getWritableDatabase();
            // For a file that already stores version 1, SQLiteOpenHelper calls neither onCreate
            // nor onUpgrade, so this direct call is what adds any tables that file lacks. Every
            // statement in onCreate is create-if-not-exists, so on a brand-new file, where the
            // helper has just run it, this second pass changes nothing. Example: a file at version
            // 1 holding every table except Html gets only Html here, and the other tables and
            // their rows stay untouched.
            instance.onCreate(db);
            // Closing releases the connection opened just for preparation; the helper opens a
            // fresh one on the next getWritableDatabase or getReadableDatabase. On this first
            // pass, this method has not yet handed the instance to any caller.
            instance.close();
        }

        // Returns the cached helper. The caller opens its own connection from it, since the
        // connection used for preparation was closed above.
        return instance;
    }

    /**
     * Builds the full schema in one pass. SQLiteOpenHelper runs it inside its version-setting
     * transaction when it calls it for a new file or through onUpgrade, while the direct call in
     * getInstance runs each statement on its own. Bracketed names are SQLite identifier quoting,
     * and SQLite ignores declared lengths. nvarchar columns take TEXT affinity with no size limit,
     * int and smallint take INTEGER affinity, and bit and byte take NUMERIC affinity. So a bit
     * column stores the 0 or 1 it is given as an integer, and nvarchar(500000) caps nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Font is keyed by the text FontID, so a second insert with the same ID fails on the
        // primary key. Columns shared by many tables first appear here. OrderBy and DeleteFlag
        // default to 0, and Dummy0 to Dummy5 default to the empty string rather than NULL.
        // ModifyDate and CreateDate take the local time at insert as 'YYYY-MM-DD HH:MM:SS' text,
        // 19 characters. SQLite applies these defaults only on insert, so an update leaves
        // ModifyDate unchanged unless the statement sets it. Type defaults to 3, and System and
        // DownLoad to 0.
        db.execSQL("create table if not exists Font(\n" +
                "[FontID] [nvarchar](32) NOT NULL,\n" +
                "[FontName] [nvarchar](50) NOT NULL,\n" +
                "[Type] [smallint] DEFAULT 3,\n" +
                "[FontPath] [nvarchar](100) NULL,\n" +
                "[System] [bit] DEFAULT 0,\n" +
                "[DownLoad] [bit] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Fonts1 primary key (FontID)\n" +
                ");");

        // CardInfo is keyed by CardID. Its declared type, int, is not the exact word INTEGER, so
        // the key is an ordinary primary key with its own index and not an alias of SQLite's
        // rowid. CardID, CardName, Version, Serial, every Single and Cluster size, MaxEMMC,
        // CanUsedEMMC, MemoryDDR3 and T75 are NOT NULL with no default, so an insert that leaves
        // out any of them fails. T75, declared byte, gets NUMERIC affinity. Sensor0 to Sensor7
        // default to 0, and FpgaInfo and UnsupportMime default to empty text.
        db.execSQL("create table if not exists CardInfo(\n" +
                "[CardID] [int] NOT NULL,\n" +
                "[CardName] [nvarchar](100) NOT NULL,\n" +
                "[CardType] [smallint] DEFAULT 3,\n" +
                "[Version] [int] NOT NULL,\n" +
                "[Serial] [nvarchar](50) NOT NULL,\n" +

                "[SingleWidth] [int] NOT NULL,\n" +
                "[SingleHeight] [int] NOT NULL,\n" +
                "[SingleMaxWidth] [int] NOT NULL,\n" +
                "[SingleMaxHeight] [int] NOT NULL,\n" +
                "[SingleMaxTotalDot] [int] NOT NULL,\n" +

                "[ClusterWidth] [int] NOT NULL,\n" +
                "[ClusterHeight] [int] NOT NULL,\n" +
                "[ClusterMaxWidth] [int] NOT NULL,\n" +
                "[ClusterMaxHeight] [int] NOT NULL,\n" +

                "[MaxEMMC] [int] NOT NULL,\n" +
                "[CanUsedEMMC] [int] NOT NULL,\n" +
                "[MemoryDDR3] [int] NOT NULL,\n" +
                "[T75] [byte] NOT NULL,\n" +

                "[OrderNo] [int] DEFAULT 0,\n" +

                "[Sensor0]  [bit] default 0,\n" +
                "[Sensor1]  [bit] default 0,\n" +
                "[Sensor2]  [bit] default 0,\n" +
                "[Sensor3]  [bit] default 0,\n" +
                "[Sensor4]  [bit] default 0,\n" +
                "[Sensor5]  [bit] default 0,\n" +
                "[Sensor6]  [bit] default 0,\n" +
                "[Sensor7]  [bit] default 0,\n" +

                "[FpgaInfo] [nvarchar](20480) default (''),\n" +
                "[UnsupportMime] [nvarchar](2048) default (''),\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_CardInfo1 primary key (CardID)\n" +
                ");");

        // FkObject rows are keyed by DisplayID, ProgramID, PartitionID and ObjectID together, so
        // one ObjectID may appear once in each partition but not twice in the same one. The detail
        // tables below, from Subtitle on, use the same four-column key. A row here and a row in
        // one of those tables can carry identical key values, but no foreign key is declared, so
        // the schema checks no link between them. ObjectType, X, Y, Width and Height are NOT NULL
        // with no default. GenerateFlag and TextEffectStatic default to 1, and TextEffectSpeed to
        // 3.
        db.execSQL("create table if not exists FkObject(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectName] [nvarchar](100) default '',\n" +
                "[ObjectType] [smallint] NOT NULL,\n" +

                "[X] [int] NOT NULL,\n" +
                "[Y] [int] NOT NULL,\n" +
                "[Width] [int] NOT NULL,\n" +
                "[Height] [int] NOT NULL,\n" +

                "[GenerateFlag] [bit] DEFAULT 1,\n" +
                "[TextEffectContent] [nvarchar](500000) NULL,\n" +
                "[TextEffectStatic]  [bit] DEFAULT 1,\n" +
                "[TextEffectSpeed] [smallint] DEFAULT 3,\n" +
                "[TextEffectFlag]  [bit] DEFAULT 0,\n" +
                "[TextEffectGenerateFlag]  [bit] DEFAULT 0,\n" +
                "[StopTime] [int] DEFAULT 0,\n" +
                "[Selected] [bit] DEFAULT 0,\n" +
                "[ReCreate] [bit] DEFAULT 0,\n" +
                "[GrayLevel] [smallint] DEFAULT 0,\n" +
                "[ColorBytes] [smallint] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_FkObject4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // ModuleFactory is keyed by the text Id and requires Name. Module's FactoryID has the same
        // type and declared size, yet no foreign key is declared. SQLite therefore accepts any
        // FactoryID value, and it keeps Module rows when a factory row is deleted. OrderNo,
        // OrderBy and DeleteFlag default to 0.
        db.execSQL("create table if not exists ModuleFactory(\n" +
                "[Id] [nvarchar](64) NOT NULL,\n" +
                "[Name] [nvarchar](500) NOT NULL,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_ChipSerial1 primary key (Id)\n" +
                ");");

        // Module is keyed by ModuleID. FactoryID, ColorType and OrderNo are NOT NULL with no
        // default, so each insert must name them; OrderNo has a default in the factory and chip
        // tables but not here. The parameter columns, from ICParams to ScanData, and the three
        // DecodeIC parameter columns default to empty text. UnitWidth, UnitHeight, ScanType,
        // ScanHeight, ICTypeID and DecodeICType stay NULL when omitted. DownloadFlag defaults to 1
        // and TempFlag to 0. The DecodeIC, DownloadFlag and TempFlag columns sit after the date
        // columns, which matters only to code that reads by column position.
        db.execSQL("create table if not exists Module(\n" +
                "[ModuleID] [nvarchar](64) NOT NULL,\n" +
                "[FactoryID] [nvarchar](64) NOT NULL,\n" +
                "[ModuleName] [nvarchar](128) NULL,\n" +
                "[ColorType] [smallint] NOT NULL,\n" +
                "[UnitWidth] [int] NULL,\n" +
                "[UnitHeight] [int] NULL,\n" +
                "[ScanType] [int] NULL,\n" +
                "[ScanHeight] [int] NULL,\n" +
                "[ICTypeID] [int] NULL,\n" +
                "[ICParams] [nvarchar(8192)] default (''),\n" +
                "[ICExtendParams] [nvarchar(8192)] default (''),\n" +
                "[ICCmdParams] [nvarchar(8192)] default (''),\n" +
                "[ScanParams] [nvarchar(1024)] default (''),\n" +
                "[PerforParams] [nvarchar(8192)] default (''),\n" +
                "[ScanData] [nvarchar(8192)] default (''),\n" +

                "[OrderNo] [int] NOT NULL,\n" +
                "[CanDeleteFlag]  [bit] default 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "[DecodeICType] [int] NULL,\n" +
                "[DecodeICParams] [nvarchar(8192)] default (''),\n" +
                "[DecodeICExtendParams] [nvarchar(8192)] default (''),\n" +
                "[DecodeICCmdParams] [nvarchar(8192)] default (''),\n" +

                "[DownloadFlag]  [bit] default 1,\n" +
                "[TempFlag]  [bit] default 0,\n" +

                "constraint pk_Module1 primary key (ModuleID)\n" +
                ");");

        // DisplayID is NOT NULL, but Display declares no primary key, so SQLite accepts two rows
        // with the same DisplayID and any uniqueness rests on the callers. Width and Height may be
        // NULL. GrayLevel, ResVer, PlayVer and Platform default to 0. ShowSizeType defaults to 1
        // and ShowRotationType to 0, the same defaults Program gives its columns of those names.
        // Selected and ReCreate default to 0 here, as they do in Partition, FkObject and Device.
        db.execSQL("create table if not exists Display(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[Selected] [bit] DEFAULT 0,\n" +
                "[ReCreate] [bit] DEFAULT 0,\n" +
                "[DisplayName] [nvarchar](100) NULL,\n" +
                "[DisplayAddr] [nvarchar](2048) NULL,\n" +
                "[Width] [int] NULL,\n" +
                "[Height] [int] NULL,\n" +
                "[GrayLevel] [int] DEFAULT 0,\n" +
                "[ResVer] [int] DEFAULT 0,\n" +
                "[PlayVer] [int] DEFAULT 0,\n" +
                "[Platform] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "[ShowSizeType] [int] DEFAULT 1,\n" +
                "[ShowRotationType] [int] DEFAULT 0\n" +
                ");");

        // Partition's key adds PartitionType to DisplayID, ProgramID and PartitionID, so one
        // PartitionID can hold a separate row for each type; FkObject keys on PartitionID without
        // the type. Besides the key, an insert must supply PartitionName, X, Y, Width, Height,
        // BorderFlag, BorderType, BackgroundFlag, ForegroundFlag, BackgroundGenerateFlag,
        // ForegroundGenerateFlag and BorderGenerateFlag, all NOT NULL with no default. Colors are
        // int RGB values and are NULL where no default is set. ForegroundContent defaults to empty
        // text and CoolBackgroundContent to NULL. GenerateFlag defaults to 1 and
        // CoolBackgroundSpeed to 3.
        db.execSQL("create table if not exists Partition(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionType] [smallint] NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionName] [nvarchar](100) NOT NULL,\n" +

                "[ColorType] [smallint] NULL,\n" +
                "[Selected] [bit] DEFAULT 0,\n" +
                "[ReCreate] [bit] DEFAULT 0,\n" +
                "[X] [int] NOT NULL,\n" +
                "[Y] [int] NOT NULL,\n" +
                "[Width] [int] NOT NULL,\n" +
                "[Height] [int] NOT NULL,\n" +

                "[BorderFlag] [bit] NOT NULL,\n" +
                "[BorderType] [smallint] NOT NULL,\n" +
                "[BorderIndex] [int] NULL,\n" +
                "[BorderColorIndex] [smallint] NULL,\n" +
                "[BorderColorRGB] [int] NULL,\n" +
                "[BorderEffectsIndex] [smallint] NULL,\n" +
                "[BorderEffectsValue] [int] NULL,\n" +
                "[BorderSpeedValue] [smallint] NULL,\n" +
                "[BorderName] [nvarchar](200) NULL,\n" +

                "[GenerateFlag] [bit] DEFAULT 1,\n" +
                "[BackgroundGenerateFlag] [bit] NOT NULL,\n" +
                "[ForegroundGenerateFlag] [bit] NOT NULL,\n" +
                "[BorderGenerateFlag] [bit] NOT NULL,\n" +

                "[BackgroundFlag] [bit] NOT NULL,\n" +
                "[BackgroundEffectsIndex] [smallint] NULL,\n" +
                "[BackgroundImageIndex] [smallint] NULL,\n" +
                "[BackgroundColorIndex] [smallint] NULL,\n" +
                "[BackgroundNumberValue] [int] DEFAULT 0,\n" +
                "[BackgroundSpeedValue] [smallint] NULL,\n" +
                "[BackgroundColorRGB] [int] NULL,\n" +
                "[BackgroundColorRandom] [bit] DEFAULT 0,\n" +

                "[ForegroundFlag] [bit] NOT NULL,\n" +
                "[ForegroundStayValue] [int] DEFAULT 0,\n" +
                "[ForegroundSpeedValue] [smallint] NULL,\n" +
                "[ForegroundContent] [nvarchar](500000) default (''),\n" +

                "[GrayLevel] [smallint] DEFAULT 0,\n" +
                "[ColorBytes] [smallint] DEFAULT 0,\n" +

                "[CoolBackgroundFlag] [bit] DEFAULT 0,\n" +
                "[CoolBackgroundContent] [nvarchar](500000) NULL,\n" +
                "[CoolBackgroundSpeed] [smallint] DEFAULT 3,\n" +
                "[CoolBackgroundStayValue] [int] DEFAULT 0,\n" +

                "[SpecialBorderFlag] [bit] DEFAULT 0,\n" +
                "[SpecialBorderType] [int] DEFAULT 0,\n" +
                "[SpecialBorderSubType] [int] DEFAULT 0,\n" +
                "[BorderImgNum] [int] DEFAULT 0,\n" +
                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Partition4 primary key (DisplayID,ProgramID,PartitionType,PartitionID)\n" +
                ");");

        // Program is keyed by DisplayID and ProgramID, the first two parts of the object key.
        // PlayFreq defaults to 1, PlayTime to 180 and WeekValue to 127, with PlayMode,
        // PlayDateFlag, PlayTimeFlag and WeekFlag at 0. StartTime and EndTime are integers
        // defaulting to 0, while StartDate and EndDate are text with no default, so they read NULL
        // until set. From here on, the display-object tables name their spare columns Empty0 to
        // Empty5 and have no OrderBy or DeleteFlag. A query that filters on DeleteFlag fails on
        // them with a no-such-column error.
        db.execSQL( "create table if not exists Program(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PlayMode] [bit] DEFAULT 0,\n" +
                "[PlayFreq] [int] DEFAULT 1,\n" +
                "[PlayTime] [int] DEFAULT 180,\n" +
                "[PlayDateFlag] [bit] DEFAULT 0,\n" +
                "[StartDate] [nvarchar](20),\n" +
                "[EndDate] [nvarchar](20),\n" +
                "[PlayTimeFlag] [bit] DEFAULT 0,\n" +
                "[StartTime] [int] DEFAULT 0,\n" +
                "[EndTime] [int] DEFAULT 0,\n" +
                "[WeekFlag] [bit] DEFAULT 0,\n" +
                "[WeekValue] [smallint] DEFAULT 127,\n" +
                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[ShowSizeType] [int] DEFAULT 1,\n" +
                "[ShowRotationType] [int] DEFAULT 0,\n" +
                "constraint pk_Program2 primary key (DisplayID,ProgramID)\n" +
                ");");

        // Subtitle uses the four-column object key. Its FontID is NOT NULL with no default, and no
        // foreign key ties it to Font. FontSize defaults to 5, FontPositionX and FontPositionY to
        // 4, FontInterval to -1, and LoopFlag and StrokeValue to 1. The In and Out effect columns
        // are NULL until set, and OutFlag defaults to 0. Compared with Text, it adds LoopFlag and
        // FontScaleY, lacks LineInterval, and starts FontInterval at -1 instead of 0. Cool repeats
        // this font column block with the same defaults.
        db.execSQL("create table if not exists Subtitle(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[ImageNum]  [int] DEFAULT 0,\n" +

                "[FontID] [nvarchar](32) NOT NULL,\n" +
                "[FontSize] [int] DEFAULT 5,\n" +
                "[FontBold]  [bit] DEFAULT 0,\n" +
                "[FontItalic]  [bit] DEFAULT 0,\n" +
                "[FontT]  [smallint] DEFAULT 0,\n" +
                "[FontUnderline]  [bit] DEFAULT 0,\n" +
                "[FontPositionX]  [smallint] DEFAULT 4,\n" +
                "[FontPositionY]  [smallint] DEFAULT 4,\n" +
                "[FontColorRGB]  [int] NULL,\n" +
                "[FontInterval]  [int] DEFAULT -1,\n" +
                "[PartitionColorRGB]  [int] NULL,\n" +

                "[InEffectsIndex] [smallint] NULL,\n" +
                "[InEffectsMcuIndex] [smallint] NULL,\n" +
                "[InEffectsValue] [int] NULL,\n" +
                "[InSpeedValue] [smallint] NULL,\n" +

                "[OutFlag]  [bit] DEFAULT 0,\n" +
                "[OutEffectsIndex] [smallint] NULL,\n" +
                "[OutEffectsValue] [int] NULL,\n" +
                "[OutSpeedValue] [smallint] NULL,\n" +

                "[LastBmpLength] [int] NULL,\n" +
                "[Text] [nvarchar](500000) NULL,\n" +
                "[LoopFlag]  [bit] DEFAULT 1,\n" +
                "[FontScaleY]  [int] DEFAULT 0,\n" +

                "[StrokeFlag]  [bit] DEFAULT 0,\n" +
                "[StrokeValue] [smallint] DEFAULT 1,\n" +
                "[StrokeColorRGB]  [int] NULL,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Subtitle4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Text carries the same font, effect and stroke columns as Subtitle under the same key. It
        // adds LineInterval, defaulting to 0, and its FontInterval defaults to 0. Text is both the
        // table name and one of its columns; SQLite accepts it unquoted because TEXT is not a
        // reserved word. LastBmpLength and the large Text column are NULL until written. ImageNum
        // defaults to 0, as in Subtitle, Picture, Animation, Cool, FkTable and Weather.
        db.execSQL("create table if not exists Text(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[ImageNum]  [int] DEFAULT 0,\n" +

                "[FontID] [nvarchar](32) NOT NULL,\n" +
                "[FontSize] [int] DEFAULT 5,\n" +
                "[FontBold]  [bit] DEFAULT 0,\n" +
                "[FontItalic]  [bit] DEFAULT 0,\n" +
                "[FontT]  [smallint] DEFAULT 0,\n" +
                "[FontUnderline]  [bit] DEFAULT 0,\n" +
                "[FontPositionX]  [smallint] DEFAULT 4,\n" +
                "[FontPositionY]  [smallint] DEFAULT 4,\n" +
                "[FontColorRGB]  [int] NULL,\n" +
                "[FontInterval]  [int] DEFAULT 0,\n" +
                "[PartitionColorRGB]  [int] NULL,\n" +
                "[LineInterval]  [int] DEFAULT 0,\n" +

                "[InEffectsIndex] [smallint] NULL,\n" +
                "[InEffectsMcuIndex] [smallint] NULL,\n" +
                "[InEffectsValue] [int] NULL,\n" +
                "[InSpeedValue] [smallint] NULL,\n" +

                "[OutFlag]  [bit] DEFAULT 0,\n" +
                "[OutEffectsIndex] [smallint] NULL,\n" +
                "[OutEffectsValue] [int] NULL,\n" +
                "[OutSpeedValue] [smallint] NULL,\n" +

                "[LastBmpLength] [int] NULL,\n" +
                "[Text] [nvarchar](500000) NULL,\n" +
                "[StrokeFlag]  [bit] DEFAULT 0,\n" +
                "[StrokeValue] [smallint] DEFAULT 1,\n" +
                "[StrokeColorRGB]  [int] NULL,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Text4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Clock needs four font IDs on every insert, DateFontID, NongliFontID, ClockFontID and
        // TextFontID, since each is NOT NULL with no default. Colors are int RGB values defaulting
        // to 0, except TextFontColorRGB, which may be NULL. Each X and Y position defaults to 0.
        // Most Date and Nongli select flags default to 1, and the single-select and flicker flags
        // to 0. IntegralPointSize defaults to 1, Point369Size and MinutePointSize to 2, and
        // HourPointSize to 3. The dial and pointer names are NULL until set, and DialImgNum
        // defaults to 0.
        db.execSQL("create table if not exists Clock(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[DateSelect] [bit] DEFAULT 1,\n" +
                "[NongliSelect] [bit] DEFAULT 1,\n" +
                "[DateDateFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateDateSelect] [bit] DEFAULT 1,\n" +
                "[DateDateRGB] [int] DEFAULT 0,\n" +

                "[DateTimeFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateTimeSelect] [bit] DEFAULT 1,\n" +
                "[DateTimeRGB] [int] DEFAULT 0,\n" +

                "[DateWeekFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateWeekSelect] [bit] DEFAULT 1,\n" +
                "[DateWeekRGB] [int] DEFAULT 0,\n" +

                "[DateYearFlag] [bit] DEFAULT 1,\n" +
                "[DateMonthFlag] [bit] DEFAULT 1,\n" +
                "[DateDayFlag] [bit] DEFAULT 1,\n" +
                "[DateHourFlag] [bit] DEFAULT 1,\n" +
                "[DateMinuteFlag] [bit] DEFAULT 1,\n" +
                "[DateSecondFlag] [bit] DEFAULT 1,\n" +
                "[DateSingleSelect] [bit] DEFAULT 0,\n" +
                "[DateDoubleFlickerFlag] [bit] DEFAULT 0,\n" +

                "[DateDateX] [int] DEFAULT 0,\n" +
                "[DateDateY] [int] DEFAULT 0,\n" +
                "[DateWeekX] [int] DEFAULT 0,\n" +
                "[DateWeekY] [int] DEFAULT 0,\n" +
                "[DateTimeX] [int] DEFAULT 0,\n" +
                "[DateTimeY] [int] DEFAULT 0,\n" +

                "[DateFontID] [nvarchar](32) NOT NULL,\n" +
                "[DateFontSize] [int] DEFAULT 5,\n" +
                "[DateFontBold]  [bit] DEFAULT 0,\n" +
                "[DateFontItalic]  [bit] DEFAULT 0,\n" +
                "[DateFontUnderline]  [bit] DEFAULT 0,\n" +
                "[DateSpaceWidth] [int] DEFAULT 0,\n" +

                "[NongliYearSelect] [bit] DEFAULT 1,\n" +
                "[NongliDateSelect] [bit] DEFAULT 1,\n" +
                "[NongliJieQiSelect] [bit] DEFAULT 1,\n" +
                "[NongliHolidaySelect] [bit] DEFAULT 1,\n" +
                "[NongliSingleSelect] [bit] DEFAULT 0,\n" +
                "[NongliHolidaysContent] [nvarchar](4096) NULL,\n" +

                "[NongliYearRGB] [int] DEFAULT 0,\n" +
                "[NongliDateRGB] [int] DEFAULT 0,\n" +
                "[NongliJieQiRGB] [int] DEFAULT 0,\n" +
                "[NongliHolidayRGB] [int] DEFAULT 0,\n" +

                "[NongliYearX] [int] DEFAULT 0,\n" +
                "[NongliYearY] [int] DEFAULT 0,\n" +
                "[NongliDateX] [int] DEFAULT 0,\n" +
                "[NongliDateY] [int] DEFAULT 0,\n" +
                "[NongliJieQiX] [int] DEFAULT 0,\n" +
                "[NongliJieQiY] [int] DEFAULT 0,\n" +
                "[NongliHolidayX] [int] DEFAULT 0,\n" +
                "[NongliHolidayY] [int] DEFAULT 0,\n" +

                "[NongliIsSimpleChinese]  [bit] DEFAULT 1,\n" +
                "[NongliFontID] [nvarchar](32) NOT NULL,\n" +
                "[NongliFontSize] [int] DEFAULT 5,\n" +
                "[NongliFontBold]  [bit] DEFAULT 0,\n" +
                "[NongliFontItalic]  [bit] DEFAULT 0,\n" +
                "[NongliFontUnderline]  [bit] DEFAULT 0,\n" +
                "[NongliSpaceWidth] [int] DEFAULT 0,\n" +

                "[ClockType] [smallint] DEFAULT 0,\n" +
                "[BackgroundRGB] [int] DEFAULT 0,\n" +
                "[CenterRGB] [int] DEFAULT 0,\n" +
                "[ScaleRGB] [int] DEFAULT 0,\n" +
                "[BoldScaleRGB] [int] DEFAULT 0,\n" +
                "[DigitalRGB] [int] DEFAULT 0,\n" +

                "[IntegralPointSize] [smallint] DEFAULT 1,\n" +
                "[IntegralPointStyle] [bit] DEFAULT 0,\n" +
                "[IntegralPointRGB] [int] DEFAULT 0,\n" +

                "[Point369Size] [smallint] DEFAULT 2,\n" +
                "[Point369Style] [bit] DEFAULT 0,\n" +
                "[Point369RGB] [int] DEFAULT 0,\n" +

                "[HourPointSize] [smallint] DEFAULT 3,\n" +
                "[HourPointStyle] [bit] DEFAULT 0,\n" +
                "[HourPointRGB] [int] DEFAULT 0,\n" +
                "[MinutePointSize] [smallint] DEFAULT 2,\n" +
                "[MinutePointStyle] [bit] DEFAULT 0,\n" +
                "[MinutePointRGB] [int] DEFAULT 0,\n" +
                "[SecondPointRGB] [int] DEFAULT 0,\n" +
                "[ShowMinutePoint] [bit] DEFAULT 0,\n" +

                "[ClockFontID] [nvarchar](32) NOT NULL,\n" +
                "[ClockFontBold]  [bit] DEFAULT 0,\n" +
                "[ClockFontItalic]  [bit] DEFAULT 0,\n" +
                "[ClockFontUnderline]  [bit] DEFAULT 0,\n" +

                "[DialName] [nvarchar](200) NULL,\n" +
                "[DialImgNum] [int] DEFAULT 0,\n" +
                "[HourPointerName] [nvarchar](200) NULL,\n" +
                "[MinutePointerName] [nvarchar](200) NULL,\n" +
                "[SecondPointerName] [nvarchar](200) NULL,\n" +

                "[EquationSelect] [bit] DEFAULT 0,\n" +
                "[EquationHour] [smallint] DEFAULT 0,\n" +
                "[EquationMinute] [smallint] DEFAULT 0,\n" +

                "[TextSelect] [bit] DEFAULT 0,\n" +
                "[TextValue] [nvarchar](100) NULL,\n" +
                "[TextFontID] [nvarchar](32) NOT NULL,\n" +
                "[TextFontSize] [int] DEFAULT 5,\n" +
                "[TextFontBold]  [bit] DEFAULT 0,\n" +
                "[TextFontItalic]  [bit] DEFAULT 0,\n" +
                "[TextFontUnderline]  [bit] DEFAULT 0,\n" +
                "[TextFontColorRGB]  [int] NULL,\n" +

                "[TextX] [int] DEFAULT 0,\n" +
                "[TextY] [int] DEFAULT 0,\n" +
                "[LineSpace] [int] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Clock4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Date repeats Clock's Date, Nongli, Equation and Text column blocks with the same names
        // and defaults. It drops the clock-face columns from ClockType through the pointer names,
        // ClockFontID included, so it needs three font IDs on insert: DateFontID, NongliFontID and
        // TextFontID. Clock places its face columns before Equation and Text, so code that reads
        // both tables with one mapping can share only name-based lookups, not positional ones.
        // NongliHolidaysContent may be NULL in both tables.
        db.execSQL("create table if not exists Date(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[DateSelect] [bit] DEFAULT 1,\n" +
                "[NongliSelect] [bit] DEFAULT 1,\n" +
                "[DateDateFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateDateSelect] [bit] DEFAULT 1,\n" +
                "[DateDateRGB] [int] DEFAULT 0,\n" +

                "[DateTimeFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateTimeSelect] [bit] DEFAULT 1,\n" +
                "[DateTimeRGB] [int] DEFAULT 0,\n" +

                "[DateWeekFormatIndex] [smallint] DEFAULT 0,\n" +
                "[DateWeekSelect] [bit] DEFAULT 1,\n" +
                "[DateWeekRGB] [int] DEFAULT 0,\n" +

                "[DateYearFlag] [bit] DEFAULT 1,\n" +
                "[DateMonthFlag] [bit] DEFAULT 1,\n" +
                "[DateDayFlag] [bit] DEFAULT 1,\n" +
                "[DateHourFlag] [bit] DEFAULT 1,\n" +
                "[DateMinuteFlag] [bit] DEFAULT 1,\n" +
                "[DateSecondFlag] [bit] DEFAULT 1,\n" +
                "[DateSingleSelect] [bit] DEFAULT 0,\n" +
                "[DateDoubleFlickerFlag] [bit] DEFAULT 0,\n" +

                "[DateDateX] [int] DEFAULT 0,\n" +
                "[DateDateY] [int] DEFAULT 0,\n" +
                "[DateWeekX] [int] DEFAULT 0,\n" +
                "[DateWeekY] [int] DEFAULT 0,\n" +
                "[DateTimeX] [int] DEFAULT 0,\n" +
                "[DateTimeY] [int] DEFAULT 0,\n" +

                "[DateFontID] [nvarchar](32) NOT NULL,\n" +
                "[DateFontSize] [int] DEFAULT 5,\n" +
                "[DateFontBold]  [bit] DEFAULT 0,\n" +
                "[DateFontItalic]  [bit] DEFAULT 0,\n" +
                "[DateFontUnderline]  [bit] DEFAULT 0,\n" +
                "[DateSpaceWidth] [int] DEFAULT 0,\n" +

                "[NongliYearSelect] [bit] DEFAULT 1,\n" +
                "[NongliDateSelect] [bit] DEFAULT 1,\n" +
                "[NongliJieQiSelect] [bit] DEFAULT 1,\n" +
                "[NongliHolidaySelect] [bit] DEFAULT 1,\n" +
                "[NongliSingleSelect] [bit] DEFAULT 0,\n" +
                "[NongliHolidaysContent] [nvarchar](4096) NULL,\n" +

                "[NongliYearRGB] [int] DEFAULT 0,\n" +
                "[NongliDateRGB] [int] DEFAULT 0,\n" +
                "[NongliJieQiRGB] [int] DEFAULT 0,\n" +
                "[NongliHolidayRGB] [int] DEFAULT 0,\n" +

                "[NongliYearX] [int] DEFAULT 0,\n" +
                "[NongliYearY] [int] DEFAULT 0,\n" +
                "[NongliDateX] [int] DEFAULT 0,\n" +
                "[NongliDateY] [int] DEFAULT 0,\n" +
                "[NongliJieQiX] [int] DEFAULT 0,\n" +
                "[NongliJieQiY] [int] DEFAULT 0,\n" +
                "[NongliHolidayX] [int] DEFAULT 0,\n" +
                "[NongliHolidayY] [int] DEFAULT 0,\n" +

                "[NongliIsSimpleChinese]  [bit] DEFAULT 1,\n" +
                "[NongliFontID] [nvarchar](32) NOT NULL,\n" +
                "[NongliFontSize] [int] DEFAULT 5,\n" +
                "[NongliFontBold]  [bit] DEFAULT 0,\n" +
                "[NongliFontItalic]  [bit] DEFAULT 0,\n" +
                "[NongliFontUnderline]  [bit] DEFAULT 0,\n" +
                "[NongliSpaceWidth] [int] DEFAULT 0,\n" +

                "[EquationSelect] [bit] DEFAULT 0,\n" +
                "[EquationHour] [smallint] DEFAULT 0,\n" +
                "[EquationMinute] [smallint] DEFAULT 0,\n" +

                "[TextSelect] [bit] DEFAULT 0,\n" +
                "[TextValue] [nvarchar](100) NULL,\n" +
                "[TextFontID] [nvarchar](32) NOT NULL,\n" +
                "[TextFontSize] [int] DEFAULT 5,\n" +
                "[TextFontBold]  [bit] DEFAULT 0,\n" +
                "[TextFontItalic]  [bit] DEFAULT 0,\n" +
                "[TextFontUnderline]  [bit] DEFAULT 0,\n" +
                "[TextFontColorRGB]  [int] NULL,\n" +

                "[TextX] [int] DEFAULT 0,\n" +
                "[TextY] [int] DEFAULT 0,\n" +
                "[LineSpace] [int] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Date4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");


        // Picture's FileContent defaults to empty text rather than NULL. RotateType, FlipType and
        // ScaleType default to 0. RedColorFilterValue defaults to 10, and GreenColorFilterValue
        // and BlueColorFilterValue to 128. The effect columns are the same set that Subtitle,
        // Text, FkTable and Weather carry: InEffectsIndex, InEffectsMcuIndex, InEffectsValue and
        // InSpeedValue, then OutFlag defaulting to 0 with the three Out columns. All of them
        // except OutFlag are NULL until set.
        db.execSQL("create table if not exists Picture(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[ImageNum]  [int] DEFAULT 0,\n" +

                "[RotateType] [smallint] DEFAULT 0,\n" +
                "[FlipType] [smallint] DEFAULT 0,\n" +

                "[RedColorFilterValue] [int] DEFAULT 10,\n" +
                "[GreenColorFilterValue] [int] DEFAULT 128,\n" +
                "[BlueColorFilterValue] [int] DEFAULT 128,\n" +

                "[FileContent] [nvarchar](500000) default (''),\n" +

                "[InEffectsIndex] [smallint] NULL,\n" +
                "[InEffectsMcuIndex] [smallint] NULL,\n" +
                "[InEffectsValue] [int] NULL,\n" +
                "[InSpeedValue] [smallint] NULL,\n" +

                "[OutFlag]  [bit] DEFAULT 0,\n" +
                "[OutEffectsIndex] [smallint] NULL,\n" +
                "[OutEffectsValue] [int] NULL,\n" +
                "[OutSpeedValue] [smallint] NULL,\n" +
                "[ScaleType]  [smallint] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Picture4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Animation keeps FileContent, ImageNum, RotateType, FlipType and ScaleType as Picture
        // does, with FrameValue defaulting to 10. It has no color filter or In and Out effect
        // columns. FileContent comes before ImageNum here, in the opposite order from Picture.
        db.execSQL("create table if not exists Animation(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[FileContent] [nvarchar](500000) default (''),\n" +
                "[ImageNum]  [int] DEFAULT 0,\n" +

                "[RotateType] [smallint] DEFAULT 0,\n" +
                "[FlipType] [smallint] DEFAULT 0,\n" +
                "[FrameValue] [int] DEFAULT 10,\n" +
                "[ScaleType]  [smallint] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Animation4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Temperature needs three font IDs on every insert, ContentFontID, UnitFontID and
        // TextFontID, each NOT NULL with no default. Every font size here defaults to 6, not the 5
        // used by Subtitle, Text and Clock. TemperatureType, UnitType, ErrorType and ErrorValue
        // default to 0, SingleSelect to 1, IntegerLength to 2 and DecimalLength to 1. TextSelect
        // defaults to 0, and TextValue is NULL until set. The text and content positions and
        // SpaceWidth default to 0, and the three ColorRGB columns are NULL until set.
        db.execSQL("create table if not exists Temperature(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[TemperatureType] [smallint] DEFAULT 0,\n" +

                "[ContentFontID] [nvarchar](32) NOT NULL,\n" +
                "[ContentFontSize] [int] DEFAULT 6,\n" +
                "[ContentFontBold]  [bit] DEFAULT 0,\n" +
                "[ContentFontItalic]  [bit] DEFAULT 0,\n" +
                "[ContentFontUnderline]  [bit] DEFAULT 0,\n" +
                "[ContentFontColorRGB]  [int] NULL,\n" +

                "[UnitType] [smallint] DEFAULT 0,\n" +
                "[UnitFontID] [nvarchar](32) NOT NULL,\n" +
                "[UnitFontSize] [int] DEFAULT 6,\n" +
                "[UnitFontBold]  [bit] DEFAULT 0,\n" +
                "[UnitFontItalic]  [bit] DEFAULT 0,\n" +
                "[UnitFontUnderline]  [bit] DEFAULT 0,\n" +
                "[UnitFontColorRGB]  [int] NULL,\n" +

                "[SingleSelect] [bit] DEFAULT 1,\n" +
                "[IntegerLength] [smallint] DEFAULT 2,\n" +
                "[DecimalLength] [smallint] DEFAULT 1,\n" +

                "[ErrorType] [smallint] DEFAULT 0,\n" +
                "[ErrorValue] [int] DEFAULT 0,\n" +

                "[TextSelect] [bit] DEFAULT 0,\n" +
                "[TextValue] [nvarchar](100) NULL,\n" +

                "[TextX] [int] DEFAULT 0,\n" +
                "[TextY] [int] DEFAULT 0,\n" +
                "[ContentX] [int] DEFAULT 0,\n" +
                "[ContentY] [int] DEFAULT 0,\n" +

                "[TextFontID] [nvarchar](32) NOT NULL,\n" +
                "[TextFontSize] [int] DEFAULT 6,\n" +
                "[TextFontBold]  [bit] DEFAULT 0,\n" +
                "[TextFontItalic]  [bit] DEFAULT 0,\n" +
                "[TextFontUnderline]  [bit] DEFAULT 0,\n" +
                "[TextFontColorRGB]  [int] NULL,\n" +

                "[SpaceWidth] [int] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Temperature4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Humidity has Temperature's columns, names and defaults, minus TemperatureType, so its
        // layout is Temperature's shifted by that one column. Reading by name works for both
        // tables; reading by position does not. It needs the same three font IDs on each insert:
        // ContentFontID, UnitFontID and TextFontID.
        db.execSQL("create table if not exists Humidity(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[ContentFontID] [nvarchar](32) NOT NULL,\n" +
                "[ContentFontSize] [int] DEFAULT 6,\n" +
                "[ContentFontBold]  [bit] DEFAULT 0,\n" +
                "[ContentFontItalic]  [bit] DEFAULT 0,\n" +
                "[ContentFontUnderline]  [bit] DEFAULT 0,\n" +
                "[ContentFontColorRGB]  [int] NULL,\n" +

                "[UnitType] [smallint] DEFAULT 0,\n" +
                "[UnitFontID] [nvarchar](32) NOT NULL,\n" +
                "[UnitFontSize] [int] DEFAULT 6,\n" +
                "[UnitFontBold]  [bit] DEFAULT 0,\n" +
                "[UnitFontItalic]  [bit] DEFAULT 0,\n" +
                "[UnitFontUnderline]  [bit] DEFAULT 0,\n" +
                "[UnitFontColorRGB]  [int] NULL,\n" +

                "[SingleSelect] [bit] DEFAULT 1,\n" +
                "[IntegerLength] [smallint] DEFAULT 2,\n" +
                "[DecimalLength] [smallint] DEFAULT 1,\n" +

                "[ErrorType] [smallint] DEFAULT 0,\n" +
                "[ErrorValue] [int] DEFAULT 0,\n" +

                "[TextSelect] [bit] DEFAULT 0,\n" +
                "[TextValue] [nvarchar](100) NULL,\n" +

                "[TextX] [int] DEFAULT 0,\n" +
                "[TextY] [int] DEFAULT 0,\n" +
                "[ContentX] [int] DEFAULT 0,\n" +
                "[ContentY] [int] DEFAULT 0,\n" +

                "[TextFontID] [nvarchar](32) NOT NULL,\n" +
                "[TextFontSize] [int] DEFAULT 6,\n" +
                "[TextFontBold]  [bit] DEFAULT 0,\n" +
                "[TextFontItalic]  [bit] DEFAULT 0,\n" +
                "[TextFontUnderline]  [bit] DEFAULT 0,\n" +
                "[TextFontColorRGB]  [int] NULL,\n" +

                "[SpaceWidth] [int] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Humidity4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");


        // Time's TargetDate uses the same local-time default as ModifyDate, so a row inserted
        // without it gets the insert time as 'YYYY-MM-DD HH:MM:SS' text. It needs one font ID,
        // FontID, on insert. TextSelect defaults to 1 here, where Temperature and Humidity use 0.
        // SingleSelect, DaySelect, HourSelect, MinuteSelect and SecondSelect default to 1, and
        // TypeSelect and FormatIndex to 0. DateColorRGB, UnitColorRGB and TextColorRGB stay NULL
        // until set.
        db.execSQL("create table if not exists Time(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[TargetDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "[DateColorRGB]  [int] NULL,\n" +
                "[UnitColorRGB]  [int] NULL,\n" +
                "[TypeSelect]  [bit] DEFAULT 0,\n" +
                "[FormatIndex] [smallint] DEFAULT 0,\n" +
                "[SingleSelect]  [bit] DEFAULT 1,\n" +

                "[TextSelect]  [bit] DEFAULT 1,\n" +
                "[TextValue] [nvarchar](100) NULL,\n" +
                "[TextColorRGB]  [int] NULL,\n" +

                "[FontID] [nvarchar](32) NOT NULL,\n" +
                "[FontSize] [int] DEFAULT 5,\n" +
                "[FontBold]  [bit] DEFAULT 0,\n" +
                "[FontItalic]  [bit] DEFAULT 0,\n" +
                "[FontUnderline]  [bit] DEFAULT 0,\n" +

                "[TextX] [int] DEFAULT 0,\n" +
                "[TextY] [int] DEFAULT 0,\n" +
                "[ContentX] [int] DEFAULT 0,\n" +
                "[ContentY] [int] DEFAULT 0,\n" +
                "[DaySelect]  [bit] DEFAULT 1,\n" +
                "[HourSelect]  [bit] DEFAULT 1,\n" +
                "[MinuteSelect]  [bit] DEFAULT 1,\n" +
                "[SecondSelect]  [bit] DEFAULT 1,\n" +
                "[SpaceWidth] [int] DEFAULT 0,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Time4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Cool has Subtitle's font block with the same defaults, FontInterval at -1 included, and
        // requires FontID on insert. Text and CoolContent are large text columns left NULL until
        // set. CoolImageNumber is text with an explicit NULL default, and ImageNum defaults to 0.
        // SpeedValue and StopValue are NULL when omitted. HasMetaBitmaps, StrokeFlag and
        // FontScaleY default to 0, and StrokeValue to 1.
        db.execSQL("create table if not exists Cool(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[FontID] [nvarchar](32) NOT NULL,\n" +
                "[FontSize] [int] DEFAULT 5,\n" +
                "[FontBold]  [bit] DEFAULT 0,\n" +
                "[FontItalic]  [bit] DEFAULT 0,\n" +
                "[FontT]  [smallint] DEFAULT 0,\n" +
                "[FontUnderline]  [bit] DEFAULT 0,\n" +
                "[FontPositionX]  [smallint] DEFAULT 4,\n" +
                "[FontPositionY]  [smallint] DEFAULT 4,\n" +
                "[FontColorRGB]  [int] NULL,\n" +
                "[FontInterval]  [int] DEFAULT -1,\n" +
                "[PartitionColorRGB]  [int] NULL,\n" +

                "[SpeedValue] [smallint] NULL,\n" +
                "[StopValue] [int] NULL,\n" +
                "[Text] [nvarchar](500000) NULL,\n" +
                "[FontScaleY]  [int] DEFAULT 0,\n" +
                "[CoolContent] [nvarchar](500000) NULL,\n" +

                "[ImageNum] [int] DEFAULT 0,\n" +
                "[CoolImageNumber] [nvarchar](256) DEFAULT NULL,\n" +
                "[HasMetaBitmaps]  [bit] DEFAULT 0,\n" +

                "[StrokeFlag]  [bit] DEFAULT 0,\n" +
                "[StrokeValue] [smallint] DEFAULT 1,\n" +
                "[StrokeColorRGB]  [int] NULL,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Cool4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // A row inserted with defaults has RowCount and ColumnCount of 3, LineSize 1, LineColor 0,
        // and FrozenRowCount and FrozenColumnCount of 0. RowHeights, ColumnWidths and MergedCells
        // are text, NULL until set, so these values are held as strings rather than separate rows.
        // PageOrientation and TitleDirection are NULL when omitted, and HasTitle defaults to 0.
        // The table carries the same In and Out effect columns as Picture, plus ImageNum and
        // LastBmpLength.
        db.execSQL("create table if not exists FkTable(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[ImageNum]  [int] DEFAULT 0,\n" +

                "[LastBmpLength] [int] NULL,\n" +

                "[RowCount] [int] DEFAULT 3,\n" +
                "[ColumnCount] [int] DEFAULT 3,\n" +
                "[RowHeights] [nvarchar](2048) NULL,\n" +
                "[ColumnWidths] [nvarchar](2048) NULL,\n" +
                "[LineColor] [int] DEFAULT 0,\n" +
                "[LineSize] [int] DEFAULT 1,\n" +

                "[MergedCells] [nvarchar](2048) NULL,\n" +
                "[PageOrientation] [smallint] NULL,\n" +
                "[FrozenRowCount] [int] DEFAULT 0,\n" +
                "[FrozenColumnCount] [int] DEFAULT 0,\n" +
                "[InEffectsIndex] [smallint] NULL,\n" +
                "[InEffectsMcuIndex] [smallint] NULL,\n" +
                "[InEffectsValue] [int] NULL,\n" +
                "[InSpeedValue] [smallint] NULL,\n" +
                "[OutFlag]  [bit] DEFAULT 0,\n" +
                "[OutEffectsIndex] [smallint] NULL,\n" +
                "[OutEffectsValue] [int] NULL,\n" +
                "[OutSpeedValue] [smallint] NULL,\n" +

                "[HasTitle]  [bit] DEFAULT 0,\n" +
                "[TitleDirection] [int] NULL,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_FkTable4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Movie holds FileContent, defaulting to empty text, with Mute at 0 and Volume at 100;
        // HdmiIn uses the same Mute and Volume defaults. Unlike Picture, it has no ImageNum,
        // rotation, scale or effect columns.
        db.execSQL("create table if not exists Movie(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[FileContent] [nvarchar](500000) default (''),\n" +

                "[Mute]  [bit] DEFAULT 0,\n" +
                "[Volume] [int] DEFAULT 100,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Movie4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // ChipSerial is keyed by the integer Value, which defaults to 0. An insert that omits
        // Value gets 0, so a second such insert fails on the primary key. The declared type int is
        // not INTEGER, so Value is not a rowid alias and gets no automatic numbering. Name is
        // required, and OrderNo, OrderBy and DeleteFlag default to 0.
        db.execSQL("create table if not exists ChipSerial(\n" +
                "[Value] [int] DEFAULT 0,\n" +
                "[Name] [nvarchar](500) NOT NULL,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_ChipSerial1 primary key (Value)\n" +
                ");");

        // Chip uses the same Value key as ChipSerial, with the same outcome for inserts that omit
        // it: the first gets 0 and a second collides. RegConfig, ExtendConfig and CmdParams are
        // large text columns that stay NULL until written. Name is NOT NULL, and OrderNo, OrderBy
        // and DeleteFlag default to 0. Nothing in the schema links a Chip row to a ChipSerial row;
        // any pairing by Value is up to the code that reads them.
        db.execSQL("create table if not exists Chip(\n" +
                "[Value] [int] DEFAULT 0,\n" +
                "[Name] [nvarchar](500) NOT NULL,\n" +
                "[RegConfig] [nvarchar](500000) NULL,\n" +
                "[ExtendConfig] [nvarchar](500000) NULL,\n" +
                "[CmdParams] [nvarchar](500000) NULL,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Chip1 primary key (Value)\n" +
                ");");

        // Configure is keyed by DeviceID, the same key Device uses, but the schema does not
        // require the two tables to hold matching IDs. Most text columns default to the empty
        // string rather than NULL, so a row inserted with only DeviceID reads back '' for them.
        // CardID may be NULL, and Domain has a fixed non-empty default. HardVer, ServiceVer,
        // PlayerVer, ResVer and FontVer are integers defaulting to 0. The Lock and Rent start and
        // end dates are text defaulting to ''. Every flag column defaults to 0.
        db.execSQL("create table if not exists Configure(\n" +
                "[DeviceID] [nvarchar](128) NOT NULL,\n" +
                "[CardID] [int] NULL,\n" +
                "[CardName] [nvarchar](100) DEFAULT (''),\n" +
                "[UserID] [nvarchar](32) DEFAULT (''),\n" +
                "[UserType] [int]  default 0,\n" +
                "[SubUserID] [nvarchar](32) DEFAULT (''),\n" +
                "[OrganizationNo] [nvarchar](64) DEFAULT (''),\n" +
                "[CompanyID] [nvarchar](32) DEFAULT (''),\n" +
                "[GroupID] [nvarchar](32) DEFAULT (''),\n" +

                "[SerialNum] [nvarchar](20) DEFAULT (''),\n" +
                "[License] [nvarchar](20) DEFAULT (''),\n" +
                "[ProductDate] [nvarchar](20) DEFAULT (''),\n" +
                "[Mac] [nvarchar](20) DEFAULT (''),\n" +
                "[KeyWord] [int]  default 0,\n" +
                "[Domain] [nvarchar](128) DEFAULT ('www.vendor.example'),\n" +

                "[HardVer] [int] DEFAULT 0,\n" +
                "[ServiceVer] [int] DEFAULT 0,\n" +
                "[PlayerVer] [int] DEFAULT 0,\n" +
                "[ResVer] [int] DEFAULT 0,\n" +
                "[FontVer] [int] DEFAULT 0,\n" +

                "[Language] [int] DEFAULT 0,\n" +
                "[ClearFlag] [bit] DEFAULT 0,\n" +
                "[PlayType] [int] DEFAULT 0,\n" +
                "[CloudFlag] [bit] DEFAULT 0,\n" +
                "[AutoUpgrade] [bit] DEFAULT 0,\n" +

                "[LockFlag] [bit] DEFAULT 0,\n" +
                "[LockTimeFlag] [bit] DEFAULT 0,\n" +
                "[LockStartDate] [nvarchar](32) default (''),\n" +
                "[LockEndDate] [nvarchar](32) default (''),\n" +
                "[RentUserID] [nvarchar](32) DEFAULT (''),\n" +
                "[RentFlag] [bit] DEFAULT 0,\n" +
                "[OpenID] [nvarchar](128) DEFAULT (''),\n" +
                "[RentStartDate] [nvarchar](32) default (''),\n" +
                "[RentEndDate] [nvarchar](32) default (''),\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Configure1 primary key (DeviceID)\n" +
                ");");

        // Device is keyed by DeviceID. It requires ModuleID, which is NOT NULL with no default and
        // has the same type as Module's key, with no foreign key declared. GammaCorrection and the
        // three color corrections default to 100. The four power slots and four light slots have
        // nullable flags and integer times, so an unset slot reads NULL rather than 0. WiFi card
        // ports default to 1818, WiFiSetServerPort to 7878 and WiFiSetServerCycle to 60. Display
        // and UI widths default to 1024, heights to 512, MaxUsedEmmc and LeftEmmc to 128,
        // NetPacketDelay to 10 and NetPacketBytes to 960.
        db.execSQL("create table if not exists Device(\n" +
                "[DeviceID] [nvarchar](128) NOT NULL,\n" +
                "[CardID] [int] NULL,\n" +
                "[DeviceName] [nvarchar](100) NULL,\n" +
                "[DeviceAddr] [nvarchar](100) NULL,\n" +
                "[Selected] [bit] DEFAULT 0,\n" +
                "[ReCreate] [bit] DEFAULT 0,\n" +
                "[ColorType] [smallint] NULL,\n" +
                "[Width] [int] NULL,\n" +
                "[Height] [int] NULL,\n" +
                "[GrayLevel] [int] DEFAULT 0,\n" +
                "[DisplayMode] [int] DEFAULT 0,\n" +
                "[RefreshRate] [int] DEFAULT 0,\n" +
                "[RefreshMultiple] [int] DEFAULT 0,\n" +
                "[ClockFreq] [int] DEFAULT 0,\n" +
                "[BrightnessMode] [int] DEFAULT 0,\n" +
                "[Brightness] [int] DEFAULT 0,\n" +
                "[GammaCorrection] [int] DEFAULT 100,\n" +
                "[RedCorrection] [int] DEFAULT 100,\n" +
                "[BlueCorrection] [int] DEFAULT 100,\n" +
                "[GreenCorrection] [int] DEFAULT 100,\n" +
                "[UseGammaTab] [bit] NULL,\n" +
                "[DataPolarity] [bit] NULL,\n" +
                "[OEPolarity] [bit] NULL,\n" +
                "[CurrentType] [smallint] NULL,\n" +
                "[RecvCardType] [int] NULL,\n" +
                "[GammaTab] [nvarchar](4096) NULL,\n" +

                "[UseRedCorrectionTab] [bit] NULL,\n" +
                "[UseBlueCorrectionTab] [bit] NULL,\n" +
                "[UseGreenCorrectionTab] [bit] NULL,\n" +
                "[UseDotCorrectionTab] [bit] NULL,\n" +
                "[RedCorrectionTab] [nvarchar](4096) NULL,\n" +
                "[BlueCorrectionTab] [nvarchar](4096) NULL,\n" +
                "[GreenCorrectionTab] [nvarchar](4096) NULL,\n" +
                "[DotCorrectionTab] [nvarchar](40960) NULL,\n" +
                "[ModuleID] [nvarchar](64) NOT NULL,\n" +

                "[PowerSelectMode] [bit] NULL,\n" +
                "[PowerStatus] [bit] NULL,\n" +
                "[PowerTimeSelect] [bit] NULL,\n" +
                "[PowerTimeSelect1] [bit] NULL,\n" +
                "[PowerTimeOn1] [int] NULL,\n" +
                "[PowerTimeOff1] [int] NULL,\n" +
                "[PowerTimeSelect2] [bit] NULL,\n" +
                "[PowerTimeOn2] [int] NULL,\n" +
                "[PowerTimeOff2] [int] NULL,\n" +
                "[PowerTimeSelect3] [bit] NULL,\n" +
                "[PowerTimeOn3] [int] NULL,\n" +
                "[PowerTimeOff3] [int] NULL,\n" +
                "[PowerTimeSelect4] [bit] NULL,\n" +
                "[PowerTimeOn4] [int] NULL,\n" +
                "[PowerTimeOff4] [int] NULL,\n" +

                "[LightSelectMode] [bit] NULL,\n" +
                "[LightMenuValue] [smallint] NULL,\n" +
                "[LightSelect1] [bit] NULL,\n" +
                "[LightTimeValue1] [int] NULL,\n" +
                "[LightValue1] [smallint] NULL,\n" +
                "[LightSelect2] [bit] NULL,\n" +
                "[LightTimeValue2] [int] NULL,\n" +
                "[LightValue2] [smallint] NULL,\n" +
                "[LightSelect3] [bit] NULL,\n" +
                "[LightTimeValue3] [int] NULL,\n" +
                "[LightValue3] [smallint] NULL,\n" +
                "[LightSelect4] [bit] NULL,\n" +
                "[LightTimeValue4] [int] NULL,\n" +
                "[LightValue4] [smallint] NULL,\n" +

                "[WiFiCardMac] [nvarchar](50) NULL,\n" +
                "[WiFiSelectMode] [bit] DEFAULT 0,\n" +
                "[WiFiFixedCardIP] [nvarchar](20) NULL,\n" +
                "[WiFiFixedPort] [int] DEFAULT 1818,\n" +
                "[WiFiFixedDomainSelect] [bit] DEFAULT 0,\n" +
                "[WiFiFixedDomainName] [nvarchar](100) NULL,\n" +
                "[WiFiConnectMode] [smallint] DEFAULT 0,\n" +
                "[WiFiCardWiFiName] [nvarchar](32) NULL,\n" +
                "[WiFiCardPwd] [nvarchar](64) NULL,\n" +
                "[WiFiSetRouterWiFiName] [nvarchar](32) NULL,\n" +
                "[WiFiSetRouterPwd] [nvarchar](64) NULL,\n" +
                "[WiFiSetCardIP] [nvarchar](20) NULL,\n" +
                "[WiFiSetSubnetIP] [nvarchar](20) NULL,\n" +
                "[WiFiSetGatewayIP] [nvarchar](20) NULL,\n" +
                "[WiFiSetPort] [int] DEFAULT 1818,\n" +
                "[WiFiSetServerSelect] [bit] DEFAULT 0,\n" +
                "[WiFiSetServerIP] [nvarchar](20) NULL,\n" +
                "[WiFiSetServerDomainSelect] [bit] DEFAULT 0,\n" +
                "[WiFiSetServerDomainName] [nvarchar](100) NULL,\n" +
                "[WiFiSetServerPort] [int] DEFAULT 7878,\n" +
                "[WiFiSetDnsServerIP] [nvarchar](20) NULL,\n" +
                "[WiFiSetServerCycle] [int] DEFAULT 60,\n" +

                "[NetSetDhcp] [bit] DEFAULT 0,\n" +
                "[NetSetCardIP] [nvarchar](20) NULL,\n" +
                "[NetSetSubnetIP] [nvarchar](20) NULL,\n" +
                "[NetSetGatewayIP] [nvarchar](20) NULL,\n" +
                "[NetSetDnsAuto] [bit] DEFAULT 0,\n" +
                "[NetSetDnsServerIP] [nvarchar](20) NULL,\n" +

                "[FpgaFile] [nvarchar](128) default (''),\n" +
                "[HubType] [smallint] DEFAULT 0,\n" +

                "[TimeOffset] [int] default 0,\n" +
                "[MaxUsedEmmc] [int] default 128,\n" +
                "[LeftEmmc] [int] default 128,\n" +
                "[DisplayWidth] [int] default 1024,\n" +
                "[DisplayHeight] [int] default 512,\n" +
                "[UiDisplayWidth] [int] default 1024,\n" +
                "[UiDisplayHeight] [int] default 512,\n" +
                "[RecvCardFlag] [int] default 0,\n" +
                "[NetPacketDelay] [int] default 10,\n" +
                "[NetPacketBytes] [int] default 960,\n" +
                "[ConnectSetting] [nvarchar](500000) default (''),\n" +
                "[MulDisplaySync] [int] default 0,\n" +
                "[SyncTimeType] [int] default 0,\n" +
                "[GclkFreq] [int] default 0,\n" +
                "[BlankingTime] [int] default 0,\n" +
                "[LineOffset] [int] default 0,\n" +
                "[LineChangeTime] [int] default 0,\n" +
                "[OutputDirection] [int] default 0,\n" +
                "[OutputMode] [int] default 0,\n" +
                "[OutputCount] [int] default 0,\n" +
                "[OutputExchange] [nvarchar](40960) default (''),\n" +

                "[CorrectMode] [int] default 0,\n" +
                "[DisplayDutyCycle] [int] default 0,\n" +
                "[LowGrayAdd] [int] default 0,\n" +
                "[AfterGlowControl] [int] default 0,\n" +
                "[AfterGlowPolarity] [int] default 0,\n" +
                "[LastNoSignalMode] [int] default 0,\n" +
                "[ExtendSetting] [nvarchar](10240) NULL,\n" +

                "[GammaMode] [int]  default 0,\n" +
                "[GammaName] [nvarchar](256) default (''),\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Device1 primary key (DeviceID)\n" +
                ");");

        // Weather needs seven font IDs on each insert, AirQualityFontID, AddressFontID,
        // WeatherFontID, DateFontID, TemperatureFontID, WindDirectionFontID and InformationFontID,
        // all NOT NULL with no default. The descriptive text columns from Address to AirQuality
        // have non-empty defaults; SubAddress alone defaults to ''. AirOther defaults to
        // semicolon-separated name and value pairs. The Address, Weather, WeatherIcon, Date,
        // Temperature, WindDirection, Information, Humidity and Loop flags default to 1, and
        // NongliFlag, OutFlag and the remaining advice and air flags to 0. Style, PictureStyle,
        // Days and AlignStyle default to 1, and every font size and WeatherIconSize to 6.
        db.execSQL("create table if not exists Weather(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +
                "[Style] [smallint] DEFAULT 1,\n" +
                "[PictureStyle] [smallint] DEFAULT 1,\n" +
                "[Days] [smallint] DEFAULT 1,\n" +
                "[AlignStyle] [smallint] DEFAULT 1,\n" +
                "[Space] [int] DEFAULT 0,\n" +

                "[Address] [nvarchar(32)] default ('城市'),\n" +
                "[SubAddress] [nvarchar(32)] default (''),\n" +
                "[Weather] [nvarchar(256)] default ('天气'),\n" +
                "[Date] [nvarchar(128)] default ('06/01'),\n" +
                "[Temperature] [nvarchar(256)] default ('19℃ ~ 24℃'),\n" +
                "[WindDirection] [nvarchar(256)] default ('东南风'),\n" +
                "[Humidity] [nvarchar(128)] default ('87%'),\n" +
                "[Filling] [nvarchar(256)] default ('舒适'),\n" +
                "[DressingAdvice] [nvarchar(1024)] default ('穿衣建议'),\n" +
                "[UltravioletRays] [nvarchar(128)] default ('最弱'),\n" +
                "[CarWashingAdvice] [nvarchar(128)] default ('不宜'),\n" +
                "[TravelAdvice] [nvarchar(128)] default ('较不宜'),\n" +
                "[ExerciseAdvice] [nvarchar(128)] default ('较不宜'),\n" +
                "[AirQuality] [nvarchar(256)] default ('空气指数 57 良'),\n" +

                "[AirQualityRGB] [int] DEFAULT 0,\n" +
                "[AirQualityFontID] [nvarchar](32) NOT NULL,\n" +
                "[AirQualityFontSize] [int] DEFAULT 6,\n" +
                "[AirQualityFontBold]  [bit] DEFAULT 0,\n" +
                "[AirQualityFontItalic]  [bit] DEFAULT 0,\n" +
                "[AirQualityFontUnderline]  [bit] DEFAULT 0,\n" +

                "[AirOther] [nvarchar(512)] default ('PM25: 41;PM10: 64;NO2: 46;SO2: 64;O3: 108;CO: 2.3'),\n" +
                "[AirOtherType] [smallint] DEFAULT 0,\n" +

                "[AddressFlag] [bit] DEFAULT 1,\n" +
                "[AddressRGB] [int] DEFAULT 0,\n" +
                "[AddressFontID] [nvarchar](32) NOT NULL,\n" +
                "[AddressFontSize] [int] DEFAULT 6,\n" +
                "[AddressFontBold]  [bit] DEFAULT 0,\n" +
                "[AddressFontItalic]  [bit] DEFAULT 0,\n" +
                "[AddressFontUnderline]  [bit] DEFAULT 0,\n" +

                "[WeatherFlag] [bit] DEFAULT 1,\n" +
                "[WeatherRGB] [int] DEFAULT 0,\n" +
                "[WeatherFontID] [nvarchar](32) NOT NULL,\n" +
                "[WeatherFontSize] [int] DEFAULT 6,\n" +
                "[WeatherFontBold]  [bit] DEFAULT 0,\n" +
                "[WeatherFontItalic]  [bit] DEFAULT 0,\n" +
                "[WeatherFontUnderline]  [bit] DEFAULT 0,\n" +
                "[WeatherIconFlag] [bit] DEFAULT 1,\n" +
                "[WeatherIconSize] [int] DEFAULT 6,\n" +

                "[DateFlag] [bit] DEFAULT 1,\n" +
                "[NongliFlag] [bit] DEFAULT 0,\n" +
                "[DateRGB] [int] DEFAULT 0,\n" +
                "[DateFontID] [nvarchar](32) NOT NULL,\n" +
                "[DateFontSize] [int] DEFAULT 6,\n" +
                "[DateFontBold]  [bit] DEFAULT 0,\n" +
                "[DateFontItalic]  [bit] DEFAULT 0,\n" +
                "[DateFontUnderline]  [bit] DEFAULT 0,\n" +

                "[TemperatureFlag] [bit] DEFAULT 1,\n" +
                "[TemperatureRGB] [int] DEFAULT 0,\n" +
                "[TemperatureFontID] [nvarchar](32) NOT NULL,\n" +
                "[TemperatureFontSize] [int] DEFAULT 6,\n" +
                "[TemperatureFontBold]  [bit] DEFAULT 0,\n" +
                "[TemperatureFontItalic]  [bit] DEFAULT 0,\n" +
                "[TemperatureFontUnderline]  [bit] DEFAULT 0,\n" +

                "[WindDirectionFlag] [bit] DEFAULT 1,\n" +
                "[WindDirectionRGB] [int] DEFAULT 0,\n" +
                "[WindDirectionFontID] [nvarchar](32) NOT NULL,\n" +
                "[WindDirectionFontSize] [int] DEFAULT 6,\n" +
                "[WindDirectionFontBold]  [bit] DEFAULT 0,\n" +
                "[WindDirectionFontItalic]  [bit] DEFAULT 0,\n" +
                "[WindDirectionFontUnderline]  [bit] DEFAULT 0,\n" +

                "[InformationFlag] [bit] DEFAULT 1,\n" +
                "[HumidityFlag] [bit] DEFAULT 1,\n" +
                "[FillingFlag] [bit] DEFAULT 0,\n" +
                "[DressingAdviceFlag] [bit] DEFAULT 0,\n" +
                "[UltravioletRaysFlag] [bit] DEFAULT 0,\n" +
                "[CarWashingAdviceFlag] [bit] DEFAULT 0,\n" +
                "[TravelAdviceFlag] [bit] DEFAULT 0,\n" +
                "[ExerciseAdviceFlag] [bit] DEFAULT 0,\n" +
                "[AirQualityFlag] [bit] DEFAULT 0,\n" +
                "[AirOtherFlag] [bit] DEFAULT 0,\n" +

                "[InformationRGB] [int] DEFAULT 0,\n" +
                "[InformationFontID] [nvarchar](32) NOT NULL,\n" +
                "[InformationFontSize] [int] DEFAULT 6,\n" +
                "[InformationFontBold]  [bit] DEFAULT 0,\n" +
                "[InformationFontItalic]  [bit] DEFAULT 0,\n" +
                "[InformationFontUnderline]  [bit] DEFAULT 0,\n" +
                "[LineRGB] [int] DEFAULT 0,\n" +

                "[ImageNum]  [int] DEFAULT 0,\n" +
                "[LastBmpLength] [int] NULL,\n" +
                "[LoopFlag]  [bit] DEFAULT 1,\n" +

                "[InEffectsIndex] [smallint] NULL,\n" +
                "[InEffectsMcuIndex] [smallint] NULL,\n" +
                "[InEffectsValue] [int] NULL,\n" +
                "[InSpeedValue] [smallint] NULL,\n" +
                "[OutFlag]  [bit] DEFAULT 0,\n" +
                "[OutEffectsIndex] [smallint] NULL,\n" +
                "[OutEffectsValue] [int] NULL,\n" +
                "[OutSpeedValue] [smallint] NULL,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +
                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "constraint pk_Temperature4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // DecodeChipSerial copies ChipSerial's layout: an integer Value key defaulting to 0, a
        // required Name, and the shared order, delete, spare and date columns. As in ChipSerial,
        // an insert that omits Value gets 0, so only one such row can exist. Module's DecodeICType
        // is an int like this Value, but no constraint links the two.
        db.execSQL("create table if not exists DecodeChipSerial(\n" +
                "[Value] [int] DEFAULT 0,\n" +
                "[Name] [nvarchar](500) NOT NULL,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_DecodeChipSerial1 primary key (Value)\n" +
                ");");

        // DecodeChip copies Chip's layout, with large nullable RegConfig, ExtendConfig and
        // CmdParams text and the same Value key defaulting to 0. Each primary key is checked only
        // within its own table, so the same Value can exist in Chip and in DecodeChip without
        // conflict.
        db.execSQL("create table if not exists DecodeChip(\n" +
                "[Value] [int] DEFAULT 0,\n" +
                "[Name] [nvarchar](500) NOT NULL,\n" +
                "[RegConfig] [nvarchar](500000) NULL,\n" +
                "[ExtendConfig] [nvarchar](500000) NULL,\n" +
                "[CmdParams] [nvarchar](500000) NULL,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_DecodeChip1 primary key (Value)\n" +
                ");");

        // BitTable is keyed by three text columns, Id, RefreshMultiple and GrayLevel, while Device
        // stores RefreshMultiple and GrayLevel as integers. Under TEXT affinity, an integer
        // written to these columns is stored as text, so 16 becomes '16'. In a comparison with a
        // literal or bound value, that value is converted to text before matching, so GrayLevel =
        // 16 finds the row. Value is nullable text with a declared size that SQLite does not
        // enforce. This table has none of the order, delete, spare or date columns.
        db.execSQL("create table if not exists BitTable(\n" +
                "[Id] [nvarchar](128) NOT NULL,\n" +
                "[RefreshMultiple] [nvarchar](128) NOT NULL,\n" +
                "[GrayLevel] [nvarchar](128) NOT NULL,\n" +
                "[Value] [nvarchar](1024) NULL,\n" +
                "constraint pk_BitTable3 primary key (Id,RefreshMultiple,GrayLevel)\n" +
                ");");

        // HdmiIn uses the four-column object key. DefaultMedia defaults to 1, and FileContent
        // defaults to empty text with a declared size of 512. Rotate and Scale default to 0, but
        // Flip defaults to 2, whereas FlipType in Picture and Animation starts at 0. Mute and
        // Volume default to 0 and 100, the same as in Movie.
        db.execSQL("create table if not exists HdmiIn(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[DefaultMedia]  [bit] default 1,\n" +
                "[FileContent] [nvarchar](512) default (''),\n" +
                "[Rotate] [int] DEFAULT 0,\n" +
                "[Scale] [int] DEFAULT 0,\n" +
                "[Flip] [int] DEFAULT 2,\n" +
                "[Mute]  [bit] DEFAULT 0,\n" +
                "[Volume] [int] DEFAULT 100,\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_HdmiIn4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Html's Url defaults to empty text. StayTime defaults to 30000 and RefreshTime to 15000,
        // with AutoRefresh at 0, so a row inserted with defaults already has a RefreshTime filled
        // in while AutoRefresh is 0. OffsetEnable, ScaleEnable, OffsetX and OffsetY default to 0,
        // and ScaleValue to 100. OptionContent is large text defaulting to ''.
        db.execSQL("create table if not exists Html(\n" +
                "[DisplayID] [nvarchar](128) NOT NULL,\n" +
                "[ProgramID] [nvarchar](32) NOT NULL,\n" +
                "[PartitionID] [nvarchar](32) NOT NULL,\n" +
                "[ObjectID] [nvarchar](32) NOT NULL,\n" +

                "[Url] [nvarchar](512) default (''),\n" +
                "[StayTime] [int] DEFAULT 30000,\n" +
                "[AutoRefresh]  [bit] default 0,\n" +
                "[RefreshTime] [int] DEFAULT 15000,\n" +
                "[OffsetEnable]  [bit] default 0,\n" +
                "[OffsetX] [int] DEFAULT 0,\n" +
                "[OffsetY] [int] DEFAULT 0,\n" +
                "[ScaleEnable]  [bit] default 0,\n" +
                "[ScaleValue] [int] DEFAULT 100,\n" +
                "[OptionContent] [nvarchar](500000) default (''),\n" +

                "[Empty0] [nvarchar(8)] default (''),\n" +
                "[Empty1] [nvarchar(16)] default (''),\n" +
                "[Empty2] [nvarchar(32)] default (''),\n" +
                "[Empty3] [nvarchar(64)] default (''),\n" +
                "[Empty4] [nvarchar(128)] default (''),\n" +
                "[Empty5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_Html4 primary key (DisplayID,ProgramID,PartitionID,ObjectID)\n" +
                ");");

        // Holiday is keyed by the text ID (HolidayDao; user entries take the current millis).
        // Type 0 is a lunar date, 1 a solar one. IsUser 0 marks the built-in entries, whose names
        // come from the string nongli_holiday_item + OrderNo when it exists.
        db.execSQL("create table if not exists Holiday(\n" +
                "[ID] [nvarchar](32) NOT NULL,\n" +
                "[Name] [nvarchar](100) NULL,\n" +
                "[Type] [smallint] DEFAULT 0,\n" +
                "[Month] [smallint] DEFAULT 1,\n" +
                "[Day] [smallint] DEFAULT 1,\n" +
                "[IsUser] [bit] DEFAULT 1,\n" +
                "[OrderNo] [int] DEFAULT 0,\n" +
                "[OrderBy] [int] DEFAULT 0,\n" +

                "constraint pk_Holiday1 primary key (ID)\n" +
                ");");

        // AirQuality holds one row per AQI value (AirQualityDao.findByAqi matches it exactly); the
        // pollutant columns are the concentrations at that index, kept as text.
        db.execSQL("create table if not exists AirQuality(\n" +
                "[AQI] [int] NOT NULL,\n" +
                "[PM25] [nvarchar](16) default (''),\n" +
                "[PM10] [nvarchar](16) default (''),\n" +
                "[NO2] [nvarchar](16) default (''),\n" +
                "[SO2] [nvarchar](16) default (''),\n" +
                "[O3] [nvarchar](16) default (''),\n" +
                "[CO] [nvarchar](16) default (''),\n" +

                "[OrderBy] [int]  default 0,\n" +
                "[DeleteFlag]  [bit] default 0,\n" +

                "[Dummy0] [nvarchar(8)] default (''),\n" +
                "[Dummy1] [nvarchar(16)] default (''),\n" +
                "[Dummy2] [nvarchar(32)] default (''),\n" +
                "[Dummy3] [nvarchar(64)] default (''),\n" +
                "[Dummy4] [nvarchar(128)] default (''),\n" +
                "[Dummy5] [nvarchar(256)] default (''),\n" +

                "[ModifyDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +
                "[CreateDate] [nvarchar](20) default (datetime('now', 'localtime')),\n" +

                "constraint pk_AirQuality1 primary key (AQI)\n" +
                ");");
    }

    /**
     * Runs only when the file's stored version is below the one passed to the constructor. It
     * ignores both version numbers and reruns onCreate inside the helper's transaction. Every
     * statement is create-if-not-exists, so a table already in the file keeps its old columns and
     * rows, and only absent tables are created. Example: with the version raised to 2 and a column
     * added to Device's statement, an existing version-1 file keeps its old Device table without
     * that column, while a table the file lacks entirely is created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No rows are dropped or copied here, so data in existing tables survives the upgrade.
        // When this returns, the helper writes the new version into the file, so this path runs
        // once per version change.
        onCreate(db);
    }
}
