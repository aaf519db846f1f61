/*
 * Requests reward items for a game code and language from the rewards server and reports the
 * parsed reply through RewardCallback, on whichever thread runs the task. A status of 0 gives one
 * onItem call per item, then either onMessage with the message title and content or, for an empty
 * list, onStatus(0, ...). A nonzero status passes the server's message string to onStatus. A null
 * reply or any exception, including a missing JSON key, gives onStatus(-1, ...).
 */
package com.solsatra.igp;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.Device;

import org.json.JSONArray;
import org.json.JSONObject;

/** A task for retrieving reward items from the server. */
final class RewardsFetchTask implements Runnable
{
	RewardsFetchTask (String gameCode, int langIndex,
	                  IGPFreemiumActivity.RewardCallback callback)
	{
		this.gameCode = gameCode;
		this.langIndex = langIndex;
		this.callback = callback;
	}

	public void run ()
	{
		try
		{
			// langIndex picks the lang value from langCodes, and an index outside it throws and is
			// reported as onStatus(-1, ...). The query also carries Device.getSerial and
			// Device.getHDIDFV.
			String response = IGPFreemiumActivity.getHttpResponse ("https://rewards-server.example/redir/rewards.php?action=retrieveItems&game_code=" + gameCode + "&game_ver=1.2.6&lang=" + IGPFreemiumActivity.langCodes[langIndex] + "&" +
			    "user=" + Device.getSerial () + "&" +
			    "hdidfv=" + Device.getHDIDFV ()
			);
			if (response != null)
			{
				JSONObject object = new JSONObject (response);
				int status = object.getInt ("status");
				if (status == 0)
				{
					JSONArray itemArray = object.getJSONArray ("items");
					for (int i = 0; i < itemArray.length (); ++i)
					{
						JSONObject itemObject = itemArray.getJSONObject (i);
						int id = itemObject.getInt ("id");
						String type = itemObject.getString ("type");
						int amount = itemObject.getInt ("amount");
						int install = itemObject.getInt ("isInstall");
						String destGameCode = itemObject.getString ("destGameCode");
						String creation = itemObject.getString ("creation");
						callback.onItem (id, type, amount, install, destGameCode, creation);
					}
					// Items already passed to onItem stay delivered: if message is missing after
					// two items, the callback gets two onItem calls and then onStatus(-1, ...)
					// from the catch.
					if (itemArray.length () != 0)
					{
						JSONObject messageObject = object.getJSONObject ("message");
						String title = messageObject.getString ("title");
						String description = messageObject.getString ("content");
						callback.onMessage (title, description);
					}
					else
					{
						callback.onStatus (status, "No items retrieved.");
					}
				}
				else
				{
					// On failure message is read as a string, while on success it is read as an
					// object.
					String message = object.getString ("message");
					callback.onStatus (status, message);
				}
			}
			else
			{
				callback.onStatus (-1, "Response is null. Check your network connection.");
			}
		}
		catch (Exception ex)
		{
			callback.onStatus (-1, "Exception occured: " + ex.getMessage ());
		}
		System.gc ();
	}

	final String gameCode;
	final int langIndex;
	final IGPFreemiumActivity.RewardCallback callback;
}
