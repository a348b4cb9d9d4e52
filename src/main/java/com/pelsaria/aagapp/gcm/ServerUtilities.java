/*
 * Posts the push registration id, with a name and an e-mail, to the app's server and returns
 * whether the server answered success. On success it also records with GCMRegistrar that the
 * server has the id.
 */
package com.pelsaria.aagapp.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.pelsaria.aagapp.util.RestClient;

/**
 * Registers the device's push id on the app's server.
 */
public final class ServerUtilities {

	static final String SERVER_URL = "http://www.eventservice.example/aona2_ws/webservice.php";

	public static boolean register(Context context, String name, String email, String regId) {
		RestClient client = new RestClient(SERVER_URL);
		client.AddParam("task", "registerDevice");
		client.AddParam("regId", regId);
		client.AddParam("name", name);
		client.AddParam("email", email);
		try {
			client.Execute(RestClient.RequestMethod.POST);
			// Surrounding whitespace and letter case are ignored, so " Success\n" counts; any
			// other body is a failure.
			if (client.getResponse().trim().equalsIgnoreCase("success")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				CommonUtilities.displayMessage(context, "Device registered on the server.");
				return true;
			}
			CommonUtilities.displayMessage(context, "Server registration failed: " + client.getResponse());
		} catch (Exception e) {
			CommonUtilities.displayMessage(context, "Server registration failed: " + e.getMessage());
		}
		return false;
	}
}
