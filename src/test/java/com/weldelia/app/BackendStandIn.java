/*
 * Makes the in-process backend listen on the port of WeldeLiaApplication.inlandURL, first forcing
 * the Robolectric application to exist so that field is set.
 */
package com.weldelia.app;

import backend.Backend;

import com.weldelia.app.util.WeldeLiaApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;

/** Starts the web service stand-in once, in-process, at the port of the app's inland_url setting. */
public class BackendStandIn {

	public static void start() {
		// Creating the application sets inlandURL, which the services read when they load.
		RuntimeEnvironment.getApplication();
		try {
			// A URL with no explicit port gives -1 here.
			Backend.start(URI.create(WeldeLiaApplication.inlandURL).getPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
