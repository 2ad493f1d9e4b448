/*
 * Keeps the app's local SQLite data and maps rows to and from bean objects: clubs, teams, parties,
 * seasons, sports, skills, drills, drill settings, recorded drill results and training entries.
 * Callers share one instance. Its getDb opens the file on first use through the nested open
 * helper, which builds or rebuilds the schema. Writers copy bean getters into rows, batches
 * through InsertHelper and single rows through ContentValues, each inside its own transaction.
 * Readers run rawQuery and turn each row into a bean with a cursor2 mapper that matches columns by
 * name. Rows whose syncedon is NULL count as pending until an update fills that column in.
 */
package com.bralaro.app.firsttouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralaro.bean.soccer.ClubBean;
import com.bralaro.bean.soccer.DrillBean;
import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.GenderBean;
import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.PartyPropertyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SkillBean;
import com.bralaro.bean.soccer.SkillPropertyBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.bean.soccer.StatBean;
import com.bralaro.bean.soccer.TeamBean;
import com.bralaro.bean.soccer.TrainBean;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Closeable so it can be used in try-with-resources. Closing releases only the open
 * handle. The shared instance stays, and the next getDb opens the file again.
 */
public class BralaroDatabase implements Closeable{
  private static final String TAG = BralaroDatabase.class.getSimpleName();
  /**
   * Application context, handed to the open helper that getDb builds each time the handle is
   * opened.
   */
  private Context context;
  /**
   * Shared open handle, null until the first getDb and again after close. Several methods use this
   * field directly, but only after a getDb() call earlier in the same method has set it.
   */
  private SQLiteDatabase db;
  /**
   * Returns the one shared object and creates it on the first call. Only the application context
   * is kept, so the stored object is not tied to the caller's activity. Later calls ignore their
   * context argument.
   */
  public static BralaroDatabase instance(Context context) {
    if(instance == null) {
      instance = new BralaroDatabase(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Holder for the shared object. It is set once and stays set for the life of the process, even
   * across close().
   */
  private static BralaroDatabase instance = null;
  private BralaroDatabase(Context context) {
    this.context = context;
  }
  /**
   * Nulling the field after closing is what lets getDb reopen on the next call. Calling close and
   * then any query just reopens the file.
   */
  @Override
  public void close() throws IOException {
// Close database if open
    if(db != null){
      db.close();
      db = null;
    }
  }

  /**
   * Opens on first use and caches the handle. A writable open is tried first. If that throws
   * SQLiteException, such as on a full disk, the read-only open is used instead, and later writes
   * then fail inside their own methods.
   */
  public SQLiteDatabase getDb() {
    if (db == null) {
      // A fresh helper is made on every reopen. Opening through it runs onCreate when the file is
      // missing, or onUpgrade when the stored version is below DATABASE_VERSION, before the handle
      // is returned.
      DbQuizOpenHelper helper = new DbQuizOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
      try {
        db = helper.getWritableDatabase();
      } catch (SQLiteException se) {
        db = helper.getReadableDatabase();
      }
    }
    return db;
  }
  public enum Status {
    success,
    failure,
    networkError,
    alreadyRedeem
  };

  /**
   * Owns schema creation and rebuilds. getDb makes a new one for each open, so it holds no state
   * between opens beyond the context.
   */
  private static class DbQuizOpenHelper extends SQLiteOpenHelper {
    private Context context;
    public DbQuizOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
      super(context, name, factory, version);

      this.context = context;
    }

    /**
     * Runs when the database file is first created and makes fourteen tables. Each has an
     * autoincrement _pk as its row key. Most also keep a separate id column with no unique
     * constraint, so the same id can be stored more than once. Declared types only set SQLite
     * affinity. LONG and DECIMAL give NUMERIC affinity, so numeric text such as "1000" is stored
     * as the number 1000, while other text stays text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

      // Club rows. updateClubId changes every row and getClub returns the last one, so these
      // methods handle the table as a single club.
      db.execSQL("CREATE TABLE " + CLUB_TABLE + "("
              + COLUMN_CLUB_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_CLUB_ID + " INTEGER, "
              + COLUMN_CLUB_NAME + " TEXT, "
              + COLUMN_CLUB_CREATEDON + " LONG, "
              + COLUMN_CLUB_CREATEDBY + " INTEGER, "
              + COLUMN_CLUB_UPDATEON + " LONG, "
              + COLUMN_CLUB_UPDATEBY + " INTEGER);");

      db.execSQL("CREATE TABLE " + DEVICE_TABLE + "("
              + COLUMN_DEVICE_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_DEVICE_ID + " INTEGER, "
              + COLUMN_DEVICE_UUID + " TEXT, "
              + COLUMN_DEVICE_PARTYID + " INTEGER, "
              + COLUMN_DEVICE_DEVICE + " TEXT, "
              + COLUMN_DEVICE_DISPLAY + " TEXT, "
              + COLUMN_DEVICE_MANUFACTURER + " TEXT, "
              + COLUMN_DEVICE_MODEL + " TEXT, "
              + COLUMN_DEVICE_PRODUCT + " TEXT, "
              + COLUMN_DEVICE_VERSION + " TEXT, "
              + COLUMN_DEVICE_SYNCEDON + " LONG, "
              + COLUMN_DEVICE_CREATEDON + " LONG, "
              + COLUMN_DEVICE_CREATEDBY + " INTEGER, "
              + COLUMN_DEVICE_UPDATEON + " LONG, "
              + COLUMN_DEVICE_UPDATEBY + " INTEGER);");

      // skillid is declared TEXT here, unlike its INTEGER counterpart in DrillValue. An int bound
      // into it is stored as text, so 5 becomes "5", and comparisons and ORDER BY on this column
      // are textual.
      db.execSQL("CREATE TABLE " + DRILL_TABLE + "("
              + COLUMN_DRILL_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_DRILL_ID + " INTEGER, "
              + COLUMN_DRILL_SKILLID + " TEXT, "
              + COLUMN_DRILL_STAGE + " TEXT, "
              + COLUMN_DRILL_NAME + " LONG, "
              + COLUMN_DRILL_DESCRIPTION + " INTEGER, "
              + COLUMN_DRILL_ISACTIVE + " TEXT, "
              + COLUMN_DRILL_CREATEON + " LONG, "
              + COLUMN_DRILL_CREATEDBY + " INTEGER, "
              + COLUMN_DRILL_TYPE + " INTEGER, "
              + COLUMN_DRILL_UPDATEDON + " LONG, "
              + COLUMN_DRILL_UPDATEBY + " INTEGER);");


      // Per-drill settings. Updates and lookups match them by drillid plus type, and getEffRate
      // also matches them by age. The type column is named through the same COLUMN_DRILL_TYPE
      // constant used for Drill and DrillValue.
      db.execSQL("CREATE TABLE " + DRILL_PROPERTY_TABLE + "("
              + COLUMN_DRILL_PROP_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_DRILL_PROP_ID + " INTEGER, "
              + COLUMN_DRILL_PROP_AGE + " INTEGER, "
              + COLUMN_DRILL_PROP_VIDEOURI + " TEXT, "
              + COLUMN_DRILL_PROP_IMAGEURI + " TEXT, "
              + COLUMN_DRILL_PROP_IMAGEURI_LARGE + " TEXT, "
              + COLUMN_DRILL_PROP_TUTORIALURI + " TEXT, "
              + COLUMN_DRILL_PROP_ACCURACYMAXERROR + " INTEGER, "
              + COLUMN_DRILL_PROP_BOUBDARYMAXERROR + " INTEGER, "
              + COLUMN_DRILL_PROP_FOCUSMAXERROR + " INTEGER, "
              + COLUMN_DRILL_VELOCITY_MAXERROR + " INTEGER, "
              + COLUMN_DRILL_PROP_CREATEON + " LONG, "
              + COLUMN_DRILL_PROP_CREATEDBY + " INTEGER, "
              + COLUMN_DRILL_PROP_UPDATEDON + " LONG, "
              + COLUMN_DRILL_PROP_DURATION + " INTEGER, "
              + COLUMN_DRILL_TYPE + " INTEGER, "
              + COLUMN_DRILL_PROP_UPDATEBY + " INTEGER);");

      // One row per recorded drill attempt. syncedon stays NULL until updateDrillValue writes to
      // it, and getDrillValueSynceNull reads exactly the NULL rows. elapsed is DECIMAL and is read
      // back with getDouble to keep its fraction.
      db.execSQL("CREATE TABLE " + DRILLVALUE_TABLE + "("
              + COLUMN_DRILL_VALUE_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_DRILL_VALUE_ID + " INTEGER, "
              + COLUMN_DRILL_VALUE_DRILLID + " INTEGER, "
              + COLUMN_DRILL_VALUE_SKILLID + " INTEGER, "
              + COLUMN_DRILL_VALUE_PARTYID + " INTEGER, "
              + COLUMN_DRILL_VALUE_UUID + " TEXT, "
              + COLUMN_DRILL_VALUE_SEASONID + " INTEGER, "
              + COLUMN_DRILL_VALUE_ACCURACY + " INTEGER, "
              + COLUMN_DRILL_VALUE_BOUNDARY + " INTEGER, "
              + COLUMN_DRILL_VALUE_ELAPSED + " DECIMAL, "
              + COLUMN_DRILL_VALUE_FOCUS + " INTEGER, "
              + COLUMN_DRILL_VALUE_VELOCITY + " INTEGER, "
              + COLUMN_DRILL_VALUE_CREATEDON + " LONG, "
              + COLUMN_DRILL_VALUE_CREATEDBY + " INTEGER, "
              + COLUMN_DRILL_VALUE_SYNCEDON + " LONG, "
              + COLUMN_DRILL_VALUE_UPDATEON + " LONG, "
              + COLUMN_DRILL_TYPE + " INTEGER, "
              + COLUMN_DRILL_VALUE_UPDATEBY + " INTEGER);");


      // Gender rows, filled in bulk by insertDataGender from a list of beans.
      db.execSQL("CREATE TABLE " + GENDER_TABLE + "("
              + COLUMN_GENDER_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_GENDER_ID + " INTEGER, "
              + COLUMN_GENDER_NAME + " TEXT, "
              + COLUMN_GENDER_CREATEDON + " LONG, "
              + COLUMN_GENDER_CREATEDBY + " INTEGER, "
              + COLUMN_GENDER_UPDATEON + " LONG, "
              + COLUMN_GENDER_UPDATEBY + " INTEGER);");

      // Party rows, which the update and lookup methods find by email rather than by _pk.
      // countryid is TEXT here, while PartyProperty's countryid is INTEGER.
      db.execSQL("CREATE TABLE " + PARTY_TABLE + "("
              + COLUMN_PARTY_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_PARTY_ID + " INTEGER, "
              + COLUMN_COUNTRY_ID + " TEXT, "
              + COLUMN_PARTY_GENDERID + " INTEGER, "
              + COLUMN_PARTY_FIRSTNAME + " TEXT, "
              + COLUMN_PARTY_LASTNAME + " TEXT, "
              + COLUMN_PARTY_EMAIL + " TEXT, "
              + COLUMN_PARTY_DOB + " LONG, "
              + COLUMN_PARTY_YOB + " INTEGER, "
              + COLUMN_PARTY_AGREEDON + " LONG, "
              + COLUMN_PARTY_VALIDATEON + " TEXT, "
              + COLUMN_PARTY_SYNCEDON + " LONG, "
              + COLUMN_PARTY_CREATEDON + " LONG, "
              + COLUMN_PARTY_CREATEDBY + " INTEGER, "
              + COLUMN_PARTY_UPDATEDON + " LONG, "
              + COLUMN_PARTY_UPDATEBY + " INTEGER);");


      // Per-party settings for a season and team. Methods find these rows either by partyid or by
      // a NULL syncedon.
      db.execSQL("CREATE TABLE " + PARTYPROPERTY_TABLE + "("
              + COLUMN_PARTYPROPERTY_PARTYIDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_PARTYPROPERTY_PARTYID + " INTEGER, "
              + COLUMN_PARTYPROPERTY_SEASONID + " INTEGER, "
              + COLUMN_PARTYPROPERTY_TEAMID + " INTEGER, "
              + COLUMN_PARTYPROPERTY_COUNTRYID + " INTEGER, "
              + COLUMN_PARTYPROPERTY_COMPETITIVEYEARS + " INTEGER, "
              + COLUMN_PARTYPROPERTY_RECREATIONALYEARS + " INTEGER, "
              + COLUMN_PARTYPROPERTY_WEIGHT + " DECIMAL, "
              + COLUMN_PARTYPROPERTY_HEIGHT + " DECIMAL, "
              + COLUMN_PARTYPROPERTY_SYNCEDON + " LONG, "
              + COLUMN_PARTYPROPERTY_CREATEDON + " LONG, "
              + COLUMN_PARTYPROPERTY_UPDATEDON + " INTEGER, "
              + COLUMN_PARTYPROPERTY_CREATEDBY + " LONG, "
              + COLUMN_PARTYPROPERTY_UPDATEDBY + " INTEGER);");

      // starton and endon are compared against a number in getSeasonFilterDeprecate. That
      // comparison is numeric because LONG gives these columns NUMERIC affinity.
      db.execSQL("CREATE TABLE " + SEASON_TABLE + "("
              + COLUMN_SEASON_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_SEASON_ID + " INTEGER, "
              + COLUMN_SEASON_NAME + " TEXT, "
              + COLUMN_SEASON_DESCRIPTION + " TEXT, "
              + COLUMN_SEASON_CREATEDON + " LONG, "
              + COLUMN_SEASON_STARTON + " LONG, "
              + COLUMN_SEASON_EDON + " LONG, "
              + COLUMN_SEASON_CREATEDBY + " INTEGER, "
              + COLUMN_SEASON_UPDATEDON + " LONG, "
              + COLUMN_SEASON_UPDATEDBY + " INTEGER);");

      // Skill rows, with skillid INTEGER and sportid TEXT. getSkillProperty joins this table to
      // SkillProperty on skillid.
      db.execSQL("CREATE TABLE " + SKILL_TABLE + "("
              + COLUMN_SKILL_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_SKILL_ID + " INTEGER, "
              + COLUMN_SKILL_SPORTID + " TEXT, "
              + COLUMN_SKILL_NAME + " TEXT, "
              + COLUMN_SKILL_DESCRIPTION + " TEXT, "
              + COLUMN_SKILL_ISACTIVE + " TEXT, "
              + COLUMN_SKILL_CREATEDON + " LONG, "
              + COLUMN_SKILL_CREATEDBY + " INTEGER, "
              + COLUMN_SKILL_UPDATEON + " LONG, "
              + COLUMN_SKILL_UPDATEBY + " INTEGER);");


      // Per-skill point figures. avgpoints is DECIMAL, while the other point columns are INTEGER.
      db.execSQL("CREATE TABLE " + SKILL_PROPERTY_TABLE + "("
              + COLUMN_SKILLPROPERTY_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_SKILLPROPERTY_ID + " INTEGER, "
              + COLUMN_SKILLPROPERTY_AGE + " INTEGER, "
              + COLUMN_SKILLPROPERTY_MAXPOINT + " INTEGER, "
              + COLUMN_SKILLPROPERTY_MINPOINT + " INTEGER, "
              + COLUMN_SKILLPROPERTY_AVGPOINTS + " DECIMAL, "
              + COLUMN_SKILLPROPERTY_PARTYPOINTS + " INTEGER, "
              + COLUMN_SKILLPROPERTY_CREATEDON + " LONG, "
              + COLUMN_SKILLPROPERTY_CREATEDBY + " INTEGER, "
              + COLUMN_SKILLPROPERTY_UPDATEDON + " LONG, "
              + COLUMN_SKILLPROPERTY_UPDATEDBY + " INTEGER);");

      // Sport rows, written one at a time by insertSports and read back whole by getSports.
      db.execSQL("CREATE TABLE " + SPORTBEAN_TABLE + "("
              + COLUMN_SPORT_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_SPORT_ID + " INTEGER, "
              + COLUMN_SPORT_NAME + " TEXT, "
              + COLUMN_SPORT_DESCRIPTION + " TEXT, "
              + COLUMN_SPORT_CREATEDON + " LONG, "
              + COLUMN_SPORT_CREATEDBY + " INTEGER, "
              + COLUMN_SPORT_UPDATEDON + " LONG, "
              + COLUMN_SPORT_UPDATEDBY + " INTEGER);");

      // Team rows, each carrying the clubid of its club.
      db.execSQL("CREATE TABLE " + TEAM_TABLE + "("
              + COLUMN_TEAM_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_TEAM_ID + " INTEGER, "
              + COLUMN_TEAM_CLUBID + " INTEGER, "
              + COLUMN_TEAM_NAME + " TEXT, "
              + COLUMN_TEAM_CREATEDON + " LONG, "
              + COLUMN_TEAM_CREATEDBY + " INTEGER, "
              + COLUMN_TEAM_UPDATEDON + " LONG, "
              + COLUMN_TEAM_UPDATEDBY + " INTEGER);");

      // The only table with no separate id column. Rows are known only by _pk, and deleteTrain
      // clears them all.
      db.execSQL("CREATE TABLE " + TRAIN_TABLE + "("
              + COLUMN_TRAIN_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_TRAIN_NAME + " TEXT, "
              + COLUMN_TRAIN_SKILLID + " INTEGER, "
              + COLUMN_TRAIN_RANK + " INTEGER, "
              + COLUMN_TRAIN_TRAINED + " INTEGER, "
              + COLUMN_TRAIN_LEVEL + " INTEGER);");

    }

    /**
     * Drops every table, including SkillValue, which onCreate never makes; IF EXISTS lets that
     * drop pass. It then recreates the schema. Every stored row is lost on any version increase,
     * including results not yet synced.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {

      db.execSQL("DROP TABLE IF EXISTS " + CLUB_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + DRILL_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  DRILL_PROPERTY_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  DRILLVALUE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  GENDER_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  PARTY_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  PARTYPROPERTY_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  SEASON_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  SKILL_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  SKILL_PROPERTY_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  SKILL_VALUE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  SPORTBEAN_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  TEAM_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " +  TRAIN_TABLE);
      // Runs only after all drops, so each table comes back with the current columns and no rows.
      onCreate(db);
    }

  }


  ///////////////////////////////////////////////////////////////////////
  // Table Names Drill
  ///////////////////////////////////////////////////////////////////////
  public static final String DRILL_TABLE = "Drill";
  /**
   * Every table names its row key "_pk". cursor2Drill copies this one into drillidpk, and
   * cursor2DrillValue copies DrillValue's into idPk.
   */
  public static final String COLUMN_DRILL_IDPK = "_pk";
  public static final String COLUMN_DRILL_ID = "drillid";
  public static final String COLUMN_DRILL_SKILLID = "skillid";
  public static final String COLUMN_DRILL_NAME = "name";
  public static final String COLUMN_DRILL_DESCRIPTION = "description";
  public static final String COLUMN_DRILL_ISACTIVE = "isactive";
  public static final String COLUMN_DRILL_CREATEDBY = "createdby";
  public static final String COLUMN_DRILL_CREATEON = "createdon";
  public static final String COLUMN_DRILL_UPDATEBY = "updatedby";
  public static final String COLUMN_DRILL_UPDATEDON = "updatedon";
  /**
   * Shared by the Drill, DrillProperty and DrillValue schemas. This one constant names the type
   * column in all three, and the type-filtered queries write it as the literal "type".
   */
  public static final String COLUMN_DRILL_TYPE = "type";
  public static final String COLUMN_DRILL_STAGE = "stage";

  ///////////////////////////////////////////////////////////////////////
  // Table Names Device
  ///////////////////////////////////////////////////////////////////////
  public static final String DEVICE_TABLE = "Device";
  public static final String COLUMN_DEVICE_IDPK = "_pk";
  public static final String COLUMN_DEVICE_ID = "id";
  public static final String COLUMN_DEVICE_UUID = "uuid";
  public static final String COLUMN_DEVICE_PARTYID = "partyid";
  public static final String COLUMN_DEVICE_DEVICE = "device";
  public static final String COLUMN_DEVICE_DISPLAY = "display";
  public static final String COLUMN_DEVICE_MANUFACTURER = "manufacturer";
  public static final String COLUMN_DEVICE_MODEL = "model";
  public static final String COLUMN_DEVICE_PRODUCT = "product";
  public static final String COLUMN_DEVICE_VERSION = "version";
  public static final String COLUMN_DEVICE_SYNCEDON = "syncedon";
  public static final String COLUMN_DEVICE_CREATEDBY = "createdby";
  public static final String COLUMN_DEVICE_CREATEDON = "createdon";
  public static final String COLUMN_DEVICE_UPDATEBY = "updateby";
  public static final String COLUMN_DEVICE_UPDATEON = "updateon";

  ///////////////////////////////////////////////////////////////////////
  // Table Names Club
  ///////////////////////////////////////////////////////////////////////
  public static final String CLUB_TABLE = "Club";
  public static final String COLUMN_CLUB_IDPK = "_pk";
  public static final String COLUMN_CLUB_ID = "clubid";
  public static final String COLUMN_CLUB_NAME = "name";
  public static final String COLUMN_CLUB_CREATEDBY = "createdby";
  public static final String COLUMN_CLUB_CREATEDON = "createdon";
  public static final String COLUMN_CLUB_UPDATEBY = "updateby";
  public static final String COLUMN_CLUB_UPDATEON = "updateon";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Drill Property
  ///////////////////////////////////////////////////////////////////////
  public static final String DRILL_PROPERTY_TABLE = "DrillProperty";
  public static final String COLUMN_DRILL_PROP_IDPK = "_pk";
  public static final String COLUMN_DRILL_PROP_ID = "drillid";
  public static final String COLUMN_DRILL_PROP_VIDEOURI = "videouri";
  public static final String COLUMN_DRILL_PROP_AGE = "age";
  /**
   * Mixed-case column name. The cursor mappers compare names with equals, so the name in a result
   * must keep exactly this spelling.
   */
  public static final String COLUMN_DRILL_PROP_IMAGEURI_LARGE = "imageuriLarge";
  public static final String COLUMN_DRILL_PROP_IMAGEURI = "imageuri";
  public static final String COLUMN_DRILL_PROP_TUTORIALURI = "tutorialuri";
  public static final String COLUMN_DRILL_PROP_ACCURACYMAXERROR = "accuracymaxerror";
  public static final String COLUMN_DRILL_PROP_BOUBDARYMAXERROR = "boundarymaxerror";
  public static final String COLUMN_DRILL_PROP_FOCUSMAXERROR = "focusmaxerror";
  public static final String COLUMN_DRILL_PROP_CREATEDBY = "createdby";
  public static final String COLUMN_DRILL_PROP_CREATEON = "createdon";
  public static final String COLUMN_DRILL_PROP_UPDATEBY = "updatedby";
  public static final String COLUMN_DRILL_PROP_UPDATEDON = "updatedon";
  public static final String COLUMN_DRILL_PROP_DURATION = "duration";
  /**
   * Belongs to the DrillProperty table even though its constant name has no PROP part.
   */
  public static final String COLUMN_DRILL_VELOCITY_MAXERROR = "velocitymaxerror";



  ///////////////////////////////////////////////////////////////////////
  // Table Names DrillValue
  ///////////////////////////////////////////////////////////////////////
  public static final String DRILLVALUE_TABLE = "DrillValue";
  public static final String COLUMN_DRILL_VALUE_IDPK = "_pk";
  public static final String COLUMN_DRILL_VALUE_ID = "drillvalueid";
  public static final String COLUMN_DRILL_VALUE_DRILLID = "drillid";
  public static final String COLUMN_DRILL_VALUE_SKILLID = "skillid";
  public static final String COLUMN_DRILL_VALUE_PARTYID = "partyid";
  public static final String COLUMN_DRILL_VALUE_UUID = "uuid";
  public static final String COLUMN_DRILL_VALUE_SEASONID = "seasonid";
  public static final String COLUMN_DRILL_VALUE_ACCURACY = "accuracy";
  public static final String COLUMN_DRILL_VALUE_BOUNDARY = "boundary";
  public static final String COLUMN_DRILL_VALUE_ELAPSED = "elapsed";
  public static final String COLUMN_DRILL_VALUE_FOCUS = "focus";
  public static final String COLUMN_DRILL_VALUE_VELOCITY = "velocity";
  public static final String COLUMN_DRILL_VALUE_CREATEDBY = "createdby";
  public static final String COLUMN_DRILL_VALUE_CREATEDON = "createdon";
  public static final String COLUMN_DRILL_VALUE_UPDATEBY = "updatedby";
  public static final String COLUMN_DRILL_VALUE_UPDATEON = "updatedon";
  /**
   * NULL marks a result as not yet synced. Any non-NULL value, including the "Y" that
   * updateDrillValue writes, removes the row from the pending set.
   */
  public static final String COLUMN_DRILL_VALUE_SYNCEDON = "syncedon";





  ///////////////////////////////////////////////////////////////////////
  // Table Names Gender
  ///////////////////////////////////////////////////////////////////////
  public static final String GENDER_TABLE = "Gender";
  public static final String COLUMN_GENDER_IDPK = "_pk";
  public static final String COLUMN_GENDER_ID = "genderid";
  public static final String COLUMN_GENDER_NAME = "name";
  public static final String COLUMN_GENDER_CREATEDBY = "createdby";
  public static final String COLUMN_GENDER_CREATEDON = "createdon";
  public static final String COLUMN_GENDER_UPDATEBY = "updatedby";
  public static final String COLUMN_GENDER_UPDATEON = "updatedon";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Party
  ///////////////////////////////////////////////////////////////////////
  public static final String PARTY_TABLE = "Party";
  public static final String COLUMN_PARTY_IDPK = "_pk";
  public static final String COLUMN_PARTY_ID = "partyid";
  /**
   * Party's country column. It has no PARTY prefix but is used only with the Party table.
   */
  public static final String COLUMN_COUNTRY_ID = "countryid";
  public static final String COLUMN_PARTY_GENDERID = "genderid";
  public static final String COLUMN_PARTY_FIRSTNAME = "firstname";
  public static final String COLUMN_PARTY_LASTNAME = "lastname";
  public static final String COLUMN_PARTY_EMAIL = "email";
  public static final String COLUMN_PARTY_DOB = "dob";
  public static final String COLUMN_PARTY_YOB = "yob";
  public static final String COLUMN_PARTY_AGREEDON = "agreedon";
  /**
   * Declared TEXT in onCreate, unlike the other Party time columns, which are LONG.
   */
  public static final String COLUMN_PARTY_VALIDATEON = "validatedon";


  public static final String COLUMN_PARTY_SYNCEDON = "syncedon";
  public static final String COLUMN_PARTY_CREATEDBY = "createdby";
  public static final String COLUMN_PARTY_CREATEDON = "createdon";
  public static final String COLUMN_PARTY_UPDATEBY = "updatedby";
  public static final String COLUMN_PARTY_UPDATEDON = "updatedon";

  ///////////////////////////////////////////////////////////////////////
  // Table Names PartyProperty
  ///////////////////////////////////////////////////////////////////////
  public static final String PARTYPROPERTY_TABLE = "PartyProperty";
  public static final String COLUMN_PARTYPROPERTY_PARTYIDPK = "_pk";
  public static final String COLUMN_PARTYPROPERTY_PARTYID = "partyid";
  public static final String COLUMN_PARTYPROPERTY_SEASONID = "seasonid";
  public static final String COLUMN_PARTYPROPERTY_TEAMID = "teamid";
  /**
   * Filled from the bean's countryCode on insert and update, and read back into countryCode by
   * cursor2PartyProperty.
   */
  public static final String COLUMN_PARTYPROPERTY_COUNTRYID = "countryid";
  public static final String COLUMN_PARTYPROPERTY_COMPETITIVEYEARS = "competitiveyears";
  public static final String COLUMN_PARTYPROPERTY_RECREATIONALYEARS = "recreationalyears";
  public static final String COLUMN_PARTYPROPERTY_WEIGHT = "weight";
  public static final String COLUMN_PARTYPROPERTY_HEIGHT = "height";
  public static final String COLUMN_PARTYPROPERTY_SYNCEDON = "syncedon";
  public static final String COLUMN_PARTYPROPERTY_CREATEDON = "createdon";
  public static final String COLUMN_PARTYPROPERTY_UPDATEDON = "updatedon";
  public static final String COLUMN_PARTYPROPERTY_CREATEDBY = "createdby";
  public static final String COLUMN_PARTYPROPERTY_UPDATEDBY = "updatedby";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Season
  ///////////////////////////////////////////////////////////////////////
  public static final String SEASON_TABLE = "Season";
  public static final String COLUMN_SEASON_IDPK = "_pk";
  public static final String COLUMN_SEASON_ID = "seasonid";
  public static final String COLUMN_SEASON_NAME = "name";
  public static final String COLUMN_SEASON_DESCRIPTION = "description";
  public static final String COLUMN_SEASON_CREATEDON = "createdon";
  public static final String COLUMN_SEASON_STARTON = "starton";
  public static final String COLUMN_SEASON_EDON = "endon";
  public static final String COLUMN_SEASON_CREATEDBY = "createdby";
  public static final String COLUMN_SEASON_UPDATEDON = "updatedon";
  public static final String COLUMN_SEASON_UPDATEDBY = "updatedby";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Skill
  ///////////////////////////////////////////////////////////////////////
  public static final String SKILL_TABLE = "Skill";
  public static final String COLUMN_SKILL_IDPK = "_pk";
  public static final String COLUMN_SKILL_ID = "skillid";
  public static final String COLUMN_SKILL_SPORTID = "sportid";
  public static final String COLUMN_SKILL_NAME = "name";
  public static final String COLUMN_SKILL_DESCRIPTION = "description";
  public static final String COLUMN_SKILL_ISACTIVE = "isactive";
  public static final String COLUMN_SKILL_CREATEDBY = "createdby";
  public static final String COLUMN_SKILL_CREATEDON = "createdon";
  public static final String COLUMN_SKILL_UPDATEBY = "updatedby";
  public static final String COLUMN_SKILL_UPDATEON = "updatedon";


  ///////////////////////////////////////////////////////////////////////
  // Table Names SkillProperty
  ///////////////////////////////////////////////////////////////////////
  public static final String SKILL_PROPERTY_TABLE = "SkillProperty";
  public static final String COLUMN_SKILLPROPERTY_IDPK = "_pk";
  public static final String COLUMN_SKILLPROPERTY_ID = "skillid";
  public static final String COLUMN_SKILLPROPERTY_AGE = "age";
  public static final String COLUMN_SKILLPROPERTY_MAXPOINT = "maxpoints";
  public static final String COLUMN_SKILLPROPERTY_MINPOINT = "minpoints";
  public static final String COLUMN_SKILLPROPERTY_AVGPOINTS = "avgpoints";
  public static final String COLUMN_SKILLPROPERTY_PARTYPOINTS = "partypoints";
  public static final String COLUMN_SKILLPROPERTY_CREATEDBY = "createdby";
  public static final String COLUMN_SKILLPROPERTY_CREATEDON = "createdon";
  public static final String COLUMN_SKILLPROPERTY_UPDATEDBY = "updatedby";
  public static final String COLUMN_SKILLPROPERTY_UPDATEDON = "updatedon";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Sport
  ///////////////////////////////////////////////////////////////////////
  public static final String SPORTBEAN_TABLE = "Sport";
  public static final String COLUMN_SPORT_IDPK = "_pk";
  public static final String COLUMN_SPORT_ID = "sportid";
  public static final String COLUMN_SPORT_NAME = "name";
  public static final String COLUMN_SPORT_DESCRIPTION = "description";
  public static final String COLUMN_SPORT_CREATEDBY = "createdby";
  public static final String COLUMN_SPORT_CREATEDON = "createdon";
  public static final String COLUMN_SPORT_UPDATEDBY = "updatedby";
  public static final String COLUMN_SPORT_UPDATEDON = "updatedon";


  ///////////////////////////////////////////////////////////////////////
  // Table Names Team
  ///////////////////////////////////////////////////////////////////////
  public static final String TEAM_TABLE = "Team";
  public static final String COLUMN_TEAM_IDPK = "_pk";
  public static final String COLUMN_TEAM_ID = "teamid";
  public static final String COLUMN_TEAM_CLUBID = "clubid";
  public static final String COLUMN_TEAM_NAME = "name";
  public static final String COLUMN_TEAM_CREATEDBY = "createdby";
  public static final String COLUMN_TEAM_CREATEDON = "createdon";
  public static final String COLUMN_TEAM_UPDATEDBY = "updatedby";
  public static final String COLUMN_TEAM_UPDATEDON = "updatedon";



  ///////////////////////////////////////////////////////////////////////
  // Table Names Train
  ///////////////////////////////////////////////////////////////////////
  public static final String TRAIN_TABLE = "Train";
  public static final String COLUMN_TRAIN_IDPK = "_pk";
  public static final String COLUMN_TRAIN_NAME = "name";
  public static final String COLUMN_TRAIN_SKILLID = "skillid";
  public static final String COLUMN_TRAIN_RANK = "rank";
  public static final String COLUMN_TRAIN_TRAINED = "trained";
  public static final String COLUMN_TRAIN_LEVEL = "level";





  ///////////////////////////////////////////////////////////////////////
  // Fake tables
  ///////////////////////////////////////////////////////////////////////
  public static final String SKILL_VALUE_TABLE = "SkillValue";



  /**
   * File name the open helper uses. A different name opens a separate, empty database.
   */
  private static final String DATABASE_NAME = "sportket_07phone.db";
  /**
   * Stored in the database file. Raising it makes the next open run onUpgrade, which drops and
   * recreates every table.
   */
  private static final int DATABASE_VERSION = 1;


  /**
   * Bulk-inserts all beans in one transaction. Each row is cleared by prepareForInsert, then bound
   * and executed. Unbound columns such as _pk are therefore NULL, and SQLite assigns the next key.
   * A row that fails makes execute return -1 without throwing, and the loop goes on. An exception
   * from a getter skips setTransactionSuccessful, so endTransaction rolls back the whole batch. An
   * empty list commits nothing, and a null list throws inside the try.
   */
  public void insertDataGender(List<GenderBean> msg) {

    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
            getDb(), GENDER_TABLE);
    // Indexes are looked up once, before the loop, from the table's schema. A name that is not a
    // column of the table throws here, before any transaction begins.
    final int COL_GENDER_ID = ih.getColumnIndex(COLUMN_GENDER_ID);
    final int COL_GENDER_NAME = ih.getColumnIndex(COLUMN_GENDER_NAME);
    final int COL_GENDER_CREATEDON = ih.getColumnIndex(COLUMN_GENDER_CREATEDON);
    final int COL_GENDER_CREATEDBY = ih.getColumnIndex(COLUMN_GENDER_CREATEDBY);
    final int COL_GENDER_UPDATEON = ih.getColumnIndex(COLUMN_GENDER_UPDATEON);
    final int COL_GENDER_UPDATEBY = ih.getColumnIndex(COLUMN_GENDER_UPDATEBY);
    try {
      // Locking is switched off only for the duration of the batch. The finally block switches it
      // back on whatever happens in the loop.
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();

      for (int i = 0;i<msg.size();i++){
        ih.prepareForInsert();
        // Get the numbers into relevant columns
        ih.bind(COL_GENDER_ID, msg.get(i).getGenderid());
        ih.bind(COL_GENDER_NAME, msg.get(i).getName());
        ih.bind(COL_GENDER_CREATEDON, msg.get(i).getCreatedon());
        ih.bind(COL_GENDER_CREATEDBY, msg.get(i).getCreatedby());
        ih.bind(COL_GENDER_UPDATEON, msg.get(i).getUpdatedon());
        ih.bind(COL_GENDER_UPDATEBY, msg.get(i).getUpdatedby());
        // Insert the row into the database
        ih.execute();
      }

      // Reached only when every row was bound without an exception. Without this call,
      // endTransaction rolls the batch back.
      getDb().setTransactionSuccessful();
    } finally {
      // End the insertion transaction

      getDb().endTransaction();
      getDb().setLockingEnabled(true);

      // Releases the compiled insert statement. The helper cannot be reused after this, so each
      // call builds its own.
      ih.close();

    }
  }
  /**
   * Bulk-inserts skills under the same rules as insertDataGender. The bind calls do not follow
   * column order, but each value goes to the index looked up for its own column, so the order does
   * not matter.
   */
  public void insertDataSkill(List<SkillBean> msg) {

    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
            getDb(), SKILL_TABLE);
    final int COL_SKILL_ID = ih.getColumnIndex(COLUMN_SKILL_ID);
    final int COl_SKILL_SPORTID = ih.getColumnIndex(COLUMN_SKILL_SPORTID);
    final int COL_SKILL_NAME = ih.getColumnIndex(COLUMN_SKILL_NAME);
    final int COL_SKILL_DESCRIPTION = ih.getColumnIndex(COLUMN_SKILL_DESCRIPTION);
    final int COL_SKILL_ISACTIVE = ih.getColumnIndex(COLUMN_SKILL_ISACTIVE);
    final int COL_SKILL_CREATEDON = ih.getColumnIndex(COLUMN_SKILL_CREATEDON);
    final int COL_SKILL_CREATEDBY = ih.getColumnIndex(COLUMN_SKILL_CREATEDBY);
    final int COL_SKILL_UPDATEON = ih.getColumnIndex(COLUMN_SKILL_UPDATEON);
    final int COL_SKILL_UPDATEBY = ih.getColumnIndex(COLUMN_SKILL_UPDATEBY);
    try {
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();

      for (int i = 0;i<msg.size();i++){
        ih.prepareForInsert();
        // Get the numbers into relevant columns
        ih.bind(COL_SKILL_ID, msg.get(i).getSkillid());
        ih.bind(COl_SKILL_SPORTID, msg.get(i).getSportid());
        ih.bind(COL_SKILL_DESCRIPTION, msg.get(i).getDescription());
        ih.bind(COL_SKILL_ISACTIVE, msg.get(i).getIsactive());
        ih.bind(COL_SKILL_NAME, msg.get(i).getName());
        ih.bind(COL_SKILL_CREATEDON, msg.get(i).getCreatedon());
        ih.bind(COL_SKILL_CREATEDBY, msg.get(i).getCreatedby());
        ih.bind(COL_SKILL_UPDATEON, msg.get(i).getUpdatedon());
        ih.bind(COL_SKILL_UPDATEBY, msg.get(i).getUpdatedby());
        // Insert the row into the database
        ih.execute();
      }

      getDb().setTransactionSuccessful();
    } finally {
      // End the insertion transaction

      getDb().endTransaction();
      getDb().setLockingEnabled(true);

      ih.close();

    }

  }


  /**
   * Bulk-inserts skill point rows under the same rules as insertDataGender, and returns the value
   * from the last execute. That is the new _pk of the last row, -1 if that last row failed, or 0
   * for an empty list. Earlier failures do not show: for rows whose executes return 11, -1 and 13,
   * the result is 13.
   */
  public long insertDataSkillProperty(List<SkillPropertyBean> msg) {

    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
            getDb(), SKILL_PROPERTY_TABLE);
    long record = 0;
    final int COL_SKILLPROPERTY_IDPK = ih.getColumnIndex(COLUMN_SKILLPROPERTY_IDPK);
    final int COL_SKILLPROPERTY_ID = ih.getColumnIndex(COLUMN_SKILLPROPERTY_ID);
    final int COL_SKILLPROPERTY_AGE = ih.getColumnIndex(COLUMN_SKILLPROPERTY_AGE);
    final int COL_SKILLPROPERTY_MAXPOINT = ih.getColumnIndex(COLUMN_SKILLPROPERTY_MAXPOINT);
    final int COL_SKILLPROPERTY_MINPOINT = ih.getColumnIndex(COLUMN_SKILLPROPERTY_MINPOINT);
    final int COL_SKILLPROPERTY_AVGPOINTS = ih.getColumnIndex(COLUMN_SKILLPROPERTY_AVGPOINTS);
    final int COL_SKILLPROPERTY_PARTYPOINTS = ih.getColumnIndex(COLUMN_SKILLPROPERTY_PARTYPOINTS);
    final int COL_SKILLPROPERTY_CREATEDON = ih.getColumnIndex(COLUMN_SKILLPROPERTY_CREATEDON);
    final int COL_SKILLPROPERTY_CREATEDBY = ih.getColumnIndex(COLUMN_SKILLPROPERTY_CREATEDBY);
    final int COL_SKILLPROPERTY_UPDATEDON = ih.getColumnIndex(COLUMN_SKILLPROPERTY_UPDATEDON);
    final int COL_SKILLPROPERTY_UPDATEDBY = ih.getColumnIndex(COLUMN_SKILLPROPERTY_UPDATEDBY);


    try {
      getDb().setLockingEnabled(false);

      getDb().beginTransaction();

      for (int i = 0;i<msg.size();i++){
        ih.prepareForInsert();
        // Get the numbers into relevant columns
        ih.bind(COL_SKILLPROPERTY_ID, msg.get(i).getSkillid());
        ih.bind(COL_SKILLPROPERTY_AGE, msg.get(i).getAge());
        ih.bind(COL_SKILLPROPERTY_MAXPOINT, msg.get(i).getMaxpoints());
        ih.bind(COL_SKILLPROPERTY_MINPOINT, msg.get(i).getMinpoints());
        ih.bind(COL_SKILLPROPERTY_AVGPOINTS, msg.get(i).getAvgpoints());
        ih.bind(COL_SKILLPROPERTY_PARTYPOINTS, msg.get(i).getPartypoints());
        ih.bind(COL_SKILLPROPERTY_CREATEDON, msg.get(i).getCreatedon());
        ih.bind(COL_SKILLPROPERTY_CREATEDBY, msg.get(i).getCreatedby());
        ih.bind(COL_SKILLPROPERTY_UPDATEDON, msg.get(i).getUpdatedon());
        ih.bind(COL_SKILLPROPERTY_UPDATEDBY, msg.get(i).getUpdatedby());
        // Insert the row into the database
        record =  ih.execute();
      }

      getDb().setTransactionSuccessful();
    } finally {
      // End the insertion transaction

      getDb().endTransaction();
      getDb().setLockingEnabled(true);

      ih.close();

    }
    return  record;
  }




