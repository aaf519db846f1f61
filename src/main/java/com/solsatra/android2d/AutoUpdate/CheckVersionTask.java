/*
 * Asks the server whether a newer build exists and records the answer in AutoUpdate's shared
 * state. run fills device and SIM placeholders into the URL, POSTs to it, cuts the advertised
 * version out of the reply and compares it with the installed one. It then sets
 * AutoUpdate.lastError and statusMessage and hands them to setStatusUpdate, saveDownloadLink and
 * saveDownloadSize. A caught exception skips that saving, but versionCheckFinished is still raised
 * at the end.
 */
package com.solsatra.android2d.AutoUpdate;

import android.util.Log;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

final class CheckVersionTask implements Runnable {
    final String link;

    CheckVersionTask(String gameUrlPath){ link = gameUrlPath; }

    public void run(){

        try{
            String link_url_update;
            String version_available = "";

            String Version_Current = SUtils.getVersionInstalled();
            String serial_key = UtilsWrapper.getSerialKey();
            String contentLinkUpdate = "";

            Log.d("AUTO UPDATE", "Version_Current =" + Version_Current);
            Log.d("AUTO UPDATE", "SERIALKEY=" + serial_key);

            // String.replace swaps every literal occurrence. A null serial key or device value
            // throws here, which the last catch absorbs.
            link_url_update = link.replace("SERIALKEY", serial_key);

            AutoUpdate.InitDeviceValues();
            link_url_update = link_url_update.replace("NETWORK_COUNTRY_ISO", AutoUpdate.networkCountryIso);
            // NETWORK_OPERATOR_NAME must be replaced before its prefix NETWORK_OPERATOR, or it
            // would become the operator value followed by "_NAME". SIM_OPERATOR_NAME and
            // SIM_OPERATOR follow the same order.
            link_url_update = link_url_update.replace("NETWORK_OPERATOR_NAME", AutoUpdate.networkOperatorName);
            link_url_update = link_url_update.replace("NETWORK_OPERATOR", AutoUpdate.networkOperator);
            link_url_update = link_url_update.replace("SIM_COUNTRY_ISO", AutoUpdate.simCountryIso);
            link_url_update = link_url_update.replace("SIM_OPERATOR_NAME", AutoUpdate.simOperatorName);
            link_url_update = link_url_update.replace("SIM_OPERATOR", AutoUpdate.simOperator);
            link_url_update = link_url_update.replace("IS_NETWORK_ROAMING", "" + AutoUpdate.networkRoaming);

            // Only spaces are escaped. replaceAll takes a regex, and a single space matches
            // itself.
            link_url_update = link_url_update.replaceAll(" ", "%20");

            Log.d("AUTO UPDATE", "link_url_update " + link_url_update);

            URL url = new URL(link_url_update);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            // Connecting and reading each give up after 15 s with a SocketTimeoutException, caught
            // below.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            urlConnection.connect();
            Log.d("AUTO UPDATE", "urlConnection.getResponseCode(): " + urlConnection.getResponseCode());

            // Any other status leaves the content empty. Traced below, an empty reply counts as
            // newer but has no "http", so it ends with lastError -1 and no link.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream inStream = urlConnection.getInputStream();
                contentLinkUpdate = AutoUpdate.convertStreamToString(inStream);
                Log.d("AUTO UPDATE", "*** content_web_link_update: " + contentLinkUpdate);
            } else {
                Log.d("AUTO UPDATE", "Exception with connection response Code : " + urlConnection.getResponseCode());
                contentLinkUpdate = "";
            }
            urlConnection.disconnect();

            // For a reply like "[VERSION_AVAILABLE]=1.2.0[DOWNLOAD_URL]http…" the text between the
            // markers, "1.2.0", becomes the available version. If either marker is missing, it
            // stays empty.
            int versionIndex = contentLinkUpdate.indexOf("[VERSION_AVAILABLE]=");
            int downloadUrlIndex = contentLinkUpdate.indexOf("[DOWNLOAD_URL]");
            if (versionIndex > -1 && downloadUrlIndex > -1) {
                version_available = contentLinkUpdate.substring(versionIndex + "[VERSION_AVAILABLE]=".length(), downloadUrlIndex);
            }

            Log.d("AUTO UPDATE", "Version_Available =" + version_available);

            // compare version
            boolean versionGreater = false;
            // A reply of exactly "0", or any reply containing "Error", means no update: status 0
            // and no link.
            if ((contentLinkUpdate.equals("0") || (contentLinkUpdate.contains("Error")))) {
                Log.d("AUTO UPDATE", "Incorrect link");
                AutoUpdate.lastError = 0;
                AutoUpdate.statusMessage = "";
            } else {
                // An empty available version counts as newer, so replies without version markers
                // are decided only by whether they hold a link.
                if (version_available.isEmpty() || compareVersions(version_available, Version_Current) > 0) {
                    versionGreater = true;
                } else {
                    Log.d("AUTO UPDATE", "Incorrect link");
                    AutoUpdate.lastError = 0;
                    AutoUpdate.statusMessage = "";
                }

                if (versionGreater) {
                    if (contentLinkUpdate.indexOf("http") >= 0) {
                        Log.d("AUTO UPDATE", "Content HTTP");
                        // The link is everything from the first "http" to the end of the reply,
                        // including any text after it.
                        AutoUpdate.statusMessage = contentLinkUpdate.substring(contentLinkUpdate.indexOf("http"));

                        if (AutoUpdateConfigs.wifiOnly) {
                            Log.d("AUTO UPDATE", "m_AUTOUPDATE_WIFI_ONLY true");
                            if (AutoUpdate.IsConnectedWifi()) {
                                Log.d("AUTO UPDATE", "IsConnectedWifi() true");
                                AutoUpdate.lastError = 1;
                                // On Wi-Fi the status is 1, raised to 2 when the current status is
                                // 3 or more but not 4. Off Wi-Fi it is -1, with no link.
                                if (AutoUpdate.GetStatus() >= 3 && AutoUpdate.GetStatus() != 4) {
                                    AutoUpdate.lastError = 2;
                                    Log.d("AUTO UPDATE", "reset status");
                                }
                            } else {
                                Log.d("AUTO UPDATE", "IsConnectedWifi() false");
                                AutoUpdate.lastError = -1;
                                AutoUpdate.statusMessage = "";
                            }
                        } else {
                            Log.d("AUTO UPDATE", "m_AUTOUPDATE_WIFI_ONLY false");
                            // Without the Wi-Fi rule, the current status is kept unchanged.
                            AutoUpdate.lastError = AutoUpdate.GetStatus();
                        }
                    } else {
                        AutoUpdate.lastError = -1;
                        AutoUpdate.statusMessage = "";
                    }
                }
            }

            // Reached for every completed request, so a "no update" outcome is also passed on, as
            // status 0 with an empty link.
            AutoUpdate.setStatusUpdate(AutoUpdate.lastError);
            AutoUpdate.saveDownloadLink(AutoUpdate.statusMessage);


            AutoUpdate.saveDownloadSize(AutoUpdate.statusMessage);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every path, including after a caught exception, so the check always ends marked
        // finished.
        AutoUpdate.versionCheckFinished = true;
    }

    // Compares dotted versions segment by segment, as numbers where both segments are digits, so
    // 1.10 is newer than 1.9. Other segments, and a missing one (""), compare as text.
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing segments become "", which is not numeric. So "1.2" against "1.2.0" compares
            // "" with "0" as text, and "1.2" counts as older.
            String s = i < x.length ? x[i] : "", t = i < y.length ? y[i] : "";
            // BigInteger accepts digit runs of any length, and "01" equals "1".
            int c = s.matches("\\d+") && t.matches("\\d+") ? new BigInteger(s).compareTo(new BigInteger(t)) : s.compareTo(t);
            if (c != 0) return c;
        }
        return 0;
    }
}
