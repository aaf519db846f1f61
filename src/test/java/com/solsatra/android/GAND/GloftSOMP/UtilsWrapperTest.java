/*
 * Checks the static helpers of UtilsWrapper against a running main activity, covering property
 * lookup with placeholder filling, injected values, device identifiers and the stored HDIDFV, user
 * gates, legal links, language and preferences, telephony, connectivity and storage. UtilsWrapper
 * keeps its state in static fields, so setup clears the properties, the cached identifier and the
 * user data before each test. It then builds the activity and fixes Build.SERIAL and android_id,
 * so that every identifier-based result, including the exact legal link, can be predicted.
 */
package com.solsatra.android.GAND.GloftSOMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.Device;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsWrapperTest {
	MainActivity game;

	@Before
	public void start() {
		// These static caches survive between tests; an empty hdidfv forces a fresh lookup, and
		// the user age goes back to "-1".
		UtilsWrapper.properties.clear();
		UtilsWrapper.loadFromRawResource = true;
		UtilsWrapper.hdidfv = "";
		UtilsWrapper.userAge = "-1";
		UtilsWrapper.userGender = "";
		UtilsWrapper.ggCodes = null;
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Build.SERIAL is a static final field, so it is replaced through reflection.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL123");
		Settings.Secure.putString(game.getContentResolver(), "android_id", "0123456789abcdef");
	}

	@Test
	public void appPropertiesFillTheirPlaceholders() {
		UtilsWrapper.properties.put("GAME-IGP-CODE", "ABCD");
		UtilsWrapper.properties.put("URL-UPDATE", "http://x/XXXX_GAME_IGP_CODE/XXXX_VERSION");
		// XXXX_GAME_IGP_CODE takes the GAME-IGP-CODE property, and XXXX_VERSION takes the app
		// version, which is 1.2.6 here.
		assertEquals("http://x/ABCD/1.2.6", UtilsWrapper.getAppProperty("URL-UPDATE"));
		// Blank or null names give null, and so does a name that is missing from the map while
		// loading from the raw resource.
		assertNull(UtilsWrapper.getAppProperty(game, " "));
		assertNull(UtilsWrapper.getAppProperty(game, null));
		assertNull(UtilsWrapper.getAppProperty(game, "GAME-SHOP"));
	}

	@Test
	public void withNoPropertiesTheHiddenContentGivesNull() {
		assertNull(UtilsWrapper.getAppProperty(game, "GAME-SHOP"));
		// With loadFromRawResource off, the lookup goes elsewhere, and this resource-style name
		// resolves to "Yes".
		UtilsWrapper.loadFromRawResource = false;
		assertEquals("Yes", UtilsWrapper.getAppProperty(game, "string_autoupdate_COMMAND-YES"));
	}

	@Test
	public void missingInjectedValuesEndTheGameAndRetriesStopAtTwo() {
		// A missing injected IGP code gives null and finishes the game; each failed read bumps
		// retryNumValues, which stays at 2 after three failures.
		assertNull(UtilsWrapper.getDynamicIGPCODE());
		assertTrue(game.isFinishing());
		UtilsWrapper.getDynamicGGICode();
		UtilsWrapper.getDynamicPlatformID();
		assertEquals(2, UtilsWrapper.getPreferenceInt("retryNumValues", 0, "injectedValues" + UtilsWrapper.getGameName()));
	}

	@Test
	public void deviceIdsSkipShortAndFixedValues() {
		// A serial of normal length serves as both serial and device id.
		assertEquals("SERIAL123", UtilsWrapper.getSerial());
		assertEquals("SERIAL123", UtilsWrapper.getDeviceId());
		assertEquals("0123456789abcdef", UtilsWrapper.getAndroidId());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "abc");
		// A serial as short as "abc" is replaced by some other non-empty value.
		assertNotEquals("abc", UtilsWrapper.getSerial());
		assertFalse(UtilsWrapper.getSerial().isEmpty());
		// This fixed android_id and a 5-character one are both rejected and give an empty string.
		Settings.Secure.putString(game.getContentResolver(), "android_id", "9774d56d682e549c");
		assertEquals("", UtilsWrapper.getAndroidId());
		Settings.Secure.putString(game.getContentResolver(), "android_id", "12345");
		assertEquals("", UtilsWrapper.getAndroidId());
	}

	@Test
	public void hdidfvIsGeneratedSavedEncryptedAndReadBack() throws Exception {
		// The first call derives the id through Device, stores it AES-encrypted under HDIDFV, and
		// the stored form decrypts back to it after trimming.
		String generated = UtilsWrapper.getHDIDFV();
		assertEquals(Device.getHDIDFV(), generated);
		String stored = DataSharing.getSharedValue("HDIDFV");
		assertNotEquals(generated, stored);
		assertEquals(generated, AESEncrypter.decrypt(stored).trim());

		// Once an id is stored, it wins over the device data even after android_id changes.
		UtilsWrapper.hdidfv = "";
		Settings.Secure.putString(game.getContentResolver(), "android_id", "fedcba9876543210");
		assertEquals(generated, UtilsWrapper.getHDIDFV());

		// A stored value that does not decrypt is ignored, and a new id is derived from the
		// current android_id, so it differs from the first one.
		UtilsWrapper.hdidfv = "";
		DataSharing.setSharedValue("HDIDFV", "not encrypted");
		assertEquals(Device.getHDIDFV(), UtilsWrapper.getHDIDFV());
		assertNotEquals(generated, UtilsWrapper.getHDIDFV());
	}

	@Test
	public void ageAndGenderGatesKeepToTheirStore() {
		// Each gate has two stores picked by the boolean argument; the forms without an argument
		// use the store that false does not reach, so each gate's other store still answers -1.
		UtilsWrapper.setAgeGate(20);
		UtilsWrapper.setGenderGate(1, false);
		assertEquals(20, UtilsWrapper.getAgeGate());
		assertEquals(-1, UtilsWrapper.getAgeGate(false));
		assertEquals(1, UtilsWrapper.getGenderGate(false));
		assertEquals(-1, UtilsWrapper.getGenderGate());
	}

	@Test
	public void legalLinksCarryShopSiteDeviceAndAge() {
		UtilsWrapper.properties.put("GAME-SHOP", "googleplay");
		UtilsWrapper.properties.put("GAME-IGP-CODE", "ABCD");
		UtilsWrapper.properties.put("MIDlet-Version", "1.2.6");
		// This address is only a base for building links, and nothing is fetched from it.
		UtilsWrapper.SetMarketingSite("http://127.0.0.1:9");
		// Every link carries this device part: country, OS release and model in upper case, os,
		// udid from the serial, hdidfv, androidid and google_optout=1.
		String device = "&country=US&f=" + Build.VERSION.RELEASE.toUpperCase() + "&d=" + Build.MODEL.toUpperCase()
				+ "&os=android&udid=SERIAL123&hdidfv=" + UtilsWrapper.getHDIDFV() + "&androidid=0123456789abcdef&google_optout=1";
		// This shop value maps to op=ANMP; the language passes through unchanged, and with no user
		// age or gender set, igp_rev=1005 ends the link.
		assertEquals("http://127.0.0.1:9/redir/?from=ABCD&op=ANMP&ctg=PRIVACY&game_ver=1.2.6&lg=EN" + device + "&igp_rev=1005",
				UtilsWrapper.GenerateLinkPrivacyPolicy("EN"));

		UtilsWrapper.properties.put("GAME-SHOP", "amazon");
		UtilsWrapper.setUserAge("25");
		UtilsWrapper.setUserGender("f");
		// Another shop value maps to AMAZ; once age and gender are set, the terms link appends
		// user_age and gender after igp_rev.
		assertTrue(UtilsWrapper.GenerateLinkTermOfUse("FR").contains("&op=AMAZ&ctg=TERMS&"));
		assertTrue(UtilsWrapper.GenerateLinkTermOfUse("FR").endsWith("&igp_rev=1005&user_age=25&gender=f"));

		UtilsWrapper.properties.put("GAME-SHOP", "shop_b2c");
		String eula = UtilsWrapper.GenerateLinkEndUserLicenseAgreement("EN");
		// The EULA link puts user_age and gender before igp_rev, the other way round from the
		// terms link.
		assertTrue(eula.contains("&op=FVGL&ctg=EULA&"));
		assertTrue(eula.endsWith("&user_age=25&gender=f&igp_rev=1005"));

		// With the marketing site cleared, both rewriting methods return the URL unchanged.
		UtilsWrapper.SetMarketingSite(new String(""));
		assertEquals("http://x/redir/?a=1", UtilsWrapper.ReplaceURLWithMarketingSite("http://x/redir/?a=1"));
		assertEquals("http://x/redir/?a=1", UtilsWrapper.GetMarketingRedirectionSite("http://x/redir/?a=1"));
	}

	@Test
	public void languageAgeAndPreferences() {
		// The language is saved under save_game_language as a game code, so "es" becomes SP and an
		// unknown code falls back to index 0 and EN.
		UtilsWrapper.setGameLanguage("es");
		assertEquals("SP", UtilsWrapper.getGameLanguage());
		assertEquals("SP", UtilsWrapper.getPreferenceString("save_game_language", "", game.getPackageName()));
		UtilsWrapper.setGameLanguage("xx");
		assertEquals(0, UtilsWrapper.getGameLanguageIndex());
		assertEquals("EN", UtilsWrapper.getPreferenceString("save_game_language", "", game.getPackageName()));

		// An age of 12 is stored as "0" while 13 is kept, so the cut lies at 13.
		UtilsWrapper.setUserAge("12");
		assertEquals("0", UtilsWrapper.getUserAge());
		UtilsWrapper.setUserAge("13");
		assertEquals("13", UtilsWrapper.getUserAge());

		UtilsWrapper.setPreference("on", true, "test");
		// A double value cannot be read back as a string, so the default "none" comes back.
		UtilsWrapper.setPreference("other", 1.5, "test");
		assertTrue(UtilsWrapper.getPreferenceBoolean("on", false, "test"));
		assertEquals("none", UtilsWrapper.getPreferenceString("other", "none", "test"));
		assertEquals("0000-0000-0000-0000", UtilsWrapper.getSerialKey());
	}

	@Test
	public void countryLanguageAndSimFallBackInOrder() {
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Country comes from the SIM first and then from the network: "de" alone gives de, and
		// adding SIM "fr" gives fr.
		shadowOf(telephony).setNetworkCountryIso("de");
		assertEquals("de", UtilsWrapper.getUserCountryInfo());
		shadowOf(telephony).setSimCountryIso("fr");
		assertEquals("fr", UtilsWrapper.getUserCountryInfo());
		assertEquals("fr", UtilsWrapper.getSimCountry());
		// On a CDMA phone with no SIM country, the network country is skipped and the device
		// locale's US is used.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		shadowOf(telephony).setSimCountryIso("");
		assertEquals("US", UtilsWrapper.getUserCountryInfo());
		assertEquals("en", UtilsWrapper.getDeviceLanguage());
		assertEquals("US", UtilsWrapper.getDeviceCountry());

		assertTrue(UtilsWrapper.HasSim());
		// HasSim turns false once the SIM state is absent.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(UtilsWrapper.HasSim());
	}

	@Test
	public void connectivityAndWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means no connectivity, a mobile network is connected but not Wi-Fi,
		// and only a Wi-Fi network counts as Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(UtilsWrapper.hasConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UtilsWrapper.hasConnectivity());
		assertFalse(UtilsWrapper.isConnectedWifi());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UtilsWrapper.isConnectedWifi());
	}

	@Test
	public void storagePathAndSpace() {
		// Without mounted external storage, the path is the internal files folder; once storage is
		// mounted, it is a dot-prefixed folder on external storage that gets created on demand.
		assertEquals(game.getFilesDir().getAbsolutePath(), UtilsWrapper.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = UtilsWrapper.getSDPath();
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".solsatra").getAbsolutePath(), sd);
		assertTrue(new File(sd).isDirectory());

		// Registers 2560 available blocks for the path; at the shadow's 4096-byte blocks that is
		// 10,485,760 bytes, which reports as 10, and a path below it reports the same.
		ShadowStatFs.registerStats(sd, 100000, 5000, 2560);
		assertEquals(10, UtilsWrapper.checkAvailableSpace(sd, game));
		assertEquals(10, UtilsWrapper.checkAvailableSpace(sd + "/" + game.getPackageName() + "/files", game));
	}
}