  /**
   * Bulk-inserts drills under the same rules as insertDataGender. Nothing stops the same drillid
   * and type from being inserted twice. Readers such as getArrayDrill group by drillid, so
   * duplicates collapse there.
   */
  public void insertDataDrill(List<DrillBean> msg) {

    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
            getDb(), DRILL_TABLE);
    final int COL_DRILL_ID = ih.getColumnIndex(COLUMN_DRILL_ID);
    final int COL_DRILL_SKILLID = ih.getColumnIndex(COLUMN_DRILL_SKILLID);
    final int COL_DRILL_STAGE = ih.getColumnIndex(COLUMN_DRILL_STAGE);
    final int COL_DRILL_NAME = ih.getColumnIndex(COLUMN_DRILL_NAME);
    final int COl_DRILL_DESCRIPTION = ih.getColumnIndex(COLUMN_DRILL_DESCRIPTION);
    final int COL_DRILL_ISACTIVE = ih.getColumnIndex(COLUMN_DRILL_ISACTIVE);
    final int COL_DRILL_CREATEON = ih.getColumnIndex(COLUMN_DRILL_CREATEON);
    final int COL_DRILL_CREATEDBY = ih.getColumnIndex(COLUMN_DRILL_CREATEDBY);
    final int COL_DRILL_UPDATEDON = ih.getColumnIndex(COLUMN_DRILL_UPDATEDON);
    final int COL_DRILL_UPDATEBY = ih.getColumnIndex(COLUMN_DRILL_UPDATEBY);
    final int COL_DRILL_TYPE = ih.getColumnIndex(COLUMN_DRILL_TYPE);


