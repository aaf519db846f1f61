/*
 * Static helper state and utilities for a game wrapper: it resolves configuration values, gathers
 * device, locale and network facts, handles runtime permissions, builds legal-document links and
 * stores age and gender answers. Configuration flows from getAppProperty through LoadServices and
 * getAllValuesContentFile into DecryptValuesContent and readContentFile, and the decrypted "key:
 * value" lines are parsed once into the shared properties table that later lookups read.
 * SetValuesNIH fills the IGP, GGI, platform, product and client codes from a string that
 * CheckInjectedValues finds in SharedPreferences, a raw resource or a system APK, and the
 * getDynamic getters cache those fields. Every field is static and shared without locking, except
 * that the HDIDFV, age-gate and gender-gate methods are synchronized. setContext must run before
 * any method that reads appContext directly, since those methods dereference it or fall back to
 * defaults.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.GAND.GloftSOMP.GLUtils.DefReader;
import com.solsatra.android.GAND.GloftSOMP.GLUtils.Device;
import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PermissionPlugin;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint({"NewApi"})
public class UtilsWrapper
{
  // Set only by setContext. getAppProperty, getSimCountry, HasSim, getDeviceLanguage,
  // getDeviceCountry, setGameLanguage and CheckInjectedValues read this field, while getContext()
  // returns the SUtils application context, so the two contexts can differ and both must be ready.
  private static Context appContext = null;
  // ggCodes, ggiCode and platformId are written together by SetValuesNIH; null means not yet
  // resolved, and the getDynamic getters treat null as a cache miss that triggers SetValuesNIH.
  public static String ggCodes;
  public static String ggiCode;
  public static String platformId;
  public static String productId;
  public static String clientId;

  // Together with loadFromRawResource this selects where getAppProperty looks: with both false it
  // reads Android string resources, and with either true it reads the parsed properties table. The
  // defaults select the table.
  public static boolean loadFromMetaInf = false;
  public static boolean loadFromRawResource = true;
  // Decrypted content split into lines; null until DecryptValuesContent runs, and
  // getValueOfParameterContentFile needs it filled first.
  public static String[] contentLines;

  // Maps each key to the text after the first colon of its content line. LoadServices fills it
  // only while it is empty, and a later line with the same key overwrites an earlier one.
  public static Hashtable properties = new Hashtable();

  // Passed as the key argument to DefReader.decrypt when SetValuesNIH decodes the injected values.
  public static String ggcGameCode = "AGMP";

  protected static String hdidfv = "";
  protected static String hdidfvVersion = "";
  // "-1" is the unset marker; while userAge holds it the link builders add neither user_age nor
  // gender.
  public static String userAge = "-1";
  public static String userGender = "";
  protected static String ageGate = "";
  protected static String genderGate = "";
  public static String marketingSite = "";

  public static String decryptionKey = "CONTENT_KEY_PLACEHOLDER";

  // languageIndex indexes this array; index 0 ("EN") is also the fallback when setGameLanguage
  // finds no match.
  public static final String[] languageCodes = { "EN", "DE", "FR", "IT", "SP", "BR", "PT", "JP", "CN", "KR", "RU", "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "SC", "ZH", "ES_LATAM" };

  public static int languageIndex = 0;

  public static boolean hasPhonePermission = false;
  public static boolean hasLocationPermission = false;
  public static boolean hasStoragePermission = false;
  public static boolean hasSmsPermission = false;
  public static boolean hasAccountPermission = false;

  public static int phonePermissionLevel = 0;
  public static int storagePermissionLevel = 0;
  public static int smsPermissionLevel = 0;
  public static int locationPermissionLevel = 0;
  public static int accountPermissionLevel = 0;
  
  // checkAndRequestPermission polls this flag from the calling thread while other code clears it;
  // volatile makes the cleared value visible to the polling loop.
  public static volatile boolean waitingForPermission = false;

  // getGoogleAdIdStatus reports 0 only when this holds 0, so the initial -1 reports as 1.
  public static int googleAdIdStatus = -1;

  public static void setContext(Context ctx)
  {
    appContext = ctx;
  }

  // Returns the SUtils application context, not appContext.
  public static Context getContext()
  {
    return SUtils.getApplicationContext();
  }

  public static Activity getActivity()
  {
    return SUtils.getActivity();
  }

  // Prefers appContext, then MainActivity.activityContext, but only when the object is an
  // Activity. With neither available it returns "", while the two-argument form returns null for a
  // missing key.
  public static String getAppProperty(String key)
  {
    if ((appContext != null) && ((appContext instanceof Activity)))
    {
      return getAppProperty(appContext, key);
    }
    if ((MainActivity.activityContext != null) && ((MainActivity.activityContext instanceof Activity)))
    {
      return getAppProperty(MainActivity.activityContext, key);
    }

    return "";
  }

  public static String getAppProperty(Object owner, String key)
  {
    try
    {
      String value = null;
      // A null or blank key returns null before any content is loaded or decrypted.
      if ((key == null) || (key.trim().length() == 0))
      {
        return null;
      }
      if ((owner instanceof Activity))
      {
        Activity activity = (Activity)owner;
        // Android resource names cannot hold hyphens, so a key such as "GAME-SHOP" is looked up as
        // "GAME_SHOP". This only happens on the string-resource path.
        if ((!loadFromMetaInf) && (!loadFromRawResource))
        {
          key = key.replace("-", "_");
        }
        if ((!loadFromMetaInf) && (!loadFromRawResource))
        {
          // getIdentifier returns 0 when no string resource has that name, and that case yields a
          // null value.
          int resId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
          if (resId == 0)
          {
            value = null;
          }
          else
          {
            value = activity.getResources().getString(resId);
          }
        }
        else
        {
          // LoadServices does nothing once properties holds entries, so only the first lookup pays
          // for reading and decrypting the content.
          if (loadFromRawResource)
          {
            LoadServices(activity, "res/raw/hdv.bin");
          }
          if (loadFromMetaInf)
          {
            LoadServices(activity, "META-INF/services/Game");
          }
          // A key absent from the table leaves value null and logs nothing.
          if (properties.containsKey(key))
          {
            value = (String)properties.get(key);
            if ((value != null) && (value.trim().length() > 0))
            {
              // Placeholder expansion looks GAME-IGP-CODE up through this same method. For
              // example, a value "a/XXXX_GAME_IGP_CODE/b" with GAME-IGP-CODE "ABCD" becomes
              // "a/ABCD/b"; an empty code leaves the placeholder in place.
              if (value.contains("XXXX_GAME_IGP_CODE"))
              {
                String igpCode = getAppProperty(owner, "GAME-IGP-CODE");
                if ((igpCode != null) && (igpCode.trim().length() > 0))
                {
                  value = value.replace("XXXX_GAME_IGP_CODE", igpCode);
                }
              }
              // XXXX_VERSION is replaced by the installed versionName from getVersionGame, and it
              // stays in place when that version is empty.
              if (value.contains("XXXX_VERSION"))
              {
                String version = getVersionGame();
                if ((version != null) && (version.trim().length() > 0))
                {
                  value = value.replace("XXXX_VERSION", version);
                }
              }
            }
            Log("getAppProperty", key + ": " + value);
          }
        }
      }
      return value;
    }
    catch (Exception exception)
    {
      // Any exception during lookup or loading is logged here and the method returns null.
      Log.i("APP STATE", "********* getAppProperty(): Exception: " + exception);
    }
    return null;
  }
  
  // Reads the raw "hdv" resource as text, decrypts it with decryptionKey through DefReader, and
  // splits on runs of line terminators so blank lines vanish. For example, "A: 1\r\n\r\nB: 2"
  // becomes ["A: 1", "B: 2"].
  public static void DecryptValuesContent()
  {
    String gameName = readContentFile();
	contentLines = DefReader.getInstance().decrypt(gameName, decryptionKey).split("(\\r?\\n|\\r)+");
	  
	for(int h = 0; h < contentLines.length; ++h)
	{
		contentLines[h] = (contentLines[h].replace("\n", "")).replace("\r", "");
	}
  }
  
  // Decrypts lazily on first use, then returns a new ArrayList over contentLines, so callers can
  // change the list without touching the cached array.
  public static ArrayList<String> getAllValuesContentFile()
  {
	  if(contentLines == null)
		  DecryptValuesContent();
	  return new ArrayList<String>(Arrays.asList(contentLines));
  }
  
  // Returns the text after the first ": " in the first line that contains nombre anywhere, so
  // "GAME-SHOP: googleplay" matches "SHOP" and yields "googleplay". A matching line without ": "
  // gives indexOf -1, plus 2, and the method returns the line from its second character. It
  // returns null when no line matches. contentLines must already be loaded.
  public static String getValueOfParameterContentFile(String nombre)
  {	  
	 for(int i = 0; i < contentLines.length;++i)
	 {
		if(contentLines[i].contains(nombre))
		{
			return contentLines[i].substring(contentLines[i].indexOf(": ")+2, contentLines[i].length());
		}
	 }
	 return null;
  }
  
// Copies the resource one byte at a time and converts it with the platform default charset. An
// IOException is logged and whatever was read so far is returned. A missing "hdv" resource makes
// openRawResource throw out of this method.
public static String readContentFile()
{
	  
  int id = getContext().getResources().getIdentifier("hdv", "raw", getContext().getPackageName());

  InputStream inputstream = getContext().getResources().openRawResource(id);
  ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();

  try {
    int i = inputstream.read();
    while (i != -1)
    {
      bytearrayoutputstream.write(i);
      i = inputstream.read();
    }
    inputstream.close();
  } catch (IOException ioexception) {
    Log.d("Content", "err:" + ioexception.toString());
  }

  return bytearrayoutputstream.toString();
}

  // Fills properties from the decrypted content lines, trimming each line and splitting it at its
  // first colon. If reading fails, the parse loop's exception is caught here and the table stays
  // empty, so the next call tries again.
  private static void LoadServices(Object owner, String path)
  {
    owner.getClass().getClassLoader();
    if (properties.size() <= 0)
    {
      Enumeration lineEnumeration = null;
      try
      {
        if (lineEnumeration == null)
        {
          ArrayList<String> lines = getAllValuesContentFile();
          lineEnumeration = Collections.enumeration(lines);
        }
      }
      catch (Exception readException)
      {
        readException.printStackTrace();
      }
      try
      {
        while (lineEnumeration.hasMoreElements())
        {
          String lineReaded = (String)lineEnumeration.nextElement();
          lineReaded = lineReaded.trim();
          parseJadProperty(lineReaded);
        }
      }
      catch (Exception parseException)
      {
        parseException.printStackTrace();
      }
      Enumeration keyEnumeration = properties.keys();
      Iterator valueIterator = properties.values().iterator();
      while (keyEnumeration.hasMoreElements())
      {
        String key = (String)keyEnumeration.nextElement();
        String value = (String)valueIterator.next();
        Log.i("APP STATE", key + "^:^" + value);
      }
    }
  }

  // Reads the URL as UTF-8 and feeds every line through parseLine until it signals end of stream
  // with a negative result. An IOException while opening stops reading without reporting anything.
  private static void parse(URL url)
  {
    InputStream inputStream = null;
    BufferedReader reader = null;
    try
    {
      inputStream = url.openStream();
      reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
      int i = 1;
      while (true)
      {
        i = parseLine(reader, i);					
        if (i < 0)
          break;
      }
    }
    catch (IOException readException)
    {
    }
    finally
    {
      try
      {
        if (reader != null)
          reader.close();
        if (inputStream != null)
          inputStream.close();
      }
      catch (IOException closeException)
      {
      }
    }
    try
    {
      if (reader != null)
        reader.close();
      if (inputStream != null)
        inputStream.close();
    }
    catch (IOException closeException)
    {
    }
  }

  // Returns -1 at end of stream and lineNumber + 1 otherwise. Blank lines are skipped after
  // trimming, and a read IOException is swallowed and still returns lineNumber + 1.
  private static int parseLine(BufferedReader reader, int lineNumber)
  {
    try
    {
      String str = reader.readLine();
      if (str == null)
        return -1;
      str = str.trim();
      if (str.length() != 0)
      {
        parseJadProperty(str);
      }
    }
    catch (IOException e)
    {
    }
    return lineNumber + 1;
  }
  
  // Splits at the first colon only, so "A: b:c" stores key "A" with value "b:c". A line whose
  // colon is missing or sits at index 0 is ignored.
  private static void parseJadProperty(String line)
  {
    int i = line.indexOf(":");
    if (i > 0)
      properties.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
  }

  // Returns the cached platformId, or runs SetValuesNIH and returns whatever it produced, which
  // can still be null if nothing was resolved.
  public static String getDynamicPlatformID()
  {
    if (platformId != null)
    {
      Log.d("getDynamicIGPCODE", "Regresando DynamicPlatformID " + platformId);
      return platformId;
    }
    SetValuesNIH();
    return platformId;
  }

  // Same cache-or-resolve pattern as getDynamicPlatformID, for ggCodes.
  public static String getDynamicIGPCODE()
  {
    Log.d("getDynamicIGPCODE", "getDynamicIGPCODE()");
    if (ggCodes != null)
    {
      Log.d("getDynamicIGPCODE", "Returning IGP_CODE " + ggCodes);
      return ggCodes;
    }
    SetValuesNIH();
    return ggCodes;
  }

  // Same cache-or-resolve pattern, for ggiCode.
  public static String getDynamicGGICode()
  {
    if (ggiCode != null)
    {
      Log.d("getDynamicIGPCODE", "Regresando DynamicGGICode " + ggiCode);
      return ggiCode;
    }
    SetValuesNIH();
    return ggiCode;
  }

  // Fetches the stored or freshly found string, decrypts it with ggcGameCode, splits it on ":" and
  // takes the text after the first underscore of the first three parts. For example,
  // "a_B1:a_C2:a_D3" gives ggCodes "B1", ggiCode "C2" and platformId "D3". The flag i stays 1 when
  // nothing was found or any of the three is empty, and that posts InjectedValuesErrorRunnable to
  // the UI thread. Any exception, such as fewer than three parts, is swallowed before the runnable
  // can be posted.
  public static void SetValuesNIH() {
    try {
      int i = 1;
      String str = CheckInjectedValues();
      if (!TextUtils.isEmpty(str)) {
        // Decrypted values have the form "x_IGPCODE:x_GGI:x_PLATFORM"
        String values = DefReader.getInstance().decrypt(str, ggcGameCode);
        Log.d("getDynamicIGPCODE", "m_STR_GGC_GAME_CODE = " + ggcGameCode);
        Log.d("getDynamicIGPCODE", "values " + values);
        String[] parts = values.split(":");
        ggCodes = parts[0].split("_")[1];
        ggiCode = parts[1].split("_")[1];
        platformId = parts[2].split("_")[1];
        // productId is still null on the first run, so getDynamicProdictID falls back to the
        // GAME-PRODUCT-ID property. clientId then joins product, GGI, MIDlet-Version,
        // GAME-PLATFORM-ID and GAME-SHOP with colons.
        productId = getDynamicProdictID();
        clientId = productId + ":" + ggiCode + ":" + 
        		getAppProperty(getActivity(), "MIDlet-Version") + ":" + 
        		getAppProperty(getActivity(), "GAME-PLATFORM-ID") + ":" + 
        		getAppProperty(getActivity(), "GAME-SHOP");
        Log.d("getDynamicIGPCODE", "EL IGP_CODE " + ggCodes + " EL GAME-GGI " + ggiCode + " GAME-PRODUCT-ID " + productId + " y el DynamicClientID " + clientId + " del archivo");
        if ((!TextUtils.isEmpty(ggCodes)) && (!TextUtils.isEmpty(ggiCode)) && (!TextUtils.isEmpty(platformId)))
          i = 0;
        else {
          Log.d("getDynamicIGPCODE", "Error Y MUERTE ");
        }
      }
      if (i != 0)
        getActivity().runOnUiThread(new InjectedValuesErrorRunnable());
    }
    catch (Exception e)
    {
    }
  }

  // Lookup order: the SharedPreferences file "injectedValues" + game name, then the app's own
  // "nih" raw resource, then a /system/app APK with the same package name. Any value found is
  // saved back to preferences, so later calls return at the first step. While the stored value is
  // empty and canCheckInjectedValues allows it, each call bumps the retry count, including calls
  // that succeed.
  private static String CheckInjectedValues()
  {
    String injectedValues = "";
    try
    {
      Log.d("Injector", "Try to get injected Values from SharedPrefs  1111 ");
      String storedValues = getPreferenceString("injectedValues", "", "injectedValues" + getGameName());
      if (TextUtils.isEmpty(storedValues))
      {
        Log.d("Injector", "Empty localInjectedValues");
        if (canCheckInjectedValues())
        {
          Log.d("Injector", "Read the file from own APK first   2222");
          injectedValues = readNIH();
          Log.d("Injector", "Injected Values from same APK 3333 :" + injectedValues);
          if (!TextUtils.isEmpty(injectedValues))
          {
            setPreference("injectedValues", injectedValues, "injectedValues" + getGameName());
            Log.d("Injector", "Injected Values saved into sharedPrefs");
          }
          else
          {
            Log.d("Injector", "Values not found on local APK, read the file from original APK");

            File systemAppDir = new File("/system/app");
            // File.list returns null when the directory cannot be read, and the resulting
            // exception is handled by the outer catch as a failed attempt.
            String[] apkNames = systemAppDir.list();
            for (int i = 0; i < apkNames.length; i++)
            {
              if (!apkNames[i].endsWith(".apk"))
                continue;
              String apkPath = "/system/app/" + apkNames[i];
              PackageInfo packageInfo = ((Activity)appContext).getPackageManager().getPackageArchiveInfo(apkPath, 0);
              Log.d("Injector", "info.packageName " + packageInfo.packageName + " ((Activity)mContext).getPackageName() " + ((Activity)appContext).getPackageName());
              if (packageInfo.packageName.equals(((Activity)appContext).getPackageName()))
              {
                // A PathClassLoader over the APK lets getResourceAsStream read the archive entry
                // "res/raw/nih.bin" by path without installing the package.
                PathClassLoader classLoader = new PathClassLoader(apkPath, null, PathClassLoader.getSystemClassLoader());
                injectedValues = inputStreamToString(classLoader.getResourceAsStream("res/raw/nih.bin"), "UTF-8");
                if (!TextUtils.isEmpty(injectedValues))
                {
                  Log.d("Injector", "Injected Values from original APK :" + injectedValues);
                  setPreference("injectedValues", injectedValues, "injectedValues" + getGameName());
                  Log.d("Injector", "Injected Values saved into sharedPrefs");
                }
                // The scan stops at the first APK whose package name matches, whether or not it
                // held a value.
                break;
              }
            }
          }
          if (TextUtils.isEmpty(injectedValues))
            injectedValues = "";
          increaseRetryCountValues();
        }
        else
        {
          // Checking is not allowed, so storedValues is returned, and on this branch it is empty.
          injectedValues = storedValues;
        }
      }
      else
      {
        injectedValues = storedValues;
      }
    }
    catch (Exception e)
    {
      increaseRetryCountValues();
      injectedValues = "";
    }
    return injectedValues;
  }

  // True while the stored retry count, defaulting to 0, is at most 100.
  public static boolean canCheckInjectedValues() {
    int i = getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName());
    if (i <= 100) {
      Log.d("Injector", "canCheckInjectedValues : true");
      return true;
    }
    Log.d("Injector", "canCheckInjectedValues : false");
    return false;
  }

  // Reads the "nih" raw resource the same byte-wise way as readContentFile, logging every byte
  // value read, and returns the bytes as default-charset text.
  public static String readNIH()
  {
    int id = getContext().getResources().getIdentifier("nih", "raw", getContext().getPackageName());

    InputStream inputstream = getContext().getResources().openRawResource(id);
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();

    try {
      int i = inputstream.read();
      while (i != -1)
      {
        bytearrayoutputstream.write(i);
        i = inputstream.read();
        Log.d("Injector", "i = inputstream.read(); :" + i);
      }
      inputstream.close();
    } catch (IOException ioexception) {
      Log.d("readNIH", "err:" + ioexception.toString());
    }
    return bytearrayoutputstream.toString();
  }

  // Returns the cached productId when set; otherwise it returns the GAME-PRODUCT-ID property
  // without caching it, and SetValuesNIH is what stores the result.
  public static String getDynamicProdictID()
  {
    if (productId != null)
    {
      Log.d("getDynamicIGPCODE", "Regresando DynamicProdictID " + productId);
      return productId;
    }
    Log.d("getDynamicIGPCODE", "Regresando de JAD DynamicProdictID " + productId);
    return getAppProperty(getActivity(), "GAME-PRODUCT-ID");
  }

  // Decodes the whole stream with the named charset, for example "UTF-8" for the nih.bin entry.
  private static String inputStreamToString(InputStream inputStream, String charsetName)
    throws IOException
  {
    return new String(inputStreamToString(inputStream), charsetName);
  }

  // Reads in 1024-byte chunks and writes only the i bytes each read returned, so a short final
  // read adds no stale buffer data.
  private static byte[] inputStreamToString(InputStream inputStream)
    throws IOException
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    while (true)
    {
      int i = inputStream.read(buffer);
      if (i == -1)
        return outputStream.toByteArray();
      outputStream.write(buffer, 0, i);
    }
  }

  // Reads the count and adds one, but writes it back only while the new value is below 3. Starting
  // from 0, calls store 1, then 2; the next call computes 3 and writes nothing, so the stored
  // count stays at 2.
  public static void increaseRetryCountValues() {
    int intCountRetry = getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName()) + 1;
    if (intCountRetry < 3) {
      setPreference("retryNumValues", intCountRetry, "injectedValues" + getGameName());
    }
    Log.d("Injector", "Increase Values retry count to " + intCountRetry);
  }

  // preferenceName names the SharedPreferences file, and several methods use "injectedValues" +
  // game name or the game name itself to keep their keys apart.
  public static int getPreferenceInt(String key, int defaultVal, String preferenceName)
  {
    int value = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key, defaultVal);
    Log.d("Utils", "getPreferenceInt(" + key + ", " + defaultVal + " " + value + ", " + preferenceName + ")");
    return value;
  }

  // Stores String, Integer, Boolean or Long values; any other type, or null, leaves the editor
  // unchanged before the commit. commit writes synchronously on the calling thread.
  public static void setPreference(String key, Object value, String preferenceName)
  {
    Log.d("Utils", "setPreferences(" + key + ", " + value + ", " + preferenceName + ")");
    SharedPreferences.Editor sp = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
    if ((value instanceof String))
    {
      sp.putString(key, (String)value);
    }
    else if ((value instanceof Integer))
    {
      sp.putInt(key, ((Integer)value).intValue());
    }
    else if ((value instanceof Boolean))
    {
      sp.putBoolean(key, ((Boolean)value).booleanValue());
    }
    else if ((value instanceof Long))
    {
      sp.putLong(key, ((Long)value).longValue());
    }

    sp.commit();
  }

  public static String getPreferenceString(String key, String defaultVal, String preferenceName)
  {
    String value = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, defaultVal);
    Log.d("Utils", "getPreferenceString(" + key + ", " + defaultVal + " " + value + ", " + preferenceName + ")");
    return value;
  }

  // Strips the "com.solsatra.android." prefix, so a package starting with it keeps only the
  // remainder, for example "GAND.GloftSOMP". Any exception yields "".
  public static String getGameName() {
    String gameName = "";
    try {
      Log.d("GoogleIAPTrackerReceiver", "Package name:" + getContext().getPackageName());
      gameName = getContext().getPackageName();
      if (gameName.indexOf("com.solsatra.android.") != -1)
      {
        gameName = gameName.substring("com.solsatra.android.".length());
      }
    } catch (Exception e) {
      gameName = "";
    }
    return gameName;
  }

  // The CDMA branch skips the network-operator country and goes straight from
  // SIM to locale. Both branches end with the configured locale, then the default locale, then "".
  public static String getUserCountryInfo()
  {
    // MainActivity.activityContext must be non-null here, because getApplicationContext is called
    // on it before any fallback is tried.
    Context context = MainActivity.activityContext.getApplicationContext();
    // "phone" is the TELEPHONY_SERVICE name; an empty ISO string from any source moves on to the
    // next source.
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");

    if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
      Log("getRealCountry", "From network GSM");
      String str = null;
      try
      {
        Log("getRealCountry", "First, get from sim");
        str = telephonyManager.getSimCountryIso();
        if ((str != null) && (str.length() > 0)) {
          return str;
        }
      } catch (Exception e) {
      }
      try {
        Log("getRealCountry", "Second, get from network operator");
        str = telephonyManager.getNetworkCountryIso();
        if ((str != null) && (str.length() > 0)) {
          return str;
        }
      } catch (Exception e) {
      }
      if (context != null)
        try {
          Log("getRealCountry", "Three, get from configuration of phone");
          str = context.getResources().getConfiguration().locale.getCountry();
          if ((str != null) && (str.length() > 0)) {
            return str;
          }
        }
        catch (Exception e) {
        }
      try {
        Log("getRealCountry", "Four, get from locale of phone");
        str = Locale.getDefault().getCountry();
        if ((str != null) && (str.length() > 0))
          return str;
      }
      catch (Exception e) {
      }
    } else {
      Log("getRealCountry", "From network CDMA");
      try {
        Log("getRealCountry", "First, get from sim");
        String str = telephonyManager.getSimCountryIso();
        if ((str != null) && (str.length() > 0))
          return str; 
      } catch (Exception e) {
      }
      if (context != null) {
        try {
          Log("getRealCountry", "Three, get from configuration of phone");
          String str = context.getResources().getConfiguration().locale.getCountry();
          if ((str != null) && (str.length() > 0))
            return str; 
        } catch (Exception e) {
        }
      }
      try {
        Log("getRealCountry", "Four, get from locale of phone");
        String str = Locale.getDefault().getCountry();
        if ((str != null) && (str.length() > 0))
          return str; 
      } catch (Exception e) {
      }
    }
    return "";
  }

  // Returns the installed versionName. If the package lookup throws, it uses the "Version-Push"
  // property instead, and an empty or null result becomes "".
  public static String getVersionGame()
  {
    String str = null;
    try {
      PackageInfo packageInfo = MainActivity.getActivityContext().getPackageManager().getPackageInfo(MainActivity.getActivityContext().getPackageName(), 0);
      Utils.filterPackageInfo(packageInfo);
      str = packageInfo.versionName;
    }
    catch (Exception e)
    {
      str = getAppProperty(MainActivity.getActivityContext(), "Version-Push");
    }
    if ((str != null) && (str.length() > 0))
      return str;
    return "";
  }

  // Reads the SIM country through appContext; a null context, a missing service or an empty answer
  // all return "".
  public static String getSimCountry()
  {
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService("phone");
      String str = telephonyManager.getSimCountryIso();
      if ((str != null) && (str.length() > 0))
        return str;
    }
    catch (Exception e)
    {
    }
    return "";
  }

  // The single-permission and no-activity overloads all wrap their input in an array and end in
  // the four-argument form.
  public static void checkAndRequestPermission(String permisos) {
	  checkAndRequestPermission(new String[]{permisos},getActivity());
  }
  
  public static void checkAndRequestPermission(String permisos, Activity activity) {
	  checkAndRequestPermission(new String[]{permisos},activity);
  }
  
  public static void checkAndRequestPermission(String[] permissions)
  {
    checkAndRequestPermission(permissions,getActivity());    
  }
  
  // Runtime permission checks only apply above API 22. Below that, permissions are granted at
  // install, so all five flags are set true without asking.
  public static void checkAndRequestPermission(String[] permissions, Activity activity)
  {
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
	{
		String[] toRequest = getListPermissionRealRequest(permissions);
		if(toRequest != null)
		{
			// The flag is raised before launching GamePermission; the loop below never clears it,
			// so the calling thread stays blocked, waking every 500 ms, until other code sets it
			// false.
			waitingForPermission = true;
			Intent intent = new Intent(getActivity(), GamePermission.class);
			intent.putExtra("permission",toRequest);
			StartActivity.startActivityForResult(getActivity(), intent , PermissionPlugin.REQUEST_CODE);
			// Block until the permission screen clears the flag
			while(waitingForPermission)
			{
				try
		        {
		            Thread.sleep(500);
		        }
		        catch(Exception e){}
			}
		}
	}
	else
	{
		hasPhonePermission = true;
	    hasLocationPermission = true;
	    hasStoragePermission = true;
	    hasSmsPermission = true;
	    hasAccountPermission = true;
	}
   }
  
  // Starts with all five flags true and clears each one whose permission is not granted, so the
  // flags reflect the current grants for exactly these five permissions.
  public static void updateStatusListPermission()
  {  
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
	{
		hasPhonePermission = true;
	    hasLocationPermission = true;
	    hasStoragePermission = true;
	    hasSmsPermission = true;
	    hasAccountPermission = true;
	    
		if (getActivity().checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			hasPhonePermission = false;
		}
		
		if (getActivity().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			hasLocationPermission = false;
		}
		
		if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			hasStoragePermission = false;
		}
		
		if (getActivity().checkSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
			hasSmsPermission = false;
		}
	    
		if (getActivity().checkSelfPermission("android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
			hasAccountPermission = false;
		}
	    
		Log("Permission", "hasPermisionPhone:" + hasPhonePermission);
		Log("Permission", "hasPermisionLocation:" + hasLocationPermission);
		Log("Permission", "hasPermisionStorage:" + hasStoragePermission);
		Log("Permission", "hasPermisionSMS:" + hasSmsPermission);
		Log("Permission", "hasPermisionAccount:" + hasAccountPermission);
	}
	else
	{
		hasPhonePermission = true;
	    hasLocationPermission = true;
	    hasStoragePermission = true;
	    hasSmsPermission = true;
	    hasAccountPermission = true;		
	}
    }
  
  // Scans the permissions this package declares; a missing list, no match or any exception returns
  // false.
  public static boolean hasInManifest(String permissionName) {
	try {
	      PackageInfo pkgInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
	      Utils.filterPackageInfo(pkgInfo);
	      if (pkgInfo.requestedPermissions != null) {
	        for (String permission : pkgInfo.requestedPermissions) {
	          if(permission.equals(permissionName)){
	        	  return true;
	          }
	        }
	      }
	    }
	    catch(Exception wtf){}	    
	return false;
  }
  
  // Returns only the ungranted permissions among the five known ones that the manifest also
  // declares, and clears the matching flag for each. Other names are ignored, a repeated input
  // name repeats in the output, and null comes back instead of an empty array.
  public static String[] getListPermissionRealRequest(String[] permissions)
  {  
	  try
	  {
		List<String> lista = new ArrayList();  
		for(String nuevoPermiso : permissions)
		{
			if(getActivity().checkSelfPermission(nuevoPermiso) != PackageManager.PERMISSION_GRANTED) 
			{ 
				//agregar permisoteléfono
				if(nuevoPermiso.equals("android.permission.READ_PHONE_STATE")&&hasInManifest("android.permission.READ_PHONE_STATE"))
				{
					lista.add("android.permission.READ_PHONE_STATE");
					hasPhonePermission = false;
				}
				//agregar permiso almacenamiento
				if(nuevoPermiso.equals("android.permission.WRITE_EXTERNAL_STORAGE")&&hasInManifest("android.permission.WRITE_EXTERNAL_STORAGE"))
				{
					lista.add("android.permission.WRITE_EXTERNAL_STORAGE");
					hasStoragePermission = false;
				}
				//agregar permiso ubicacion
				if(nuevoPermiso.equals("android.permission.ACCESS_COARSE_LOCATION")&&hasInManifest("android.permission.ACCESS_COARSE_LOCATION"))
				{
					lista.add("android.permission.ACCESS_COARSE_LOCATION");
					hasLocationPermission = false;
				}
				//agregar permiso mensaje
				if(nuevoPermiso.equals("android.permission.SEND_SMS")&&hasInManifest("android.permission.SEND_SMS"))
				{
					lista.add("android.permission.SEND_SMS");
					hasSmsPermission = false;
				}
				//agregar permiso de cuentas
				if(nuevoPermiso.equals("android.permission.GET_ACCOUNTS")&&hasInManifest("android.permission.GET_ACCOUNTS"))
				{
					lista.add("android.permission.GET_ACCOUNTS");
					hasAccountPermission = false;
				}
			}
		}
		if(lista.size() > 0)
		{			
			return lista.toArray(new String[lista.size()]);
		}
	  }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		  return null;	
	}
  
  // Cached in hdidfv after the first non-empty result; synchronized so concurrent callers do not
  // generate two identifiers.
  public static synchronized String getHDIDFV() {
	  return getHDIDFV(getContext());
  }
  
  public static synchronized String getHDIDFV(Context context)
  {
    if ((hdidfv != null) && (hdidfv.length() > 0)) {
      return hdidfv;
    }

    // Order: the in-memory value, then the DataSharing copy decrypted with spaces removed, then a
    // fresh value from Device that is encrypted and saved together with its version.
    hdidfv = DataSharing.getSharedValue("HDIDFV");

    Log.i("HDIDFV", hdidfv);

    try
    {
      if (!TextUtils.isEmpty(hdidfv))
        hdidfv = AESEncrypter.decrypt(hdidfv).replaceAll(" ", "");
    }
    catch (Exception e)
    {
      // A decrypt failure empties the value, which sends the method on to generate and save a new
      // identifier.
      hdidfv = "";
    }
    if (!TextUtils.isEmpty(hdidfv))
    {
      Log.i("Device", "Using HDIDFV from DataSharing " + hdidfv);

      hdidfvVersion = DataSharing.getSharedValue("HDIDFVVersion");
      Log.i("Device", "Using HDIDFVVersion from DataSharing " + hdidfvVersion);

      return hdidfv;
    }

    Log.i("Device", "HDIDFV not present, let's generate a new one");
    hdidfv = Device.getHDIDFV();

    hdidfvVersion = Device.getHDIDFVVersion();

    if (!TextUtils.isEmpty(hdidfv))
    {
      Log.i("Device", "Saving HDIDFV into DataSharing: " + hdidfv);

      DataSharing.setSharedValue("HDIDFV", AESEncrypter.crypt(hdidfv));
      DataSharing.setSharedValue("HDIDFVVersion", hdidfvVersion);
    }
    // Returns "" rather than null when Device produced nothing, and in that case nothing is saved.
    return (TextUtils.isEmpty(hdidfv) ? "" : hdidfv);
  }

  public static void Log(String message)
  {
    Log("", message);
  }

  // Receives a tag and message and does nothing with them; the one-argument overload forwards here
  // with an empty tag.
  public static void Log(String tag, String message)
  {
  }

  // Tries appContext's configured language, then the default locale's language, and returns "XX"
  // when both are empty or throw.
  public static String getDeviceLanguage()
  {
    String str = null;
    try
    {
      str = appContext.getResources().getConfiguration().locale.getLanguage();
      if ((str != null) && (str.length() != 0))
        return str;
    }
    catch (Exception e)
    {
    }
    try
    {
      str = Locale.getDefault().getLanguage();
      if ((str != null) && (str.length() != 0))
        return str; 
    }
    catch (Exception e)
    {
    }
    return "XX";
  }

  // Any exception, for example a key stored with another type, returns false whatever defaultVal
  // was.
  public static boolean getPreferenceBoolean(String key, boolean defaultVal, String preferenceName)
  {
    boolean value = false;
    try {
      value = getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(key, defaultVal);
      Log.d("Utils", "getPreferenceBoolean(" + key + ", " + defaultVal + " " + value + ", " + preferenceName + ")");
    }
    catch (Exception e)
    {
      value = false;
      Log.d("Utils", "getPreferenceBoolean(" + key + ", " + defaultVal + " " + value + ", " + preferenceName + ")");
    }

    return value;
  }
  
  // "connectivity" is the CONNECTIVITY_SERVICE name. A missing manager, no active network or an
  // exception all report false.
  public static boolean hasConnectivity()
  {
    boolean cn = false;
    try {
      ConnectivityManager cnm = (ConnectivityManager)getContext().getSystemService("connectivity");

      if (cnm == null) {
        cn = false;
      } else {
        NetworkInfo ni = cnm.getActiveNetworkInfo();
        cn = ni == null ? false : ni.isConnected();
      }
    } catch (Exception e) {
    }
    return cn;
  }

  // Any failure, or having no active network, reports false.
  public static boolean isConnectedWifi() {
    boolean wifiCn = false;
    try {
      ConnectivityManager connman = (ConnectivityManager)getContext().getSystemService("connectivity");
      if (connman != null)
      {
        NetworkInfo wifiNw = connman.getActiveNetworkInfo();
        if (wifiNw != null) {
          // Only the active network is examined, so an active mobile network reports false even
          // while another network is connected.
          wifiCn = (wifiNw.isConnected()) && (wifiNw.getType() == ConnectivityManager.TYPE_WIFI);
        }
      }
    }
    catch (Exception e) {
    }
    return wifiCn;
  }

  // Matching ignores case, and "es" is remapped to "SP" first; "ES_LATAM" must be given in full.
  // For example, "de" sets index 1 and saves "DE", while an unknown code leaves index 0 and saves
  // "EN". The choice is saved in the preferences file named after appContext's package.
  public static void setGameLanguage(String language) {
    if (language.equalsIgnoreCase("es")) {
      language = "sp";
    }
    languageIndex = 0;
    for (int i = 0; i < languageCodes.length; i++)
      if (languageCodes[i].equalsIgnoreCase(language)) {
        languageIndex = i;
        setPreference("save_game_language", languageCodes[i], appContext.getPackageName());
        break;
      }
    // A match at index 0 ("EN") is saved once in the loop and once more here, with the same value.
    if (languageIndex == 0)
      setPreference("save_game_language", languageCodes[0], appContext.getPackageName());
  }

  // Reads available() bytes in a single read from the "serialkey" raw resource and decodes them
  // with the default charset. Any exception, including a missing resource, leaves the result null.
  public static String getSerialKey()
  {
    int id = getContext().getResources().getIdentifier("serialkey", "raw", getContext().getPackageName());
    String serialKey = null;
    try
    {
      InputStream stream = getContext().getResources().openRawResource(id);
      int size = stream.available();
      byte[] buffer = new byte[size];
      stream.read(buffer, 0, size);
      stream.close();
      serialKey = new String(buffer);
    }
    catch (Exception e)
    {
    }
    return serialKey;
  }

  public static String getGameLanguage()
  {
    return languageCodes[languageIndex];
  }

  public static int getGameLanguageIndex()
  {
    return languageIndex;
  }

  // The == comparison holds because state only ever points at string literals, which are interned.
  // Only SIM_STATE_READY yields true. Missing service, any other state or an exception all
  // count as no SIM.
  public static boolean HasSim()
  {
    String state = "SIM_ERROR_UNKNOWN";
    try
    {
      TelephonyManager phoneManager = (TelephonyManager)appContext.getSystemService("phone");
      if (phoneManager != null)
        switch (phoneManager.getSimState())
        {
        // Each state maps to a label, and HasSim then compares that label against "SIM_READY".
        case TelephonyManager.SIM_STATE_UNKNOWN:
          state = "SIM_ERROR_UNKNOWN";
          break;
        case TelephonyManager.SIM_STATE_ABSENT:
          state = "SIM_ABSENT";
          break;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
          state = "SIM_PIN_REQUIRED";
          break;
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
          state = "SIM_PUK_REQUIRED";
          break;
        case TelephonyManager.SIM_STATE_READY:
          state = "SIM_READY";
          break;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        default:
          state = "SIM_ERROR_UNKNOWN";
        }
      else
        state = "SIM_ERROR_UNKNOWN";
    } catch (Exception e) {
    }
    return state == "SIM_READY";
  }

  // Ages under 13 are stored as "0": "12" becomes "0", while "25" is kept. A non-numeric string
  // throws NumberFormatException to the caller.
  public static void setUserAge(String age) {
    if (Integer.parseInt(age) >= 13) {
      userAge = age;
    }
    else
      userAge = "0";
  }

  public static String getUserAge()
  {
    return userAge;
  }

  public static void setUserGender(String g) {
    userGender = g;
  }

  public static String getUserGender() {
    return userGender;
  }

  public static int getGoogleAdIdStatus()
  {
    return googleAdIdStatus == 0 ? 0 : 1;
  }

  // Maps GAME-SHOP to the op code: the five store names give "FVGL", "googleplay" gives "ANMP",
  // "amazon" gives "AMAZ", and anything else leaves op empty. The GAME-SHOP lookup must return
  // non-null, because equals is called on it.
  public static String GenerateLinkPrivacyPolicy(String language)
  {
    String gameShop = "";
    String privacyPolicyLink = "";
    String shop = getAppProperty(getActivity(), "GAME-SHOP");

    if ((shop.equals("shop")) || (shop.equals("shop_asp")) || (shop.equals("shop_b2c")) || (shop.equals("hep_oem")) || (shop.equals("hep_carrier")))
    {
      gameShop = gameShop + "FVGL";
    }
    else if (shop.equals("googleplay")) {
      gameShop = gameShop + "ANMP";
    } else {
      if (shop.equals("amazon"))
      {
        gameShop = gameShop + "AMAZ";
      }
      else 
        Log.d("Utils PrivacyPolicy", "ERROR : unrecognized shop");
    }
    String igpCode = getAppProperty(getActivity(), "GAME-IGP-CODE");
    String release = getAppProperty(getActivity(), "MIDlet-Version");
    String carrierName = getDeviceCountry().toUpperCase();
    String firmware = getDevceFirmware();
    String device = getDeviceName();
    String deviceUDID = getSerial();
    String deviceHDIDFV = getHDIDFV();
    String deviceANDROID_ID = getAndroidId();
    // Parameters are joined without URL encoding; the country is uppercased and firmware and model
    // come uppercased from their helpers.
    privacyPolicyLink = "https://igp.example/redir/?from=" + igpCode + "&op=" + gameShop + "&ctg=PRIVACY&game_ver=" + release + "&lg=" + language + "&country=" + carrierName + "&f=" + firmware + "&d=" + device + "&os=android";

    // When a marketing site is set, everything before "/redir" is replaced with it, while the
    // query string is kept.
    privacyPolicyLink = ReplaceURLWithMarketingSite(privacyPolicyLink);

    privacyPolicyLink = privacyPolicyLink + "&udid=" + deviceUDID;

    privacyPolicyLink = privacyPolicyLink + "&hdidfv=" + deviceHDIDFV;

    privacyPolicyLink = privacyPolicyLink + "&androidid=" + deviceANDROID_ID;

    privacyPolicyLink = privacyPolicyLink + "&google_optout=" + getGoogleAdIdStatus();

    privacyPolicyLink = privacyPolicyLink + "&igp_rev=1005";
    // user_age is added only once an age has been set, and gender only as well when it is
    // non-blank.
    if (getUserAge().compareTo("-1") != 0)
    {
      privacyPolicyLink = privacyPolicyLink + "&user_age=" + getUserAge();
      if ((getUserGender() != null) && (getUserGender().trim().length() != 0)) {
        privacyPolicyLink = privacyPolicyLink + "&gender=" + getUserGender();
      }
    }

    return privacyPolicyLink;
  }

  // Prefers appContext's configured country, then the default locale's country, and falls back to
  // "XX".
  public static String getDeviceCountry()
  {
    String str = null;
    if (appContext != null)
      try
      {
        str = appContext.getResources().getConfiguration().locale.getCountry();
        if ((str != null) && (str.length() != 0))
          return str;
      }
      catch (Exception e)
      {
      }
    str = Locale.getDefault().getCountry();
    if ((str == null) || (str.length() == 0))
      str = "XX";
    return str;
  }

  public static String getDevceFirmware()
  {
    return Build.VERSION.RELEASE.toUpperCase();
  }

  public static String getDeviceName()
  {
    return Build.MODEL.toUpperCase();
  }

  public static synchronized int getGenderGate() {
    return getGenderGate(getContext(), true);
  }

  public static synchronized int getGenderGate(boolean useDataSharing) {
    return getGenderGate(getContext(), useDataSharing);
  }

  // useDataSharing picks the store: the shared DataSharing value, or a preference in the file
  // named after the game. It must match the flag used in setGenderGate. The value is decrypted and
  // stripped of spaces, and -1 is returned when it is absent or cannot be decrypted. A decrypted
  // value that is not an integer throws NumberFormatException.
  public static synchronized int getGenderGate(Context context, boolean useDataSharing)
  {
    if (useDataSharing)
      genderGate = DataSharing.getSharedValue("GenderGate");
    else {
      genderGate = getPreferenceString("GenderGate", "", getGameName());
    }
    Log.i("GenderGate", genderGate);
    try
    {
      if (!TextUtils.isEmpty(genderGate))
        genderGate = AESEncrypter.decrypt(genderGate).replaceAll(" ", "");
    }
    catch (Exception e)
    {
      genderGate = "";
    }
    if (!TextUtils.isEmpty(genderGate))
    {
      Log.i("Device", "Using GenderGate from DataSharing " + genderGate);
      return Integer.parseInt(genderGate);
    }
    Log.i("Device", "GenderGate not present, let's generate a new one");

    return -1;
  }

  // Built the same way as the privacy-policy link, with ctg TERMS and igp_rev appended before the
  // age and gender parameters.
  public static String GenerateLinkTermOfUse(String language)
  {
    String gameShop = "";
    String termsOfUseLink = "";
    String shop = getAppProperty(getActivity(), "GAME-SHOP");

    if ((shop.equals("shop")) || (shop.equals("shop_asp")) || (shop.equals("shop_b2c")) || (shop.equals("hep_oem")) || (shop.equals("hep_carrier")))
    {
      gameShop = gameShop + "FVGL";
    } else if (shop.equals("googleplay")) {
      gameShop = gameShop + "ANMP";
    } else if (shop.equals("amazon"))
    {
      gameShop = gameShop + "AMAZ";
    } else {
      Log.d("Utils Term of Use", "ERROR : unrecognized shop");
    }
    String igpCode = getAppProperty(getActivity(), "GAME-IGP-CODE");
    String release = getAppProperty(getActivity(), "MIDlet-Version");
    String carrierName = getDeviceCountry().toUpperCase();
    String firmware = getDevceFirmware();
    String device = getDeviceName();
    String deviceUDID = getSerial();
    String deviceHDIDFV = getHDIDFV();
    String deviceANDROID_ID = getAndroidId();
    termsOfUseLink = "https://igp.example/redir/?from=" + igpCode + "&op=" + gameShop + "&ctg=TERMS&game_ver=" + release + "&lg=" + language + "&country=" + carrierName + "&f=" + firmware + "&d=" + device + "&os=android";

    termsOfUseLink = ReplaceURLWithMarketingSite(termsOfUseLink);

    termsOfUseLink = termsOfUseLink + "&udid=" + deviceUDID;

    termsOfUseLink = termsOfUseLink + "&hdidfv=" + deviceHDIDFV;

    termsOfUseLink = termsOfUseLink + "&androidid=" + deviceANDROID_ID;

    termsOfUseLink = termsOfUseLink + "&google_optout=" + getGoogleAdIdStatus();

    termsOfUseLink = termsOfUseLink + "&igp_rev=1005";
    if (getUserAge().compareTo("-1") != 0)
    {
      termsOfUseLink = termsOfUseLink + "&user_age=" + getUserAge();
      if ((getUserGender() != null) && (getUserGender().trim().length() != 0)) {
        termsOfUseLink = termsOfUseLink + "&gender=" + getUserGender();
      }
    }

    return termsOfUseLink;
  }

  public static synchronized void setGenderGate(int gender) {
    setGenderGate(getContext(), gender, true);
  }

  public static synchronized void setGenderGate(int gender, boolean useDataSharing) {
    setGenderGate(getContext(), gender, useDataSharing);
  }

  // Encrypts the decimal text of gender and writes it to the same store that getGenderGate reads
  // for the same useDataSharing flag.
  public static synchronized void setGenderGate(Context context, int gender, boolean useDataSharing)
  {
    String genderStr = Integer.toString(gender);

    if (TextUtils.isEmpty(genderStr))
      return;
    if (useDataSharing)
    {
      Log.i("Device", "Saving GenderGate into DataSharing: " + genderStr);

      DataSharing.setSharedValue("GenderGate", AESEncrypter.crypt(genderStr));
    }
    else
    {
      Log.i("Device", "Saving GenderGate: " + genderStr);

      setPreference("GenderGate", AESEncrypter.crypt(genderStr), getGameName());
    }
  }

  // Built like the other two links with ctg EULA, except that igp_rev is appended after the
  // optional age and gender parameters.
  public static String GenerateLinkEndUserLicenseAgreement(String language)
  {
    String gameShop = "";
    String eulaLink = "";
    String shop = getAppProperty(getActivity(), "GAME-SHOP");

    if ((shop.equals("shop")) || (shop.equals("shop_asp")) || (shop.equals("shop_b2c")) || (shop.equals("hep_oem")) || (shop.equals("hep_carrier")))
    {
      gameShop = gameShop + "FVGL";
    } else if (shop.equals("googleplay")) {
      gameShop = gameShop + "ANMP";
    } else if (shop.equals("amazon"))
    {
      gameShop = gameShop + "AMAZ";
    } else {
      Log.d("Utils Term of Use", "ERROR : unrecognized shop");
    }
    String igpCode = getAppProperty(getActivity(), "GAME-IGP-CODE");
    String release = getAppProperty(getActivity(), "MIDlet-Version");
    String carrierName = getDeviceCountry().toUpperCase();
    String firmware = getDevceFirmware();
    String device = getDeviceName();
    String deviceUDID = getSerial();
    String deviceHDIDFV = getHDIDFV();
    String deviceANDROID_ID = getAndroidId();
    eulaLink = "https://igp.example/redir/?from=" + igpCode + "&op=" + gameShop + "&ctg=EULA&game_ver=" + release + "&lg=" + language + "&country=" + carrierName + "&f=" + firmware + "&d=" + device + "&os=android";

    eulaLink = ReplaceURLWithMarketingSite(eulaLink);

    eulaLink = eulaLink + "&udid=" + deviceUDID;

    eulaLink = eulaLink + "&hdidfv=" + deviceHDIDFV;

    eulaLink = eulaLink + "&androidid=" + deviceANDROID_ID;

    eulaLink = eulaLink + "&google_optout=" + getGoogleAdIdStatus();
    if (getUserAge().compareTo("-1") != 0)
    {
      eulaLink = eulaLink + "&user_age=" + getUserAge();
      if ((getUserGender() != null) && (getUserGender().trim().length() != 0)) {
        eulaLink = eulaLink + "&gender=" + getUserGender();
      }
    }

    eulaLink = eulaLink + "&igp_rev=1005";

    return eulaLink;
  }

  public static synchronized String getDeviceId() {
    if (getContext() == null) {
      return null;
    }
    return getDeviceId(getContext());
  }

  // FROYO is API 8, so Build.SERIAL is read by reflection on newer releases, and any value other
  // than "unknown" is returned, including an empty one. Next it tries the hidden
  // SystemProperties.get("ro.serialno"), again by reflection, and finally the Secure android_id
  // setting.
  public static synchronized String getDeviceId(Context context)
  {
    String deviceId = null;

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
    {
      Log.d("Tracking", "Try using SERIAL, Android 2.3");

      try {
        deviceId = (String)Build.class.getField("SERIAL").get(null);
      } catch (SecurityException e) {
      } catch (NoSuchFieldException e) {
      } catch (IllegalArgumentException e) {
      } catch (IllegalAccessException e) {
      }
      if ((deviceId != null) && !deviceId.equals("unknown")) {
        return deviceId;
      }
    }
    try
    {
      Class systemProperties = Class.forName("android.os.SystemProperties");

      Method getMethod = systemProperties.getMethod("get", new Class[] { String.class });

      deviceId = (String)getMethod.invoke(systemProperties, new Object[] { "ro.serialno" });
      if ((deviceId != null) && (deviceId.length() > 0) && !deviceId.equals("unknown")) {
        return deviceId;
      }
    } catch (Exception e) {
    }
    deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
    return deviceId;
  }

  // Updates the in-memory site used by the link builders and persists it under IGP_MARKETING_SITE
  // in the current Activity's own preferences, so getActivity() must return an Activity.
  public static void SetMarketingSite(String site)
  {
    marketingSite = site;
    SaveMarketingSite();
  }

  private static void SaveMarketingSite() {
    SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("IGP_MARKETING_SITE", marketingSite);
    System.out.println("save marketing site = " + marketingSite);
    editor.commit();
  }

  public static synchronized void setAgeGate(int age) {
    setAgeGate(getContext(), age, true);
  }

  public static synchronized void setAgeGate(int age, boolean useDataSharing) {
    setAgeGate(getContext(), age, useDataSharing);
  }

  // Mirrors setGenderGate: it encrypts the decimal text of the age and stores it in DataSharing or
  // in the game-named preferences.
  public static synchronized void setAgeGate(Context context, int age, boolean useDataSharing)
  {
    String ageStr = Integer.toString(age);
    if (TextUtils.isEmpty(ageStr))
      return;
    if (useDataSharing)
    {
      Log.i("Device", "Saving AgeGate into DataSharing: " + ageStr);

      DataSharing.setSharedValue("AgeGate", AESEncrypter.crypt(ageStr));
    }
    else
    {
      Log.i("Device", "Saving AgeGate: " + ageStr);

      setPreference("AgeGate", AESEncrypter.crypt(ageStr), getGameName());
    }
  }

  public static synchronized int getAgeGate() {
    return getAgeGate(getContext(), true);
  }

  public static synchronized int getAgeGate(boolean useDataSharing) {
    return getAgeGate(getContext(), useDataSharing);
  }

  // Mirrors getGenderGate with the "AgeGate" key: it returns -1 when the value is absent or fails
  // to decrypt, and throws NumberFormatException for non-numeric text.
  public static synchronized int getAgeGate(Context context, boolean useDataSharing)
  {
    if (useDataSharing)
      ageGate = DataSharing.getSharedValue("AgeGate");
    else {
      ageGate = getPreferenceString("AgeGate", "", getGameName());
    }
    Log.i("AgeGate", ageGate);
    try
    {
      if (!TextUtils.isEmpty(ageGate))
        ageGate = AESEncrypter.decrypt(ageGate).replaceAll(" ", "");
    }
    catch (Exception e)
    {
      ageGate = "";
    }
    if (!TextUtils.isEmpty(ageGate))
    {
      Log.i("Device", "Using AgeGate from DataSharing " + ageGate);
      return Integer.parseInt(ageGate);
    }
    Log.i("Device", "AgeGate not present, let's generate a new one");

    return -1;
  }

  // With site "S" and url "P/redir/?a=1" the result is "S/redir/?a=1". An empty site, or a url
  // without "/redir", is returned unchanged.
  public static String ReplaceURLWithMarketingSite(String url)
  {
    String marketingSite = GetMarketingSite();
    if (TextUtils.isEmpty(marketingSite)) {
      return url;
    }
    if (url.indexOf("/redir") == -1)
      return url;
    return marketingSite + url.substring(url.indexOf("/redir"));
  }

  public static String GetMarketingSite()
  {
    return marketingSite;
  }

  // Same substitution as ReplaceURLWithMarketingSite, with the site supplied by the caller instead
  // of taken from the field.
  public static String GetMarketingRedirectionSite(String site,String url)
  {
    if (TextUtils.isEmpty(site)) {
      return url;
    }
    if (url.indexOf("/redir") == -1)
      return url;
    return site + url.substring(url.indexOf("/redir"));
  }

  public static String GetMarketingRedirectionSite(String url)
  {
    return GetMarketingRedirectionSite(marketingSite,url);
  }

  // Returns the default display's orientation value from the current Activity's window manager.
  public static int GetOrientation() {
    return getActivity().getWindowManager().getDefaultDisplay().getOrientation();
  }

  // Returns "" when no context is available, when the setting is null, when it equals one
  // hard-coded id string, or when it has fewer than 15 characters.
  public static String getAndroidId()
  {
    if (getContext() == null) {
      Log.e("Device", "SUtils.getContext() == null");
      Log.e("Device", "You must call SUtils.setContext() first");

      return "";
    }

    String androidId = Settings.Secure.getString(getContext().getContentResolver(), "android_id");
    if ((androidId == null) || (androidId.equals("9774d56d682e549c")))
    {
      androidId = "";
    }
    else if (androidId.length() < 15)
    {
      androidId = "";
    }

    return androidId;
  }

  // Cascade: Build.SERIAL if it has at least 5 characters and is not "unknown", then ro.serialno
  // through getSerialNo, then the serial found in /proc/cpuinfo, and "00" when all three come up
  // empty.
  public static String getSerial() {
    String serial = "";

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      try {
        serial = (String)Build.class.getField("SERIAL").get(null);
      } catch (SecurityException e) {
      } catch (NoSuchFieldException e) {
      } catch (IllegalArgumentException e) {
      } catch (IllegalAccessException e) {
      }
    }
    if ((serial == null) || (serial.length() < 5) || (serial.equals("unknown"))) {
      serial = getSerialNo();
    }
    if (TextUtils.isEmpty(serial))
    {
      serial = retrieveCPUSerial();
    }
    if (TextUtils.isEmpty(serial))
      serial = "00";
    return serial;
  }

  // Reads ro.serialno through the hidden SystemProperties.get by reflection, turning values
  // shorter than 5 characters, "unknown", or any exception into "".
  public static String getSerialNo()
  {
    try
    {
      Class systemProperties = Class.forName("android.os.SystemProperties");

      Method getMethod = systemProperties.getMethod("get", new Class[] { String.class });

      Object[] args = { "ro.serialno" };
      String str = (String)getMethod.invoke(systemProperties, args);

      if ((str == null) || (str.length() < 5) || (str.equals("unknown")))
        str = "";
      return str;
    }
    catch (Exception e) {
    }
    return "";
  }

  // Scans the whole file, so the last line containing "serial" in any case wins, provided it
  // splits into exactly two parts on ":" and is not all zeros. For example, "Serial : 0000" is
  // skipped, while "Serial : 00a1" yields "00a1" after the final trim. A read error yields "".
  public static String retrieveCPUSerial()
  {
    String serial = null;
    String cpuInfoPath = "/proc/cpuinfo";
    File cpuInfoFile = new File(cpuInfoPath);
    if (cpuInfoFile.exists())
      try
      {
        BufferedReader reader = new BufferedReader(new FileReader(new File(cpuInfoPath)));
        while (true)
        {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          if (line.toLowerCase().contains("serial")) {
            String[] parts = line.split(":");
            if ((parts.length == 2) && (!parts[1].replace("0", "").trim().equals("")))
              serial = parts[1];
          }
        }
        if (reader != null)
          reader.close();
      }
      catch (Exception e) {
        serial = "";
      }
    if (TextUtils.isEmpty(serial))
      serial = "";
    return serial.trim();
  }

  // A path containing the package name is measured at the prefix before it, so with package
  // "com.pkg" the path "/data/x/com.pkg/files" measures "/data/x/". The directory is created if
  // missing, and the result is in MiB using integer division: 2,000 free blocks of 4,096 bytes
  // give 8,192,000 / 1,048,576, which is 7. Any exception returns 0.
  public static long checkAvailableSpace(String dir, Context context)
  {
    long avail = 0L;
    try {
      File file = null;
      if (dir.contains(context.getPackageName()))
        file = new File(dir.substring(0, dir.indexOf(context.getPackageName())));
      else {
        if (dir == getSDPath())
          file = new File("/sdcard/");
        else {
          file = new File(dir);
        }
      }

      if (!file.exists())
        file.mkdirs();

      StatFs stat = new StatFs(file.getAbsolutePath());
      long blockSize = stat.getBlockSize();

      avail = stat.getAvailableBlocks() * blockSize / 1048576L;
    }
    catch (Exception e) {
    }
    return avail;
  }

  // When the storage state is one of the three listed ones, the app's internal files directory is
  // used. Otherwise a ".solsatra" folder is created under external storage and its absolute path
  // is returned.
  public static String getSDPath()
  {
    String dir = "";

    String state = Environment.getExternalStorageState();
    if ((state == "removed") || (state == "unmounted") || (state == "bad_removal"))
    {
      dir = getContext().getFilesDir().getAbsolutePath();
    }
    else
    {
      String sdcard = Environment.getExternalStorageDirectory().toString();
      File externalStorageDirectory = new File(sdcard, ".solsatra");
      externalStorageDirectory.mkdirs();
      dir = externalStorageDirectory.getAbsolutePath();
    }

    return dir;
  }
}
