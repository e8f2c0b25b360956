/*
 * Under Robolectric, removes the mobile network entry and checks that UpdateParams then puts
 * networkType WIFI in the headers of an unconnected HTTP request.
 */
package com.talletia.mifavor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateParamsTest {
    @Test
    public void aDeviceWithoutMobileRadioSendsItsNetworkType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null TYPE_MOBILE entry makes the device look as if it had no mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // openConnection does not connect, so nothing needs to listen on localhost; request
        // properties are only set and read here.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/").openConnection();
        new UpdateParams(app).fillRequestHeaders(connection);
        assertEquals("WIFI", connection.getRequestProperty("networkType"));
    }
}