    try {
      getDb().setLockingEnabled(false);

      getDb().beginTransaction();

      for (int i = 0;i<msg.size();i++){
        ih.prepareForInsert();
        // Get the numbers into relevant columns
        ih.bind(COL_DRILL_ID, msg.get(i).getDrillid());
        // The skill id goes into a TEXT column, so SQLite stores the int as text, for example 12
        // as "12".
        ih.bind(COL_DRILL_SKILLID, msg.get(i).getSkillid());
        ih.bind(COL_DRILL_NAME, msg.get(i).getName());

        ih.bind(COl_DRILL_DESCRIPTION, msg.get(i).getDescription());
        ih.bind(COL_DRILL_ISACTIVE, msg.get(i).getIsactive());
        ih.bind(COL_DRILL_CREATEON, msg.get(i).getCreatedon());
        ih.bind(COL_DRILL_CREATEDBY, msg.get(i).getCreatedby());
        ih.bind(COL_DRILL_UPDATEDON, msg.get(i).getUpdatedon());
        ih.bind(COL_DRILL_UPDATEBY, msg.get(i).getUpdatedby());
        ih.bind(COL_DRILL_TYPE, msg.get(i).getType());
        ih.bind(COL_DRILL_STAGE, msg.get(i).getStage());

        // Insert the row into the database
        ih.execute();
      }

      getDb().setTransactionSuccessful();
    } finally {
      // End the insertion transaction

      getDb().endTransaction();
      getDb().setLockingEnabled(true);

      ih.close();

    }

  }



  /**
   * Bulk-inserts drill settings under the same rules as insertDataGender. The type is bound so
   * these rows can later be matched by drillid plus type in updateDrillPropertyData and
   * getDrillProperty.
   */
  public void insertDataDrillPropery(List<DrillPropertyBean> msg) {

    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
            getDb(), DRILL_PROPERTY_TABLE);
    final int COL_DRILL_PROP_ID = ih.getColumnIndex(COLUMN_DRILL_PROP_ID);
    final int COL_DRILL_PROP_AGE = ih.getColumnIndex(COLUMN_DRILL_PROP_AGE);
    final int COL_DRILL_PROP_VIDEOURI = ih.getColumnIndex(COLUMN_DRILL_PROP_VIDEOURI);
    final int COL_DRILL_PROP_IMAGEURI = ih.getColumnIndex(COLUMN_DRILL_PROP_IMAGEURI);
    final int COL_DRILL_PROP_IMAGEURI_LARGE = ih.getColumnIndex(COLUMN_DRILL_PROP_IMAGEURI_LARGE);
    final int COL_DRILL_PROP_TUTORIALURI = ih.getColumnIndex(COLUMN_DRILL_PROP_TUTORIALURI);
    final int COL_DRILL_PROP_ACCURACYMAXERROR = ih.getColumnIndex(COLUMN_DRILL_PROP_ACCURACYMAXERROR);
    final int COL_DRILL_PROP_BOUBDARYMAXERROR = ih.getColumnIndex(COLUMN_DRILL_PROP_BOUBDARYMAXERROR);
    final int COL_DRILL_VELOCITY_MAXERROR = ih.getColumnIndex(COLUMN_DRILL_VELOCITY_MAXERROR);
    final int COL_DRILL_PROP_FOCUSMAXERROR = ih.getColumnIndex(COLUMN_DRILL_PROP_FOCUSMAXERROR);
    final int COL_DRILL_PROP_CREATEON = ih.getColumnIndex(COLUMN_DRILL_PROP_CREATEON);
    final int COL_DRILL_PROP_CREATEDBY = ih.getColumnIndex(COLUMN_DRILL_PROP_CREATEDBY);
    final int COL_DRILL_PROP_UPDATEDON = ih.getColumnIndex(COLUMN_DRILL_PROP_UPDATEDON);
    final int COL_DRILL_PROP_UPDATEBY = ih.getColumnIndex(COLUMN_DRILL_PROP_UPDATEBY);
    final int COL_DRILL_PROP_DURATION = ih.getColumnIndex(COLUMN_DRILL_PROP_DURATION);
    final int COL_DRILL_TYPE = ih.getColumnIndex(COLUMN_DRILL_TYPE);


    try {
      getDb().setLockingEnabled(false);

      getDb().beginTransaction();

      for (int i = 0;i<msg.size();i++){
        ih.prepareForInsert();
        // Get the numbers into relevant columns
        ih.bind(COL_DRILL_PROP_ID, msg.get(i).getDrillid());
        ih.bind(COL_DRILL_PROP_AGE, msg.get(i).getAge());
        ih.bind(COL_DRILL_PROP_VIDEOURI, msg.get(i).getVideouri());
        ih.bind(COL_DRILL_PROP_IMAGEURI, msg.get(i).getImageuri());
        ih.bind(COL_DRILL_PROP_IMAGEURI_LARGE, msg.get(i).getImageuriLarge());
        ih.bind(COL_DRILL_PROP_TUTORIALURI, msg.get(i).getTutorialuri());
        ih.bind(COL_DRILL_PROP_ACCURACYMAXERROR, msg.get(i).getAccuracymaxerror());
        ih.bind(COL_DRILL_PROP_BOUBDARYMAXERROR, msg.get(i).getBoundarymaxerror());
        ih.bind(COL_DRILL_PROP_FOCUSMAXERROR, msg.get(i).getFocusmaxerror());
        ih.bind(COL_DRILL_PROP_CREATEON, msg.get(i).getCreatedon());
        ih.bind(COL_DRILL_PROP_CREATEDBY, msg.get(i).getCreatedby());
        ih.bind(COL_DRILL_PROP_UPDATEDON, msg.get(i).getUpdatedon());
        ih.bind(COL_DRILL_PROP_UPDATEBY, msg.get(i).getUpdatedby());
        ih.bind(COL_DRILL_PROP_DURATION, msg.get(i).getDuration());
        ih.bind(COL_DRILL_VELOCITY_MAXERROR, msg.get(i).getVelocitymaxerror());
        ih.bind(COL_DRILL_TYPE, msg.get(i).getType());

        // Insert the row into the database
        ih.execute();
      }

      getDb().setTransactionSuccessful();
    } finally {
      // End the insertion transaction

      getDb().endTransaction();
      getDb().setLockingEnabled(true);

      ih.close();

    }

  }

  /**
   * Single-row insert in its own transaction. Returns the new row's _pk for updateDrillValue, or
   * -1 when the insert failed (any exception is only printed). A NULL syncedon keeps the row in
   * getDrillValueSynceNull until updateDrillValue marks it.
   */
  public long insertDrillValue(DrillValueBean msg) {
    // Stays -1 when the insert fails or anything before it throws.
    long id = -1;
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_DRILL_VALUE_ID, msg.getDrillvalueid());
      values.put(COLUMN_DRILL_VALUE_DRILLID, msg.getDrillid());
      values.put(COLUMN_DRILL_VALUE_SKILLID, msg.getSkillid());
      values.put(COLUMN_DRILL_VALUE_PARTYID, msg.getPartyid());
      values.put(COLUMN_DRILL_VALUE_UUID, msg.getUuid());
      values.put(COLUMN_DRILL_VALUE_SEASONID, msg.getSeasonid());
      values.put(COLUMN_DRILL_VALUE_ACCURACY, msg.getAccuracy());
      values.put(COLUMN_DRILL_VALUE_BOUNDARY, msg.getBoundary());
      values.put(COLUMN_DRILL_VALUE_ELAPSED, msg.getElapsed());
      values.put(COLUMN_DRILL_VALUE_FOCUS, msg.getFocus());
      values.put(COLUMN_DRILL_VALUE_VELOCITY, msg.getVelocity());
      values.put(COLUMN_DRILL_VALUE_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_DRILL_VALUE_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_DRILL_VALUE_UPDATEON, msg.getUpdatedon());
      values.put(COLUMN_DRILL_VALUE_UPDATEBY, msg.getUpdatedby());
      values.put(COLUMN_DRILL_VALUE_SYNCEDON, msg.getSyncedon());
      values.put(COLUMN_DRILL_TYPE, msg.getType());




      // insert reports a constraint failure by returning -1 rather than throwing. In that case the
      // transaction still commits, with no new row.
      id = getDb().insert(DRILLVALUE_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      // The message only goes to standard output, so the caller sees just the -1.
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
    return id;
  }

  /**
   * Inserts one team in its own transaction. Any exception is printed and swallowed, so the caller
   * cannot tell whether the row was written.
   */
  public void insertTeam(TeamBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_TEAM_ID, msg.getTeamid());
      values.put(COLUMN_TEAM_NAME, msg.getName());
      values.put(COLUMN_TEAM_CLUBID, msg.getClubid());
      values.put(COLUMN_TEAM_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_TEAM_UPDATEDBY, msg.getUpdatedby());
      values.put(COLUMN_TEAM_UPDATEDON, msg.getUpdatedon());
      values.put(COLUMN_TEAM_UPDATEDBY, msg.getUpdatedby());

      // The new _pk that insert returns is not passed back to the caller.
      getDb().insert(TEAM_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Adds a club row without checking for an existing one. Repeated calls grow the table, and
   * getClub keeps returning the last row.
   */
  public void insertClub(ClubBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_CLUB_ID, msg.getClubid());
      values.put(COLUMN_CLUB_NAME, msg.getName());
      values.put(COLUMN_CLUB_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_CLUB_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_CLUB_UPDATEBY, msg.getUpdatedby());
      values.put(COLUMN_CLUB_UPDATEON, msg.getUpdatedon());

      getDb().insert(CLUB_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }



  /**
   * Adds a party row. Nothing checks for an existing row with the same email, and the email-keyed
   * updates below change every row that matches.
   */
  public void insertParty(PartyBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_PARTY_ID, msg.getPartyid());
      values.put(COLUMN_PARTY_GENDERID, msg.getGenderid());
      values.put(COLUMN_PARTY_FIRSTNAME, msg.getFirstname());
      values.put(COLUMN_PARTY_LASTNAME, msg.getLastname());
      values.put(COLUMN_PARTY_EMAIL, msg.getEmail());
      values.put(COLUMN_PARTY_DOB, msg.getDob());
      values.put(COLUMN_PARTY_AGREEDON, msg.getAgreedon());
      values.put(COLUMN_PARTY_VALIDATEON, msg.getValidatedon());
      values.put(COLUMN_PARTY_SYNCEDON, msg.getSyncedon());
      values.put(COLUMN_PARTY_YOB, msg.getYob());
      values.put(COLUMN_PARTY_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_PARTY_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_PARTY_UPDATEDON, msg.getUpdatedon());
      values.put(COLUMN_PARTY_UPDATEBY, msg.getUpdatedby());
      values.put(COLUMN_COUNTRY_ID, msg.getCountryid());



      getDb().insert(PARTY_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Writes partyId into every Party row whose email equals the argument exactly, which is
   * case-sensitive. getParty, by contrast, compares lower-cased. The id arrives as text but the
   * column has INTEGER affinity, so "42" is stored as 42.
   */
  public void updatePartyId(String email,String partyId){
    try{
      // This getDb() call opens the handle when needed, so the bare db field used below is already
      // set when update runs. The same holds in each method that uses db directly.
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_PARTY_ID, partyId);

      // == is SQLite's equality operator, the same as =. The count of changed rows is not
      // returned.
      db.update(PARTY_TABLE, values, COLUMN_PARTY_EMAIL + " == ?", new String[]{email});
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Writes fixed values into seasonid and endon. There is no WHERE clause, so every Season row
   * changes: a table of three seasons ends with three rows that all have seasonid 3.
   */
  public void updateSeason(){
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_SEASON_ID, 3);
      values.put(COLUMN_SEASON_EDON, 1416527940000L);




      db.update(SEASON_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Sets the given id on every Club row, which fits getClub returning a single club.
   */
  public void updateClubId(int id){
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_CLUB_ID, id);

      db.update(CLUB_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Stores the validation value as text on each Party row whose email matches exactly.
   */
  public void updatePartyValidateON (String email, String validateON){
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_PARTY_VALIDATEON,validateON);




      db.update(PARTY_TABLE, values, COLUMN_PARTY_EMAIL + " == ?", new String[]{email});
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Overwrites first name, last name, year and date of birth, and syncedon on the rows matching
   * the email exactly. Columns not listed keep their values.
   */
  public void updatePartyData(String email, PartyBean partybean){
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_PARTY_FIRSTNAME,partybean.getFirstname());
      values.put(COLUMN_PARTY_LASTNAME,partybean.getLastname());
      values.put(COLUMN_PARTY_YOB,partybean.getYob());
      values.put(COLUMN_PARTY_DOB,partybean.getDob());
      values.put(COLUMN_PARTY_SYNCEDON,partybean.getSyncedon());



      db.update(PARTY_TABLE, values, COLUMN_PARTY_EMAIL + " == ?", new String[]{email});
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Writes only syncedon and partyid, on the rows matching the email exactly.
   */
  public void updatePartyData2(String email, PartyBean partybean){
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();

      values.put(COLUMN_PARTY_SYNCEDON,partybean.getSyncedon());
      values.put(COLUMN_PARTY_ID,partybean.getPartyid());






      db.update(PARTY_TABLE, values, COLUMN_PARTY_EMAIL + " == ?", new String[]{email});
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Updates a party's settings by partyid. The id is bound as text, but the column has INTEGER
   * affinity, so SQLite compares "7" as 7 and the row with partyid 7 matches.
   */
  public void updatePartyPropertyData(String partyId, PartyPropertyBean partybean) {
    try {
      getDb().beginTransaction();
      ContentValues values = new ContentValues();


      values.put(COLUMN_PARTYPROPERTY_COUNTRYID, partybean.getCountryCode());
      values.put(COLUMN_PARTYPROPERTY_COMPETITIVEYEARS, partybean.getCompetitiveyears());
      values.put(COLUMN_PARTYPROPERTY_RECREATIONALYEARS, partybean.getRecreationalyears());
      values.put(COLUMN_PARTYPROPERTY_WEIGHT, partybean.getWeight());
      values.put(COLUMN_PARTYPROPERTY_HEIGHT, partybean.getHeight());
      values.put(COLUMN_PARTYPROPERTY_SYNCEDON, partybean.getSyncedon());


      db.update(PARTYPROPERTY_TABLE, values, COLUMN_PARTYPROPERTY_PARTYID + " == ?", new String[]{partyId});
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Changes the rows whose syncedon is NULL, the unsynced rows that getPartyPropertySynceOn reads.
   */
  public void updatePartyPropertyData2(PartyPropertyBean partybean) {
    try {
      getDb().beginTransaction();
      ContentValues values = new ContentValues();


      values.put(COLUMN_PARTYPROPERTY_PARTYID, partybean.getPartyid());
      values.put(COLUMN_PARTYPROPERTY_SYNCEDON, partybean.getSyncedon());




      // Every pending row receives the same partyid and syncedon. If the bean's syncedon is
      // non-null, those rows stop being pending.
      db.update(PARTYPROPERTY_TABLE, values, COLUMN_PARTYPROPERTY_SYNCEDON + " is null", null);
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Sets the given partyId on every PartyProperty row, pending or not.
   */
  public void updatePartyIdPartyProperty(String partyId) {
    try {
      getDb().beginTransaction();
      ContentValues values = new ContentValues();


      values.put(COLUMN_PARTYPROPERTY_PARTYID, partyId);




      db.update(PARTYPROPERTY_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Marks one result row as synced and stamps the party id on it. The row is chosen by its _pk,
   * either as returned from insertDrillValue or as read into idPk by cursor2DrillValue. Returns
   * the number of rows changed: 1 when the key exists, 0 when it does not or the update threw.
   */
  public int updateDrillValue(String partyId,int pkDrill) {
    // The key is bound as text. _pk is INTEGER PRIMARY KEY, so "15" still matches row 15.
    String sPkdrill = String.valueOf(pkDrill);
    int result = 0;
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_DRILL_VALUE_PARTYID, partyId);
      // "Y" goes into a LONG column and, being non-numeric, is kept as text. Its only effect is to
      // make syncedon non-NULL.
      values.put(COLUMN_DRILL_VALUE_SYNCEDON, "Y");

      result  = db.update(DRILLVALUE_TABLE, values, COLUMN_DRILL_VALUE_IDPK + " == ?", new String[]{sPkdrill});
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
    return result;
  }

  // Active or Inactive
  public void updateDrillIsactive(String value, int drillId) {
    // Matches drillid alone, so the rows of every type for that drill get the same isactive value.
    // updateDrillData, by contrast, also matches type.
    String sDrillID = String.valueOf(drillId);
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_DRILL_ISACTIVE, value);


      db.update(DRILL_TABLE, values, COLUMN_DRILL_ID + " == ?", new String[]{sDrillID});
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Sets isactive on each Skill row with that skillid. Duplicate rows left by repeated bulk
   * inserts all change together.
   */
  public void updateSkillIsactive(String value, int id) {
    String sSkillID = String.valueOf(id);
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_SKILL_ISACTIVE, value);


      db.update(SKILL_TABLE, values, COLUMN_SKILL_ID + " == ?", new String[]{sSkillID});
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Overwrites the listed fields on the Skill rows with this skillid; the id itself is not
   * rewritten. Nothing is inserted when no row matches, so a new skill has to go through
   * insertDataSkill.
   */
  public void updateSkill(SkillBean dataBean, int skillId) {

    String sSkillID = String.valueOf(skillId);
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_SKILL_ISACTIVE, dataBean.getIsactive());
      values.put(COLUMN_SKILL_DESCRIPTION, dataBean.getDescription());
      values.put(COLUMN_SKILL_NAME, dataBean.getName());
      values.put(COLUMN_SKILL_CREATEDON, dataBean.getCreatedon());
      values.put(COLUMN_SKILL_CREATEDBY, dataBean.getCreatedby());
      values.put(COLUMN_SKILL_UPDATEON, dataBean.getUpdatedon());
      values.put(COLUMN_SKILL_UPDATEBY, dataBean.getUpdatedby());
      values.put(COLUMN_SKILL_SPORTID, dataBean.getSportid());




      // =? here means the same as the == ? form used in other filters.
      String filter = COLUMN_SKILL_ID + "=?";
      String[] args = new String[] { sSkillID };

      db.update(SKILL_TABLE,values,filter,args);

      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Updates the drill rows that match both drillid and the bean's type. type is written back with
   * the same value it was matched on, so it never changes here.
   */
  public void updateDrillData(DrillBean dataBean, int drillId) {

    String sDrillID = String.valueOf(drillId);
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_DRILL_ISACTIVE, dataBean.getIsactive());
      values.put(COLUMN_DRILL_SKILLID, dataBean.getSkillid());
      values.put(COLUMN_DRILL_NAME, dataBean.getName());
      values.put(COLUMN_DRILL_DESCRIPTION, dataBean.getDescription());
      values.put(COLUMN_DRILL_CREATEON, dataBean.getCreatedon());
      values.put(COLUMN_DRILL_CREATEDBY, dataBean.getCreatedby());
      values.put(COLUMN_DRILL_UPDATEDON, dataBean.getUpdatedon());
      values.put(COLUMN_DRILL_UPDATEBY, dataBean.getUpdatedby());
      values.put(COLUMN_DRILL_TYPE, dataBean.getType());



      String filter = COLUMN_DRILL_ID + "=? AND " + COLUMN_DRILL_TYPE + "=?";
      // ""+type turns the int into text. The type column has INTEGER affinity, so "2" matches rows
      // with type 2.
      String[] args = new String[] { sDrillID,""+dataBean.getType() };

      db.update(DRILL_TABLE,values,filter,args);

      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Uses the same drillid plus type match as updateDrillData, applied to the drill settings table.
   */
  public void updateDrillPropertyData(DrillPropertyBean dataBean, int drillId) {
    String sDrillID = String.valueOf(drillId);
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_DRILL_PROP_AGE, dataBean.getAge());
      values.put(COLUMN_DRILL_PROP_IMAGEURI, dataBean.getImageuri());
      values.put(COLUMN_DRILL_PROP_IMAGEURI_LARGE, dataBean.getImageuriLarge());
      values.put(COLUMN_DRILL_PROP_VIDEOURI, dataBean.getVideouri());
      values.put(COLUMN_DRILL_PROP_TUTORIALURI, dataBean.getTutorialuri());
      values.put(COLUMN_DRILL_PROP_ACCURACYMAXERROR, dataBean.getAccuracymaxerror());
      values.put(COLUMN_DRILL_PROP_BOUBDARYMAXERROR, dataBean.getBoundarymaxerror());
      values.put(COLUMN_DRILL_PROP_FOCUSMAXERROR, dataBean.getFocusmaxerror());
      values.put(COLUMN_DRILL_PROP_CREATEDBY, dataBean.getCreatedby());
      values.put(COLUMN_DRILL_PROP_UPDATEDON, dataBean.getUpdatedon());
      values.put(COLUMN_DRILL_PROP_UPDATEBY, dataBean.getUpdatedby());
      values.put(COLUMN_DRILL_PROP_DURATION, dataBean.getDuration());
      values.put(COLUMN_DRILL_VELOCITY_MAXERROR, dataBean.getVelocitymaxerror());
      values.put(COLUMN_DRILL_TYPE, dataBean.getType());



      String filter = COLUMN_DRILL_PROP_ID + "=? AND " + COLUMN_DRILL_TYPE + "=?";
      String[] args = new String[] { sDrillID,""+dataBean.getType() };

      db.update(DRILL_PROPERTY_TABLE,values,filter,args);

      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Stamps the same updatedon on every Drill row, because no filter is given.
   */
  public void updateDrillUpdateOn(long date) {
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_DRILL_UPDATEDON, date);


      db.update(DRILL_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }
  /**
   * Stamps the same updatedon on every Skill row, because no filter is given.
   */
  public void updateSkillUpdateOn(long date) {
    try {
      getDb().beginTransaction();

      ContentValues values = new ContentValues();

      values.put(COLUMN_SKILL_UPDATEON, date);


      db.update(SKILL_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }





  /**
   * Adds a settings row for a party. A null syncedon from the bean leaves the row pending for
   * getPartyPropertySynceOn and updatePartyPropertyData2.
   */
  public void insertPartyProperty(PartyPropertyBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_PARTYPROPERTY_PARTYID, msg.getPartyid());
      values.put(COLUMN_PARTYPROPERTY_SEASONID, msg.getSeasonid());
      values.put(COLUMN_PARTYPROPERTY_TEAMID, msg.getTeamid());
      values.put(COLUMN_PARTYPROPERTY_COUNTRYID, msg.getCountryCode());
      values.put(COLUMN_PARTYPROPERTY_COMPETITIVEYEARS, msg.getCompetitiveyears());
      values.put(COLUMN_PARTYPROPERTY_RECREATIONALYEARS, msg.getRecreationalyears());
      values.put(COLUMN_PARTYPROPERTY_WEIGHT, msg.getWeight());
      values.put(COLUMN_PARTYPROPERTY_HEIGHT, msg.getHeight());
      values.put(COLUMN_PARTYPROPERTY_SYNCEDON, msg.getSyncedon());
      values.put(COLUMN_PARTYPROPERTY_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_PARTYPROPERTY_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_PARTYPROPERTY_UPDATEDON, msg.getUpdatedon());
      values.put(COLUMN_PARTYPROPERTY_UPDATEDBY, msg.getUpdatedby());






      getDb().insert(PARTYPROPERTY_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Lists pending results of one type, meaning rows whose syncedon is NULL. type is an int, so
   * concatenating it puts only a number into the SQL: type 2 gives "... is null and type=2".
   */
  public List<DrillValueBean> getDrillValueSynceNull(int type) {
    List<DrillValueBean> result = new ArrayList<DrillValueBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILLVALUE_TABLE +
            " where "+ COLUMN_DRILL_VALUE_SYNCEDON  + " is null and type="+type, null);
    // The read loop shared by every query here. getCount is checked first so an empty result skips
    // moveToFirst; the do-while then visits each row once. An empty result gives an empty list,
    // never null.
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillValueBean q = cursor2DrillValue(c);
        result.add(q);
      } while (c.moveToNext());
    }
    // Each cursor is closed before returning, so the shared handle holds no open result windows.
    // The returned list is a separate copy that outlives the cursor.
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Every result row of all types and sync states, in table order.
   */
  public List<DrillValueBean> getDrillValue() {
    List<DrillValueBean> result = new ArrayList<DrillValueBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILLVALUE_TABLE , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillValueBean q = cursor2DrillValue(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * All results of one type, both pending and synced.
   */
  public List<DrillValueBean> getDrillTotalValue(int type) {
    List<DrillValueBean> result = new ArrayList<DrillValueBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILLVALUE_TABLE +
            " where  type="+type, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillValueBean q = cursor2DrillValue(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Results for one drill and type. Both ints are concatenated into the SQL as plain numbers.
   */
  public List<DrillValueBean> getDrillValue(int drillid, int type) {
    List<DrillValueBean> result = new ArrayList<DrillValueBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILLVALUE_TABLE +
            " where " + COLUMN_DRILL_VALUE_DRILLID + "=" + drillid + " and type="+type, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillValueBean q = cursor2DrillValue(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Filters nothing. It walks all Party rows and keeps overwriting q, so it returns the last row
   * in scan order, or null for an empty table.
   */
  public PartyBean getPartySyncedon() {
    PartyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Party "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2Party(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Returns the last row with exactly this email whose syncedon is NULL, or null if there is none.
   * isnull is SQLite's postfix form of IS NULL. String.valueOf turns a null email into the text
   * "null".
   */
  public PartyBean getPartySyncedon(String email) {
    PartyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Party WHERE email=? and syncedon "+ "isnull"  , new String[]{String.valueOf(email)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2Party(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }
  /**
   * Case-insensitive email lookup: both sides are lower-cased, so an argument "ABC" finds a row
   * stored as "abc". A null email throws at toLowerCase. With several matches, the last one
   * scanned is returned.
   */
  public PartyBean getParty(String email) {
    String s = email.toLowerCase();
    PartyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Party WHERE lower(email)=?", new String[]{s});
    if ((c.getCount() > 0) && (c.moveToFirst())) {

      do {
          q = cursor2Party(c);
        } while (c.moveToNext());
      }


    if (c != null  && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }


  /**
   * Settings for one drill and type. The drillId text matches the INTEGER drillid column through
   * its affinity. Every matching row is returned, so a drill stored with several ages gives
   * several beans.
   */
  public List<DrillPropertyBean> getDrillProperty(String drillId, int  type) {
    List<DrillPropertyBean> result = new ArrayList<DrillPropertyBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILL_PROPERTY_TABLE +
            " where " + COLUMN_DRILL_PROP_ID + "=? and type=" + type, new String[]{String.valueOf(drillId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillPropertyBean q = cursor2DrillProperty(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * All settings rows of one type, across drills and ages.
   */
  public List<DrillPropertyBean> getDrillPropertyAll(int type) {
    List<DrillPropertyBean> result = new ArrayList<DrillPropertyBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILL_PROPERTY_TABLE +
        " where type=" + type, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillPropertyBean q = cursor2DrillProperty(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Joins each SkillProperty row to the Skill rows with the same skillid. A property with no skill
   * is left out, and one with two skill rows appears twice. SELECT * lists SkillProperty's columns
   * first, then Skill's. Both tables share names like createdon and updatedby, so the mapper's
   * later Skill value overwrites the property's.
   */
  public List<SkillPropertyBean> getSkillProperty() {
    List<SkillPropertyBean> result = new ArrayList<SkillPropertyBean>();
    Cursor c = getDb().rawQuery("Select * from " + SKILL_PROPERTY_TABLE +" , "+ SKILL_TABLE + " where "+SKILL_TABLE+"."+ COLUMN_SKILL_ID + "=" +SKILL_PROPERTY_TABLE+"."+ COLUMN_SKILLPROPERTY_ID , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SkillPropertyBean q = cursor2SkillProperty(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }


  /**
   * All Skill rows with that id, duplicates included.
   */
  public List<SkillBean> getSkillFilter(int skillID) {
    List<SkillBean> result = new ArrayList<SkillBean>();
    Cursor c = getDb().rawQuery("Select * from " + SKILL_TABLE +
        " where " + COLUMN_SKILL_ID + "=" + skillID, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SkillBean q = cursor2Skill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Takes a comma-separated id list and binds each piece as its own parameter: "3, 5,7" gives the
   * args "3", "5", "7" and the clause skillid in (?,?,?). GROUP BY returns one row per id even
   * when the table holds duplicates; the other columns come from one of that id's rows. An empty
   * string gives one "" argument, which matches nothing.
   */
  public List<SkillBean> getSkillFilter(String ids) {
    List<SkillBean> result = new ArrayList<SkillBean>();
    String[] idArgs = String.valueOf(ids).split(",");
    StringBuilder placeholders = new StringBuilder();
    for (int i = 0; i < idArgs.length; i++) {
      // Trimming removes the space after each comma, so " 5" is bound as "5".
      idArgs[i] = idArgs[i].trim();
      if (i > 0) {
        placeholders.append(",");
      }
      placeholders.append("?");
    }
    Cursor c = getDb().rawQuery("Select * from " + SKILL_TABLE +
            " WHERE skillid in ("+placeholders+") group by skillid"  , idArgs);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SkillBean q = cursor2Skill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Every Skill row in table order, duplicates included.
   */
  public List<SkillBean> getSkill() {
    List<SkillBean> result = new ArrayList<SkillBean>();
    Cursor c = getDb().rawQuery("Select * from " + SKILL_TABLE , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SkillBean q = cursor2Skill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }


  /**
   * One bean per distinct drillid, across all types. Only drillid, createdon and updatedon are
   * set. The dates are neither grouped nor aggregated, so they come from one of that drill's rows.
   */
  public List<DrillBean> getArrayDrill() {
    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("select drillid,createdon,updatedon from " + DRILL_TABLE +
             " group by "+COLUMN_DRILL_ID, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Distinct drill ids only. Every other bean field keeps its default, because cursor2Drill sets
   * only the fields whose columns are present.
   */
  public List<DrillBean> getArrayOnlyDrillID() {

    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("select "+COLUMN_DRILL_ID+" from " + DRILL_TABLE +
            " group by "+COLUMN_DRILL_ID, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Uses Drill rows to list the distinct skill ids. Each comes back as a DrillBean carrying
   * skillid and the dates from one of its rows.
   */
  public List<DrillBean> getArraySkill() {

    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("select "+COLUMN_DRILL_SKILLID+" ,createdon,updatedon from " + DRILL_TABLE +
        " group by "+COLUMN_DRILL_SKILLID, null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Groups on the id and both dates, so a skill appears once per distinct date pair. Two rows for
   * skill 4 with different updatedon values give two beans for 4.
   */
  public List<SkillBean> getArraySkill2() {
    List<SkillBean> result = new ArrayList<SkillBean>();
    Cursor c = getDb().rawQuery("select "+COLUMN_SKILL_ID+","+COLUMN_SKILL_CREATEDON + ","+COLUMN_SKILL_UPDATEON+" from " + SKILL_TABLE +
        " group by "+COLUMN_SKILL_ID+","+COLUMN_SKILL_CREATEDON + ","+COLUMN_SKILL_UPDATEON, null);


    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SkillBean q = cursor2Skill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Drills of every type for one skill. The text argument is compared with the TEXT skillid
   * column, so "5" matches a stored "5" but "05" does not.
   */
  public List<DrillBean> getAllArrayDrill(String skillId) {
    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILL_TABLE +
        " where " + COLUMN_DRILL_SKILLID + "=?", new String[]{String.valueOf(skillId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Drills of one type, sorted by skillid. skillid is a TEXT column, so the order is textual and
   * "10" sorts before "9".
   */
  public List<DrillBean> getArrayDrillType(int type) {
    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILL_TABLE +
        " where " + COLUMN_DRILL_TYPE + "=" + type + " order by "+ COLUMN_DRILL_SKILLID , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Drills for one skill and one type. The skill id is compared as text; the type is concatenated
   * as a number.
   */
  public List<DrillBean> getArrayDrill(String skillId, int type) {
    List<DrillBean> result = new ArrayList<DrillBean>();
    Cursor c = getDb().rawQuery("Select * from " + DRILL_TABLE +
            " where " + COLUMN_DRILL_SKILLID + "=? and "+ COLUMN_DRILL_TYPE + "=" + type, new String[]{String.valueOf(skillId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        DrillBean q = cursor2Drill(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }

  /**
   * Finds the drill for a skill, drill id and type. If duplicates exist, the last one scanned is
   * returned; if none match, null.
   */
  public DrillBean getDrillDescription(String skillId, String drillId,int type) {
    DrillBean q = null;
    Cursor c = getDb().rawQuery("Select * from " + DRILL_TABLE +
            " where " + COLUMN_DRILL_SKILLID + "=? and "+ COLUMN_DRILL_ID + "=? and "+ COLUMN_DRILL_TYPE + "=" + type,
            new String[]{String.valueOf(skillId), String.valueOf(drillId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2Drill(c);
      } while (c.moveToNext());
    }

    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Runs the same query as getDrillDescription. The bean includes drillidpk because SELECT *
   * brings back _pk.
   */
  public DrillBean getDrillPKDescription(String skillId, String drillId,int type) {
    DrillBean q = null;
    Cursor c = getDb().rawQuery("Select * from " + DRILL_TABLE +
        " where " + COLUMN_DRILL_SKILLID + "=? and "+ COLUMN_DRILL_ID + "=? and "+ COLUMN_DRILL_TYPE + "=" + type,
        new String[]{String.valueOf(skillId), String.valueOf(drillId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2Drill(c);
      } while (c.moveToNext());
    }

    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Last settings row for that party, or null if there is none.
   */
  public PartyPropertyBean getPartyProperty(String partyId) {
    PartyPropertyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM PartyProperty WHERE partyid=?"  , new String[]{String.valueOf(partyId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2PartyProperty(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  // Efficiency rate per metric: 100 minus summed errors as a percentage of the summed maximum errors
  public StatBean getEffRate(String partyId,int age) {
    // Worked example for one metric: errors summing to 15 against maximum errors summing to 60
    // give 100 - 15/60*100 = 75. Each result row is paired with every property row of the same
    // drillid and this age, without matching type, and each pair adds to both sums. Without GROUP
    // BY the query yields exactly one row, so q is not null; with no matches, or a zero maximum
    // sum, the values are NULL.
    StatBean q = null;
    // Each sum is cast to real before the division, which keeps the fraction. Integer division
    // would turn 15/60 into 0.
    Cursor c = getDb().rawQuery("Select cast((100-(cast(sum(dv.accuracy) as real)) / cast(sum(dp.accuracymaxerror) as real) * 100) as real) as Accuracy, " +
            "cast((100-(cast(sum(dv.boundary) as real)) / cast(sum(dp.boundarymaxerror) as real) * 100) as real) as Boundary, " +
            "cast((100-(cast(sum(dv.focus) as real)) / cast(sum(dp.focusmaxerror) as real) * 100) as real) as Focus, "+
            "cast((100-(cast(sum(dv.velocity) as real)) / cast(sum(dp.velocitymaxerror) as real) * 100) as real) as Velocity " +
            "from drillvalue as dv inner join drillproperty as dp " +
            "on dv.drillid = dp.drillid " +
            "where dv.partyid =? and dp.age =" + age, new String[]{String.valueOf(partyId)});
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2EffRate(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Last pending settings row, meaning one whose syncedon is NULL, or null when nothing is
   * pending.
   */
  public PartyPropertyBean getPartyPropertySynceOn() {
    PartyPropertyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM PartyProperty WHERE syncedon is null" , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2PartyProperty(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Reads PartyProperty, not Season, with the same pending filter as getPartyPropertySynceOn, and
   * returns its last row or null.
   */
  public PartyPropertyBean getSeasonId() {
    PartyPropertyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM PartyProperty WHERE syncedon is null" , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2PartyProperty(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }
  /**
   * Last Club row in scan order, or null for an empty table.
   */
  public ClubBean getClub() {
    ClubBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Club "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2Club(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }
  /**
   * Maps columns by name, so it works with any column order and skips columns it does not know,
   * such as _pk. createdon and updatedon are read as strings, so a stored number 1700 comes back
   * as "1700".
   */
  private ClubBean cursor2Club(Cursor c) {
    ClubBean result = new ClubBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_CLUB_ID.equals(columnName)) {
        result.setClubid(c.getInt(i));
      } else if (COLUMN_CLUB_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      } else if (COLUMN_CLUB_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      } else if (COLUMN_CLUB_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      } else if (COLUMN_CLUB_UPDATEBY.equals(columnName)) {
        result.setUpdatedby(c.getInt(i));
      } else if (COLUMN_CLUB_UPDATEON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }
    }
    return result;
  }


  /**
   * Last row of the whole PartyProperty table, whatever its party or sync state, or null.
   */
  public PartyPropertyBean getPartyProperty() {
    PartyPropertyBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM PartyProperty "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2PartyProperty(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Every season in table order, each converted by cursor2SeasonBean.
   */
  public List<SeasonBean> getSeason() {
    List<SeasonBean> result = new ArrayList<SeasonBean>();
    Cursor c = getDb().rawQuery("SELECT * FROM Season "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SeasonBean q = cursor2SeasonBean(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Every sport in table order.
   */
  public List<SportBean> getSports() {
    List<SportBean> result = new ArrayList<SportBean>();
    Cursor c = getDb().rawQuery("SELECT * FROM Sport "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        SportBean q = cursor2Sports(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * SQLite table names are case-insensitive, so "team" reads the Team table.
   */
  public List<TeamBean> getTeam() {
    List<TeamBean> result = new ArrayList<TeamBean>();
    Cursor c = getDb().rawQuery("SELECT * FROM team "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        TeamBean q = cursor2Team(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;
  }
  /**
   * Maps the Team columns by name. Dates are read as strings and ids as ints.
   */
  private TeamBean cursor2Team(Cursor c) {
    TeamBean result = new TeamBean();
    int columnsCount = c.getColumnCount();

    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_TEAM_ID.equals(columnName)) {
        result.setTeamid(c.getInt(i));
      } else if (COLUMN_TEAM_CLUBID.equals(columnName)) {
        result.setClubid(c.getInt(i));
      } else if (COLUMN_TEAM_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      }else if (COLUMN_TEAM_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_TEAM_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      }else if (COLUMN_TEAM_UPDATEDON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_TEAM_UPDATEDBY.equals(columnName)) {
        result.setUpdatedby(c.getInt(i));
      }
    }
    return result;
  }


  /**
   * Maps the Sport columns by name, in the same way as cursor2Team.
   */
  private SportBean cursor2Sports(Cursor c) {
    SportBean result = new SportBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_SPORT_ID.equals(columnName)) {
        result.setSportid(c.getInt(i));
      } else if (COLUMN_SPORT_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      } else if (COLUMN_SPORT_DESCRIPTION.equals(columnName)) {
        result.setDescription(c.getString(i));
      }else if (COLUMN_SPORT_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_SPORT_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      }else if (COLUMN_SPORT_UPDATEDON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_SPORT_UPDATEDBY.equals(columnName)) {
        result.setUpdatedby(c.getInt(i));
      }
    }
    return result;
  }


  /**
   * Returns the last Season row in scan order, or null for an empty table.
   */
  public SeasonBean getSeasonFilterAll() {
    SeasonBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Season "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2SeasonBean(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }

  /**
   * Finds the season that contains currentDate, with both ends inclusive: for starton 100 and
   * endon 200, dates 100 through 200 match and 201 does not. If seasons overlap, the last one
   * scanned wins; if none match, the result is null.
   */
  public SeasonBean getSeasonFilterDeprecate(long currentDate) {
    SeasonBean q = null;
    Cursor c = getDb().rawQuery("SELECT * FROM Season where starton<="+currentDate+" and endon>="+currentDate  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        q = cursor2SeasonBean(c);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return q;
  }
  /**
   * Maps the Season columns by name. starton and endon are read as strings even though they are
   * compared as numbers in SQL.
   */
  private SeasonBean cursor2SeasonBean(Cursor c) {
    SeasonBean result = new SeasonBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_SEASON_ID.equals(columnName)) {
        result.setSeasonid(c.getInt(i));
      } else if (COLUMN_SEASON_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      } else if (COLUMN_SEASON_DESCRIPTION.equals(columnName)) {
        result.setDescription(c.getString(i));
      }else if (COLUMN_SEASON_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      } else if (COLUMN_SEASON_STARTON.equals(columnName)) {
        result.setStarton(c.getString(i));
      }else if (COLUMN_SEASON_EDON.equals(columnName)) {
        result.setEndon(c.getString(i));
      }else if (COLUMN_SEASON_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      }else if (COLUMN_SEASON_UPDATEDON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_SEASON_UPDATEDBY.equals(columnName)) {
        result.setUpdatedby(c.getInt(i));
      }
    }
    return result;

  }


  /**
   * Matches the aliases that getEffRate gives its four computed columns, so renaming an alias
   * there means changing it here too. getInt drops the fraction, so 83.33 is stored as 83.
   */
  private StatBean cursor2EffRate(Cursor c) {
    StatBean result = new StatBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if ("Accuracy".equals(columnName)) {
        result.setAccuracy(c.getInt(i));
      } else if ( "Boundary".equals(columnName)) {
        result.setBoundary(c.getInt(i));
      } else if ( "Focus".equals(columnName)) {
        result.setFocus(c.getInt(i));
      }else if ("Velocity".equals(columnName)) {
        result.setVelocity(c.getInt(i));
      }
    }
    return result;
  }
  /**
   * Sets only the fields whose columns are in the result. That lets the narrow group-by queries
   * reuse it.
   */
  private DrillBean cursor2Drill(Cursor c) {
    DrillBean result = new DrillBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_DRILL_ID.equals(columnName)) {
        result.setDrillid(c.getInt(i));
      } else if (COLUMN_DRILL_SKILLID.equals(columnName)) {
        result.setSkillid(c.getInt(i));
      } else if (COLUMN_DRILL_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      }else if (COLUMN_DRILL_DESCRIPTION.equals(columnName)) {
        result.setDescription(c.getString(i));
      }else if (COLUMN_DRILL_ISACTIVE.equals(columnName)) {
        result.setIsactive(c.getString(i));
      }else if (COLUMN_DRILL_IDPK.equals(columnName)) {
        // Copies the row key into drillidpk, so callers get the specific row as well as the shared
        // drillid.
        result.setDrillidpk(c.getInt(i));
      }else if (COLUMN_DRILL_CREATEON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_DRILL_UPDATEDON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_DRILL_TYPE.equals(columnName)){
        result.setType(c.getInt(i));
      }else if (COLUMN_DRILL_STAGE.equals(columnName)){
        result.setStage(c.getString(i));
      }
    }
    return result;
  }

  /**
   * Also reads the skill name, which is present only when the query joins Skill, as
   * getSkillProperty does.
   */
  private SkillPropertyBean cursor2SkillProperty(Cursor c) {
    SkillPropertyBean result = new SkillPropertyBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_SKILLPROPERTY_ID.equals(columnName)) {
        result.setSkillid(c.getInt(i));
      } else if (COLUMN_SKILLPROPERTY_AGE.equals(columnName)) {
        result.setAge(c.getInt(i));
      } else if (COLUMN_SKILLPROPERTY_MAXPOINT.equals(columnName)) {
        result.setMaxpoints(c.getInt(i));
      }else if (COLUMN_SKILLPROPERTY_MINPOINT.equals(columnName)) {
        result.setMinpoints(c.getInt(i));
      }else if (COLUMN_SKILLPROPERTY_AVGPOINTS.equals(columnName)) {
        // avgpoints is a DECIMAL column but is read with getInt, so 7.8 comes back as 7.
        result.setAvgpoints(c.getInt(i));
      }else if (COLUMN_SKILLPROPERTY_PARTYPOINTS.equals(columnName)) {
        result.setPartypoints(c.getInt(i));
      }else if (COLUMN_SKILLPROPERTY_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_SKILLPROPERTY_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      }else if (COLUMN_SKILLPROPERTY_UPDATEDON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_SKILLPROPERTY_UPDATEDBY.equals(columnName)) {
        result.setUpdatedby(c.getInt(i));
      }else if (COLUMN_SKILL_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      }
    }
    return result;
  }

  /**
   * Maps the DrillProperty columns by name. URIs are read as strings, and the error limits,
   * duration and type as ints.
   */
  private DrillPropertyBean cursor2DrillProperty(Cursor c) {
    DrillPropertyBean result = new DrillPropertyBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_DRILL_PROP_ID.equals(columnName)) {
        result.setDrillid(c.getInt(i));
      } else if (COLUMN_DRILL_PROP_AGE.equals(columnName)) {
        result.setAge(c.getInt(i));
      } else if (COLUMN_DRILL_PROP_VIDEOURI.equals(columnName)) {
        result.setVideouri(c.getString(i));
      }else if (COLUMN_DRILL_PROP_IMAGEURI.equals(columnName)) {
        result.setImageuri(c.getString(i));
      }else if (COLUMN_DRILL_PROP_IMAGEURI_LARGE.equals(columnName)) {
        result.setImageuriLarge(c.getString(i));
      }else if (COLUMN_DRILL_PROP_TUTORIALURI.equals(columnName)) {
        result.setTutorialuri(c.getString(i));
      }else if (COLUMN_DRILL_PROP_ACCURACYMAXERROR.equals(columnName)) {
        result.setAccuracymaxerror(c.getInt(i));
      }else if (COLUMN_DRILL_PROP_BOUBDARYMAXERROR.equals(columnName)) {
        result.setBoundarymaxerror(c.getInt(i));
      }else if (COLUMN_DRILL_PROP_BOUBDARYMAXERROR.equals(columnName)) {
        result.setBoundarymaxerror(c.getInt(i));
      }else if (COLUMN_DRILL_PROP_FOCUSMAXERROR.equals(columnName)) {
        result.setFocusmaxerror(c.getInt(i));
      }else if (COLUMN_DRILL_VELOCITY_MAXERROR.equals(columnName)) {
        result.setVelocitymaxerror(c.getInt(i));
      }else if (COLUMN_DRILL_PROP_DURATION.equals(columnName)) {
        result.setDuration(c.getInt(i));
      }else if (COLUMN_DRILL_TYPE.equals(columnName)) {
        result.setType(c.getInt(i));
      }
    }
    return result;
  }



  /**
   * Copies _pk into idPk, the key that updateDrillValue later uses. elapsed is read with getDouble
   * to keep its fraction.
   */
  private DrillValueBean cursor2DrillValue(Cursor c) {
    DrillValueBean result = new DrillValueBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_DRILL_VALUE_ID.equals(columnName)) {
        result.setDrillvalueid(c.getInt(i));
      } else if (COLUMN_DRILL_VALUE_DRILLID.equals(columnName)) {
        result.setDrillid(c.getInt(i));
      } else if (COLUMN_DRILL_VALUE_SKILLID.equals(columnName)) {
        result.setSkillid(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_PARTYID.equals(columnName)) {
        result.setPartyid(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_UUID.equals(columnName)) {
        result.setUuid(c.getString(i));
      }else if (COLUMN_DRILL_VALUE_SEASONID.equals(columnName)) {
        result.setSeasonid(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_ACCURACY.equals(columnName)) {
        result.setAccuracy(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_BOUNDARY.equals(columnName)) {
        result.setBoundary(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_ELAPSED.equals(columnName)) {
        result.setElapsed(c.getDouble(i));
      }else if (COLUMN_DRILL_VALUE_FOCUS.equals(columnName)) {
        result.setFocus(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_VELOCITY.equals(columnName)) {
        result.setVelocity(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_DRILL_VALUE_CREATEDBY.equals(columnName)) {
        result.setCreatedby(c.getInt(i));
      }else if (COLUMN_DRILL_VALUE_UPDATEON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }else if (COLUMN_DRILL_VALUE_UPDATEBY.equals(columnName)) {
        result.setUpdatedby(c.getString(i));
      }else if (COLUMN_DRILL_VALUE_SYNCEDON.equals(columnName)) {
        result.setSyncedon(c.getString(i));
      }else if (COLUMN_DRILL_VALUE_IDPK.equals(columnName)){
        result.setIdPk(c.getInt(i));
      }else if (COLUMN_DRILL_TYPE.equals(columnName)){
        result.setType(c.getInt(i));
      }
    }
    return result;
  }

  /**
   * Maps Skill rows by name. It also serves the narrow getArraySkill2 query, which supplies only
   * three columns.
   */
  private SkillBean cursor2Skill(Cursor c) {
    SkillBean result = new SkillBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++) {
      String columnName = c.getColumnName(i);
      if (COLUMN_SKILL_ID.equals(columnName)) {
        result.setSkillid(c.getInt(i));
      } else if (COLUMN_SKILL_SPORTID.equals(columnName)) {
        result.setSportid(c.getInt(i));
      } else if (COLUMN_SKILL_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      } else if (COLUMN_SKILL_DESCRIPTION.equals(columnName)) {
        result.setDescription(c.getString(i));
      } else if (COLUMN_SKILL_ISACTIVE.equals(columnName)) {
        result.setIsactive(c.getString(i));
      }else if (COLUMN_SKILL_CREATEDON.equals(columnName)) {
        result.setCreatedon(c.getString(i));
      }else if (COLUMN_SKILL_UPDATEON.equals(columnName)) {
        result.setUpdatedon(c.getString(i));
      }
    }
    return result;
  }






  /**
   * Maps the Party columns by name. dob is read as a string and yob as an int.
   */
  private PartyBean cursor2Party(Cursor c) {
    PartyBean result = new PartyBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_PARTY_FIRSTNAME.equals(columnName)) {
        result.setFirstname(c.getString(i));
      } else if (COLUMN_PARTY_LASTNAME.equals(columnName)) {
        result.setLastname(c.getString(i));
      } else if (COLUMN_PARTY_YOB.equals(columnName)) {
        result.setYob(c.getInt(i));
      }else if (COLUMN_PARTY_DOB.equals(columnName)) {
        result.setDob(c.getString(i));
      }else if (COLUMN_PARTY_GENDERID.equals(columnName)) {
        result.setGenderid(c.getInt(i));
      }else if (COLUMN_PARTY_EMAIL.equals(columnName)) {
        result.setEmail(c.getString(i));
      }else if (COLUMN_COUNTRY_ID.equals(columnName)) {
        result.setCountryid(c.getString(i));
      }
    }
    return result;
  }

  /**
   * weight and height are DECIMAL columns read as strings, so 70.5 comes back as "70.5".
   */
  private PartyPropertyBean cursor2PartyProperty(Cursor c) {
    PartyPropertyBean result = new PartyPropertyBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_PARTYPROPERTY_COUNTRYID.equals(columnName)) {
        result.setCountryCode(c.getString(i));
      } else if (COLUMN_PARTYPROPERTY_COMPETITIVEYEARS.equals(columnName)) {
        result.setCompetitiveyears(c.getInt(i));
      } else if (COLUMN_PARTYPROPERTY_RECREATIONALYEARS.equals(columnName)) {
        result.setRecreationalyears(c.getInt(i));
      }else if (COLUMN_PARTYPROPERTY_WEIGHT.equals(columnName)) {
        result.setWeight(c.getString(i));
      }else if (COLUMN_PARTYPROPERTY_HEIGHT.equals(columnName)) {
        result.setHeight(c.getString(i));
      }
    }
    return result;
  }
  /**
   * Overwrites every Season row with the bean's values and returns how many rows changed. 0 means
   * the table was empty or the update threw; in either case nothing was written.
   */
  public int updateSeason(SeasonBean msg) {
    int result = 0;
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_SEASON_ID, msg.getSeasonid());
      values.put(COLUMN_SEASON_NAME, msg.getName());
      values.put(COLUMN_SEASON_DESCRIPTION, msg.getDescription());
      values.put(COLUMN_SEASON_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_SEASON_STARTON, msg.getStarton());
      values.put(COLUMN_SEASON_EDON, msg.getEndon());
      values.put(COLUMN_SEASON_CREATEDBY, msg.getCreatedby());
      // There is no WHERE clause, so with two stored seasons both become copies of this one.
      result =  db.update(SEASON_TABLE, values, null, null);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());

    } finally {
      getDb().endTransaction();
    }
    return result;
  }

  /**
   * Adds one season row in its own transaction. Exceptions are printed and swallowed.
   */
  public void insertSeasons(SeasonBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_SEASON_ID, msg.getSeasonid());
      values.put(COLUMN_SEASON_NAME, msg.getName());
      values.put(COLUMN_SEASON_DESCRIPTION, msg.getDescription());
      values.put(COLUMN_SEASON_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_SEASON_STARTON, msg.getStarton());
      values.put(COLUMN_SEASON_EDON, msg.getEndon());
      values.put(COLUMN_SEASON_CREATEDBY, msg.getCreatedby());


      getDb().insert(SEASON_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Adds one training entry. The new row gets its _pk from SQLite, since this table has no
   * separate id.
   */
  public void insertTrain(TrainBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_TRAIN_SKILLID, msg.getSkillId());
      values.put(COLUMN_TRAIN_RANK, msg.getRank());
      values.put(COLUMN_TRAIN_TRAINED, msg.getTrained());
      values.put(COLUMN_TRAIN_NAME, msg.getName());
      values.put(COLUMN_TRAIN_LEVEL, msg.getLevel());

      getDb().insert(TRAIN_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Adds one sport row in its own transaction. Exceptions are printed and swallowed.
   */
  public void insertSports(SportBean msg) {
    try{
      getDb().beginTransaction();
      ContentValues values = new ContentValues();
      values.put(COLUMN_SPORT_ID, msg.getSportid());
      values.put(COLUMN_SPORT_NAME, msg.getName());
      values.put(COLUMN_SPORT_DESCRIPTION, msg.getDescription());
      values.put(COLUMN_SPORT_CREATEDON, msg.getCreatedon());
      values.put(COLUMN_SPORT_CREATEDBY, msg.getCreatedby());
      values.put(COLUMN_SPORT_UPDATEDON, msg.getUpdatedon());
      values.put(COLUMN_SPORT_UPDATEDBY, msg.getUpdatedby());



      getDb().insert(SPORTBEAN_TABLE, null, values);
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Deletes the settings rows of one type. The text argument is compared with the INTEGER type
   * column through affinity, so "2" removes the rows with type 2. Returns the number of rows
   * removed, or 0 if the delete threw.
   */
  public int deleteDrillPropertyTable(String type) {

    int result = 0 ;

    try{
      getDb().beginTransaction();
      result =  db.delete(DRILL_PROPERTY_TABLE, COLUMN_DRILL_TYPE + " == ?", new String[]{type});
      getDb().setTransactionSuccessful();

    }catch (Exception e){
      System.out.println(e.getMessage());

    } finally {
      getDb().endTransaction();
    }
    return result;
  }

  /**
   * Deletes drills of one type, with the same text-to-integer comparison as
   * deleteDrillPropertyTable. Exceptions propagate to the caller.
   */
  public int deleteDrill(String type) {


    int result = 0 ;

    // beginTransaction sits before the try, so if it fails, endTransaction is never called for a
    // transaction that did not begin.
    getDb().beginTransaction();
    try {
      result =  db.delete(DRILL_TABLE, COLUMN_DRILL_TYPE + " == ?", new String[]{type});
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

    return result;
  }
  /**
   * Removes the drills of every type in one transaction. An exception reaches the caller after
   * endTransaction has rolled back.
   */
  public int deleteDrill() {


    int result = 0 ;

    getDb().beginTransaction();
    try {
      result =  getDb().delete(DRILL_TABLE, null,null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

    return result;
  }
  /**
   * Clears every recorded result, pending ones included, and returns what delete reports.
   */
  public int deleteDrillValue() {


    int result = 0 ;

    getDb().beginTransaction();
    try {
      result =  getDb().delete(DRILLVALUE_TABLE, null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

    return result;
  }
  /**
   * Clears every training entry in one transaction.
   */
  public int deleteTrain() {


    int result = 0 ;

    getDb().beginTransaction();
    try {
      result =  getDb().delete(TRAIN_TABLE, null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

    return result;
  }
  /**
   * Clears every skill point row in one transaction. Exceptions propagate after the rollback.
   */
  public void deleteSkillProperty() {


    getDb().beginTransaction();
    try {
      getDb().delete(SKILL_PROPERTY_TABLE, null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

  }
  /**
   * Clears every Skill row in one transaction. Exceptions propagate after the rollback.
   */
  public void deleteSkill() {


    getDb().beginTransaction();
    try {
      getDb().delete(SKILL_TABLE, null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }

  }


  /**
   * Every training entry in table order, each converted by cursor2Train.
   */
  public List<TrainBean> getTrain() {
    List<TrainBean> result = new ArrayList<TrainBean>();
    Cursor c = getDb().rawQuery("SELECT * FROM Train "  , null);
    if ((c.getCount() > 0) && (c.moveToFirst())) {
      do {
        TrainBean q = cursor2Train(c);
        result.add(q);
      } while (c.moveToNext());
    }
    if (c != null && !c.isClosed()) {
      c.deactivate();
      c.close();
    }
    return result;

  }

  /**
   * level is an INTEGER column read as a string, so 3 comes back as "3".
   */
  private TrainBean cursor2Train(Cursor c) {
    TrainBean result = new TrainBean();
    int columnsCount = c.getColumnCount();
    for (int i = 0; i < columnsCount; i++){
      String columnName = c.getColumnName(i);
      if (COLUMN_TRAIN_SKILLID.equals(columnName)) {
        result.setSkillId(c.getInt(i));
      } else if (COLUMN_TRAIN_RANK.equals(columnName)) {
        result.setRank(c.getInt(i));
      } else if (COLUMN_TRAIN_TRAINED.equals(columnName)) {
        result.setTrained(c.getInt(i));
      }else if (COLUMN_TRAIN_LEVEL.equals(columnName)) {
        result.setLevel(c.getString(i));
      }else if (COLUMN_TRAIN_NAME.equals(columnName)) {
        result.setName(c.getString(i));
      }

    }
    return result;
  }





}
